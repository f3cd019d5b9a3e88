package com.rallador.assistant.app.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Reading an article, with its "more" menu: share, favourite, font size. */
@RunWith(AppTestRunner.class)
public class NewsDetailsActivityTest {
	static final String FIRST = "新版膳食指南发布：每天吃够12种食物";

	/** Logs in as nutri01 on the login screen. */
	static void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(login) != 0);
	}

	static NewsDetailsActivity open(Intent intent) {
		return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
	}

	/** The first column's article at index, opened from its row, its page loaded. */
	static NewsDetailsActivity openArticle(MainActivity main, int index) {
		NewsDetailsActivity article = open(InformationFragmentTest.tapArticle(main, index));
		AppTestRunner.idleUntil(() -> shownPage(article).contains("<h3>"));
		return article;
	}

	static WebView webView(NewsDetailsActivity article) {
		return (WebView) article.findViewById(R.id.top_news_details_webview);
	}

	static String shownPage(NewsDetailsActivity article) {
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView(article)).getLastLoadDataWithBaseURL();
		return shown == null ? "" : shown.data;
	}

	/** Opens the "more" menu and taps its row at position (none if negative); returns the menu. */
	static ListView choose(NewsDetailsActivity article, int position) {
		article.findViewById(R.id.headview_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView();
		if (position >= 0) {
			menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		}
		return menu;
	}

	static int userId() {
		return AppTestRunner.server().store.byAccountOrPhone("nutri01").id;
	}

	@Test
	public void articleShowsItsPageAndCountsTheView() {
		logIn();
		NewsDetailsActivity article = openArticle(InformationFragmentTest.openMain(), 0);
		assertTrue(shownPage(article).contains(FIRST));
		assertEquals("13", ((TextView) article.findViewById(R.id.information_detail_txt_commentnum)).getText().toString());
		List<?> views = AppTestRunner.server().store.list("post_views");
		AppTestRunner.idleUntil(() -> views.size() == 1);
		assertEquals("[{\"post_id\":101,\"user_id\":" + userId() + "}]", views.toString());
	}

	@Test
	public void bannerArticleReadOnlineShowsFromItsListOffline() {
		MainActivity main = InformationFragmentTest.openMain();
		InformationFragmentTest.bannerOf(main, "控盐减油：成人每天食盐不超过5克").performClick();
		NewsDetailsActivity read = open(shadowOf(main).getNextStartedActivity());
		AppTestRunner.idleUntil(() -> shownPage(read).contains("<h3>"));
		InformationFragmentTest.setOnline(false);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = InformationFragmentTest.tapArticle(offline, 1);
		assertEquals(102, ((Information) intent.getSerializableExtra("information")).getPost_id());
		NewsDetailsActivity article = open(intent);
		assertTrue(shownPage(article).contains("控盐减油"));
		assertEquals("请连接您的网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredLoginWhileReadingAsksToLogInAgain() {
		logIn();
		MainActivity main = InformationFragmentTest.openMain();
		AppTestRunner.server().store.login(AppTestRunner.server().store.byId(userId()));
		open(InformationFragmentTest.tapArticle(main, 0));
		AppTestRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(main));
	}

	@Test
	public void favouriteTogglesFromTheMenuAndTheListFollows() {
		logIn();
		MainActivity main = InformationFragmentTest.openMain();
		NewsDetailsActivity article = openArticle(main, 0);
		choose(article, 1);
		AppTestRunner.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		List<?> favourites = AppTestRunner.server().store.list("favourites");
		assertTrue(favourites.toString().startsWith("[{\"user_id\":" + userId() + ",\"post_id\":101,"));
		assertEquals("取消收藏", choose(article, -1).getAdapter().getItem(1));
		assertEquals(1, ((Information) InformationFragmentTest.list(main, 0).getItemAtPosition(2)).getIs_fav());
		ShadowToast.reset();
		choose(article, 1);
		AppTestRunner.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favourites.isEmpty());
		assertEquals(0, ((Information) InformationFragmentTest.list(main, 0).getItemAtPosition(2)).getIs_fav());
	}

	@Test
	public void unfavouriteOfAFavouriteGoneFromTheServerFails() {
		logIn();
		NewsDetailsActivity article = openArticle(InformationFragmentTest.openMain(), 0);
		choose(article, 1);
		AppTestRunner.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		AppTestRunner.server().store.list("favourites").clear();
		choose(article, 1);
		AppTestRunner.idleUntil(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loggedOutFavouriteOrCommentOpensLogin() {
		MainActivity main = InformationFragmentTest.openMain();
		NewsDetailsActivity article = openArticle(main, 0);
		choose(article, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		assertTrue(article.isFinishing());
		article = openArticle(main, 0);
		((EditText) article.findViewById(R.id.information_detail_edit_content)).setText("好文章");
		article.findViewById(R.id.information_detail_submit_wrapper).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppTestRunner.server().store.list("post_views").isEmpty());
	}

	@Test
	public void shareShowsItsResultAndIsReported() {
		logIn();
		NewsDetailsActivity article = openArticle(InformationFragmentTest.openMain(), 0);
		choose(article, 0);
		AppTestRunner.idleUntil(() -> "成功分享".equals(ShadowToast.getTextOfLatestToast()));
		List<?> shares = AppTestRunner.server().store.list("shares");
		AppTestRunner.idleUntil(() -> shares.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shares.toString().startsWith("[{\"user_id\":" + userId() + ",\"column_id\":1,"));
	}

	@Test
	public void fontSizeAppliesAndIsKept() {
		MainActivity main = InformationFragmentTest.openMain();
		NewsDetailsActivity article = openArticle(main, 0);
		assertEquals(100, webView(article).getSettings().getTextZoom());
		choose(article, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		assertEquals(120, webView(article).getSettings().getTextZoom());
		assertFalse(dialog.isShowing());
		assertEquals(120, webView(openArticle(main, 1)).getSettings().getTextZoom());
	}
}
