/*
 * Exercises the knowledge section's contribution features against the test server's store. These
 * are the correction and addition form, reached from a food's more menu or opened directly, praise
 * from that menu, the contributors' leaderboard, and the lists of one's own or another user's
 * contributions. Navigation comes from KnowledgeScreens helpers such as login, column,
 * spinachDetails, moreMenu and next. Results are read both from the screens and from the store's
 * lists, contributions and commends. additionForm opens the form with the locationTitile and sign
 * extras, and last returns the newest stored contribution.
 */
package com.rallador.assistant.app.knowledge;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.column;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.login;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.mainTab;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.moreMenu;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.next;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.pullUp;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.rowTexts;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.rows;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.spinachDetails;
import static com.rallador.assistant.app.knowledge.KnowledgeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.constants.ConstantsInt;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.rallador.server.Store;
import com.rallador.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Corrections and additions, praise, the contributors' leaderboard and a user's contributions. */
@RunWith(AppTestRunner.class)
public class ContributionTest {
	/**
	 * The same store answers the app's requests, so its lists reflect what the app has sent.
	 */
	private final Store store = AppTestRunner.server().store;

	@Test
	public void correctionFromAFoodsMenuIsStoredAndThanksItsContributors() throws Exception {
		Store.User user = login("nutri02");
		column(1);
		FoodDetailsActivity details = spinachDetails();
		// Menu row 0 opens the correction form for the food being shown.
		shadowOf(moreMenu(details)).performItemClick(0);
		Activity form = next(details);
		assertEquals("我要纠错", text(form, R.id.textView_addOrchange_title));
		assertEquals("当前位置：菠菜", text(form, R.id.tv_atColumn));
		// The thanks title turns visible only once the food's contributors have loaded; the first
		// grid then holds two of them.
		idleUntil(() -> form.findViewById(R.id.tv_addOrChange_usersTitle1).getVisibility() == View.VISIBLE);
		assertEquals(2, ((GridView) form.findViewById(R.id.gridView_one)).getCount());

		((EditText) form.findViewById(R.id.editText_changeAdd_reason)).setText(" 菠菜的钾含量为311 mg/100g。 ");
		// The reason was typed with spaces around it; the stored propose_content shows it trimmed.
		form.findViewById(R.id.btn_addOrChange_commit).performClick();
		idleUntil(form::isFinishing);
		assertEquals("纠错成功", ShadowToast.getTextOfLatestToast());
		JsonObject stored = last(store.list("contributions"));
		assertEquals(user.id, stored.get("user_id").getAsInt());
		// type is joined without getAsString, so the check also shows it is stored as the JSON
		// number 2. column_id is 1, and recommend_content carries the food's name.
		assertEquals("2 1 菠菜 菠菜的钾含量为311 mg/100g。", stored.get("type") + " " + stored.get("column_id").getAsString()
				+ " " + stored.get("recommend_content").getAsString() + " " + stored.get("propose_content").getAsString());
	}

	@Test
	public void theFormAlsoThanksTheColumnsContributors() throws Exception {
		Activity form = additionForm();
		idleUntil(() -> form.findViewById(R.id.tv_addOrChange_usersTitle2).getVisibility() == View.VISIBLE);
		assertEquals("感谢以下营养师对中国食物成分表所做的贡献：", text(form, R.id.tv_addOrChange_usersTitle2));
		GridView all = form.findViewById(R.id.gridView_two);
		// The first grid holds one contributor and the second holds two, with the second grid's
		// layout width set to 210.
		assertEquals("1 2 210", ((GridView) form.findViewById(R.id.gridView_one)).getCount() + " " + all.getCount()
				+ " " + all.getLayoutParams().width);
	}

	@Test
	public void submissionNeedsTextALoginAndALiveToken() throws Exception {
		// Counted first, so the last check shows that none of the three attempts below stored
		// anything.
		int before = store.list("contributions").size();
		Activity form = additionForm();
		form.findViewById(R.id.btn_addOrChange_commit).performClick();
		// Empty text is refused before login is checked.
		assertEquals("提交内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.editText_changeAdd_reason)).setText("补充苹果的膳食纤维");
		form.findViewById(R.id.btn_addOrChange_commit).performClick();
		// With text but no user, the login check refuses next.
		assertEquals("您尚未登录，请登录后进行操作！", ShadowToast.getTextOfLatestToast());

		Store.User user = login("nutri02");
		store.login(user); // a login elsewhere: the token this app holds is stale
		form = additionForm();
		((EditText) form.findViewById(R.id.editText_changeAdd_reason)).setText("补充苹果的膳食纤维");
		form.findViewById(R.id.btn_addOrChange_commit).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "登录已过期，请重新登录".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The expired token clears the app's stored user id, which reads back as 0.
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(form));
		assertEquals(before, store.list("contributions").size());
	}

	@Test
	public void praiseIsTakenOnceAndShownWhenTheFoodIsOpenedAgain() throws Exception {
		login("nutri02");
		column(1);
		FoodDetailsActivity details = spinachDetails();
		shadowOf(moreMenu(details)).performItemClick(2);
		idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// After praising, the menu's row 2 label changes, and a second tap is refused with a
		// toast. The store still holds exactly one commend.
		assertEquals("已点赞", moreMenu(details).getAdapter().getItem(2));
		shadowOf(moreMenu(details)).performItemClick(2);
		idleUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, store.list("commends").size());

		FoodDetailsActivity again = spinachDetails();
		// Each poll clicks the more button again so the menu is rebuilt with whatever praise state
		// the new details screen has loaded so far.
		idleUntil(() -> {
			ListView menu = moreMenu(again);
			again.findViewById(R.id.headview_more).performClick();
			return "已点赞".equals(menu.getAdapter().getItem(2));
		});
	}

	@Test
	public void leaderboardFromTheKnowledgeTabLeadsToEachOnesContributions() throws Exception {
		login("nutri02");
		Activity form = additionForm();
		((EditText) form.findViewById(R.id.editText_changeAdd_reason)).setText("补充苹果的膳食纤维");
		form.findViewById(R.id.btn_addOrChange_commit).performClick();
		idleUntil(form::isFinishing);

		MainActivity main = mainTab(1);
		main.findViewById(R.id.iv_know_ranking_list).performClick();
		Activity board = next(main);
		assertEquals("雷锋榜", text(board, R.id.headview_title));
		PullToRefreshListView users = board.findViewById(R.id.listView_leifeng_users);
		idleUntil(() -> rows(users).getCount() > 0);
		assertEquals("李膳食 我的排名 2 1 2", text(board, R.id.textView_leifengFragement_userName) + " "
				+ text(board, R.id.textView_sonleifeng_myRank) + " " + text(board, R.id.textView_adopted) + " "
				+ text(board, R.id.textView_noadopt));
		// The leaderboard rows list the other contributor first and the signed-in user second; row
		// 1 is clicked further down.
		assertEquals("王营养 李膳食", rowTexts(rows(users), users, R.id.textView_leifengNotice_username, 2));

		board.findViewById(R.id.relayout_leifeng_myMessage).performClick();
		Activity mine = next(board);
		assertEquals("我的奉献", text(mine, R.id.headview_title));
		PullToRefreshListView list = mine.findViewById(R.id.listView_mycontribution);
		// The signed-in user has three contributions, and the first row is the addition just
		// submitted, shown with its food name and state.
		idleUntil(() -> rows(list).getCount() == 3);
		assertEquals("苹果 未采纳", rowTexts(rows(list), list, R.id.textView_path, 1) + " "
				+ rowTexts(rows(list), list, R.id.mycontri_state, 1));

		// 王营养's eleven contributions come ten to a page.
		users.getRefreshableView().performItemClick(null, 1, 1);
		Activity hers = next(board);
		assertEquals("Ta的贡献", text(hers, R.id.headview_title));
		PullToRefreshListView more = hers.findViewById(R.id.listView_mycontribution);
		idleUntil(() -> rows(more).getCount() == 10);
		// Only the pull up loads the second page, and its one row, index 10, is the oldest
		// contribution.
		pullUp(more);
		idleUntil(() -> rows(more).getCount() == 11);
		TextView oldest = rows(more).getView(10, null, more).findViewById(R.id.textView_path);
		assertEquals("菠菜", oldest.getText().toString());
	}

	@Test
	public void theLeaderboardLeftBeforeItLoadedLoadsWhenOpenedAgain() throws Exception {
		login("nutri02");
		CountDownLatch left = new CountDownLatch(1);
		StubServer.Endpoint ranking = AppTestRunner.server().endpoint("api/contribution/index");
		// The wrapper blocks the ranking reply on the latch for up to ten seconds, then answers
		// with the original endpoint's reply.
		AppTestRunner.server().rest("api/contribution/index", req -> {
			left.await(10, TimeUnit.SECONDS);
			return ranking.handle(req);
		});
		Intent open = new Intent().putExtra("flag", ConstantsInt.JUMP_TO_RANKING_LIST);
		// This first board runs through its whole lifecycle while its ranking request is still
		// held.
		Robolectric.buildActivity(KnowledgeFragmentActivity.class, open).setup().pause().stop().destroy();
		left.countDown();
		// A new board with the same intent must still fill its list once the server answers again.
		Activity board = Robolectric.buildActivity(KnowledgeFragmentActivity.class, open).setup().get();
		PullToRefreshListView users = board.findViewById(R.id.listView_leifeng_users);
		idleUntil(() -> rows(users).getCount() > 0);
	}

	@Test
	public void contributionScreensAskAGuestToLogIn() throws Exception {
		Activity board = Robolectric.buildActivity(KnowledgeFragmentActivity.class,
				new Intent().putExtra("flag", ConstantsInt.JUMP_TO_RANKING_LIST)).setup().get();
		// A guest sees the no-login view and a placeholder name.
		assertEquals(View.VISIBLE, board.findViewById(R.id.leifeng_no_login).getVisibility());
		assertEquals("--", text(board, R.id.textView_leifengFragement_userName));
		board.findViewById(R.id.relayout_leifeng_myMessage).performClick();
		// Opening the guest's own contributions brings up a toast asking them to log in.
		next(board);
		assertEquals("您尚未登录或登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	private static Activity additionForm() {
		column(1);
		// column(1) runs first, as in the tests that reach the form from a food; sign 2 with the
		// food name opens the addition form.
		return Robolectric.buildActivity(AddOrChangeActivity.class,
				new Intent().putExtra("locationTitile", "苹果").putExtra("sign", 2)).setup().get();
	}

	private static JsonObject last(List<JsonObject> list) {
		// The store appends, so the last element is the most recent contribution.
		return list.get(list.size() - 1);
	}
}
