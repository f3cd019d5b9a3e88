/*
 * Favourites are added and removed by calling the server API directly, and the screen is checked
 * against them. page opens the screen from the personal tab on its first call in a test and keeps
 * its ActivityController in host, so later steps can pause and resume the same screen. Each list
 * loads over the network, so row counts are awaited with idleUntil. removeFirst drives the long
 * press and the confirm dialog.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.personal.PersonalSteps.call;
import static com.rallador.assistant.app.personal.PersonalSteps.records;
import static com.rallador.assistant.app.personal.PersonalSteps.rows;
import static com.rallador.assistant.app.personal.PersonalSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.information.NewsDetailsActivity;
import com.rallador.assistant.app.video.MediaPlayActivity;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My favourites: articles (page 0) and videos (page 1), listed, opened and removed. */
@RunWith(AppTestRunner.class)
public class MyCollectionActivityTest {

	/**
	 * Null until the first call to page; JUnit builds a new test instance for each test, so each
	 * test starts the screen again.
	 */
	private ActivityController<MyCollectionActivity> host;

	/**
	 * Returns the list of the fragment at the given index once it holds exactly rows rows.
	 */
	private PullToRefreshListView page(int index, int rows) {
		if (host == null) {
			MainActivity main = PersonalSteps.tab("nutri01").get();
			main.findViewById(R.id.personal_center_collection).performClick();
			host = PersonalSteps.start(main, MyCollectionActivity.class);
		}
		View view = host.get().getSupportFragmentManager().getFragments().get(index).getView();
		PullToRefreshListView list = (PullToRefreshListView) view.findViewById(R.id.lv_myCollection);
		idleUntil(() -> rows(list) == rows);
		return list;
	}

	/** A long press on the first row, then the dialog's 确定. */
	private static void removeFirst(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// Calls the long-click listener directly with position and id 1, the same position the
		// tests click to open the first row.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_examination_dialog_ok).performClick();
	}

	@Test
	public void favouriteArticlesArePagedOpenedAndRemoved() {
		// Eleven favourites, posts 101 to 111: the first load shows 10, and one pull for more adds
		// the eleventh.
		for (int post = 101; post <= 111; post++) {
			call("api/comment/fav_add?user_id=1&post_id=" + post);
		}
		PullToRefreshListView list = page(0, 10);
		PersonalSteps.pull(list, true);
		idleUntil(() -> rows(list) == 11);
		// Position 1 opens post 111, the last one added, so the newest favourite lists first.
		list.getRefreshableView().performItemClick(null, 1, 1);
		Intent details = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(111, ((Information) details.getSerializableExtra("information")).getPost_id());
		// Removing that row deletes post 111 from the favourites record, and the list drops back
		// to 10 rows.
		removeFirst(list);
		toast("取消收藏成功");
		idleUntil(() -> rows(list) == 10);
		assertFalse(records("favourites").contains("\"post_id\":111,"));
	}

	@Test
	public void favouriteVideosOpenThePlayerAndAreRemoved() {
		// thetype=2 files a favourite under videos, which page 1 lists.
		call("api/comment/fav_add?user_id=1&thetype=2&post_id=2");
		call("api/comment/fav_add?user_id=1&thetype=2&post_id=5");
		PullToRefreshListView list = page(1, 2);
		list.getRefreshableView().performItemClick(null, 1, 1);
		Intent player = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), player.getComponent().getClassName());
		// The player gets both the post id and the video id stored for that post.
		assertEquals(5, player.getIntExtra("post_id", 0));
		assertEquals("E5C7B6A4F4D14E2F", player.getStringExtra("videoId"));
		removeFirst(list);
		toast("取消收藏成功");
		idleUntil(() -> rows(list) == 1);
		// Back from the player after a pull past the end, the list is read again from its start.
		PersonalSteps.pull(list, true);
		toast("没有更多数据");
		// Cancelling the other video straight on the server leaves none, so the reload after
		// resume shows the empty hint.
		call("api/comment/fav_cancel?user_id=1&thetype=2&post_id=2");
		// Pausing and resuming the same controller stands for coming back from the player, and the
		// list is then read again from its start.
		host.pause().resume();
		View hint = host.get().getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.tv_myCollect_hint);
		idleUntil(() -> hint.getVisibility() == View.VISIBLE);
	}
}
