/*
 * Tests the course player screen. It covers the mobile-data prompt, both confirmed and cancelled,
 * and catalog rows played on wifi. It checks watch times reported to the server's video_logs, the
 * dialog for an expired login, and adding and removing a favourite. The shared prompt steps sit in
 * two helpers: one answers 取消, the other answers 确定 and plays to the next video. Players are
 * closed after each test.
 */
package com.rallador.assistant.app.video;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.personal.MyCollectionActivity;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class TestVideoActivityTest {

	@After
	public void closeThePlayers() {
		VideoNav.closePlayers();
	}

	/**
	 * Reads the text of a TextView under root; the Activity overload reads from the window's decor
	 * view so that dialogs and views outside the content view are found too.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void playsOnMobileDataOnceConfirmedAndGoesOnToTheNextVideoAtTheEnd() throws Exception {
		// VideoNav.player opens the course's player; before playing, it shows the first video's
		// title and teacher.
		TestVideoActivity player = VideoNav.player();
		assertEquals("即将播放 平衡膳食准则（一）食物多样", text(player, R.id.tv_video_play_few_sets));
		assertEquals("讲师：王营养", text(player, R.id.tv_teacher));

		// On mobile data, 点播 opens the 网络提醒 prompt instead of playing at once.
		player.findViewById(R.id.iv_video_on_demand).performClick();
		assertEquals("网络提醒", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_title));
		confirmAndPlayToTheNextVideo(player);

		// Finishing video 1 writes one log. Its long_time is within 1000 ms of the LENGTH - 1000
		// ms the helper idles for.
		JSONArray logs = VideoNav.stored("video_logs");
		assertEquals(1, logs.length());
		assertEquals(1, logs.getJSONObject(0).getInt("vid"));
		assertEquals(VideoNav.LENGTH - 1000, logs.getJSONObject(0).getInt("long_time"), 1000);
	}

	@Test
	public void onWifiACatalogRowPlaysItsVideoAndBackReportsTheTimeWatched() throws Exception {
		TestVideoActivity player = VideoNav.player();
		VideoNav.network(ConnectivityManager.TYPE_WIFI);
		// The catalog list is the first child of the catalog fragment's view.
		ListView catalog = (ListView) ((ViewGroup) player.videoShowCatalogFragment.getView()).getChildAt(0);
		// Catalog row 2 is video 3 in the logs below, taught by 李膳食.
		shadowOf(catalog).performItemClick(2);
		assertEquals("讲师：李膳食", text(player, R.id.tv_teacher));
		// Leaving video 1 for the catalog row logs video 1 with a long_time of 0.
		idleUntil(() -> AppTestRunner.server().store.list("video_logs").size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Back logs the 60 seconds spent on video 3 and finishes the screen.
		player.findViewById(R.id.iv_headview_back).performClick();
		idleUntil(() -> AppTestRunner.server().store.list("video_logs").size() == 2);

		JSONArray logs = VideoNav.stored("video_logs");
		assertEquals(1, logs.getJSONObject(0).getInt("vid"));
		assertEquals(0, logs.getJSONObject(0).getInt("long_time"));
		assertEquals(3, logs.getJSONObject(1).getInt("vid"));
		assertEquals(60000, logs.getJSONObject(1).getInt("long_time"), 1000);
		assertTrue(player.isFinishing());
	}

	/** 取消 on the mobile-data prompt stops the playing; a catalog row on wifi then plays with its progress. */
	@Test
	public void afterCancellingThePromptACatalogRowOnWifiPlaysWithItsProgress() throws Exception {
		TestVideoActivity player = cancelledPrompt();
		VideoNav.network(ConnectivityManager.TYPE_WIFI);
		shadowOf((ListView) ((ViewGroup) player.videoShowCatalogFragment.getView()).getChildAt(0)).performItemClick(2);
		idleUntil(() -> AppTestRunner.server().store.list("video_logs").size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The play duration must show 00:01:00 before back is pressed, so the logged time covers
		// that full minute.
		idleUntil(() -> text(player, R.id.playDuration).equals("00:01:00"));
		player.findViewById(R.id.iv_headview_back).performClick();
		idleUntil(() -> AppTestRunner.server().store.list("video_logs").size() == 2);
		assertEquals(3, VideoNav.stored("video_logs").getJSONObject(1).getInt("vid"));
		assertEquals(60000, VideoNav.stored("video_logs").getJSONObject(1).getInt("long_time"), 1000);
	}

	/** 取消, then the prompt again and 确定: the video plays to its end and the next one starts. */
	@Test
	public void afterCancellingThePromptConfirmingItPlaysOnToTheNextVideo() throws Exception {
		TestVideoActivity player = cancelledPrompt();
		player.findViewById(R.id.iv_video_on_demand).performClick();
		confirmAndPlayToTheNextVideo(player);
		assertEquals(1, VideoNav.stored("video_logs").getJSONObject(0).getInt("vid"));
	}

	/** Answers the open prompt 确定 and plays the first video to its end: the next one shows, its play logged. */
	private static void confirmAndPlayToTheNextVideo(TestVideoActivity player) {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_examination_dialog_ok).performClick();
		// Idling LENGTH - 1000 ms plays the first video to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoNav.LENGTH - 1000));
		// The next video is shown by its title containing 吃动平衡, and only the one log has been
		// stored.
		idleUntil(() -> text(player, R.id.tv_video_play_few_sets).contains("吃动平衡")
				&& AppTestRunner.server().store.list("video_logs").size() == 1);
	}

	/** The course's player on mobile data, its prompt opened by 点播 and answered 取消. */
	private static TestVideoActivity cancelledPrompt() {
		TestVideoActivity player = VideoNav.player();
		player.findViewById(R.id.iv_video_on_demand).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_examination_dialog_cancel).performClick();
		return player;
	}

	@Test
	public void anExpiredLoginShowsTheLoginDialog() {
		VideoListActivity list = VideoNav.courses();
		// The same account is logged in again on the server. The assertions below expect the app's
		// stored login to be refused after this.
		AppTestRunner.server().store.login(AppTestRunner.server().store.byAccountOrPhone("nutri01"));
		((ExpandableListView) list.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.ll_video_play).performClick();
		TestVideoActivity player = VideoNav.open(shadowOf(list).getNextStartedActivity());
		// The stored user id drops to 0 once the refusal reaches the app.
		idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(player) == 0);
		assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, AppConfig.getUserIdFromSharedPreferences(player));
		// The positive button of the alert starts LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFavouriteShowsInThePersonalVideoCollectionUntilCancelled() throws Exception {
		TestVideoActivity player = VideoNav.player();
		player.findViewById(R.id.iv_headview_collection).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored favourite has thetype 2.
		assertEquals(2, VideoNav.stored("favourites").getJSONObject(0).getInt("thetype"));

		MyCollectionActivity collection = Robolectric.setupActivity(MyCollectionActivity.class);
		((ViewPager) collection.findViewById(R.id.my_collection_pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The video favourites are in the second fragment, inside a pull-to-refresh list whose
		// inner ListView has headers and footers.
		ListView videos = ((PullToRefreshListView) collection.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.lv_myCollection)).getRefreshableView();
		// The wait ends once the adapter holds at least one row beyond its header and footer
		// views.
		idleUntil(() -> videos.getAdapter().getCount() > videos.getHeaderViewsCount() + videos.getFooterViewsCount());
		// The first data row sits at index getHeaderViewsCount(); it is built without a reused
		// view.
		View row = videos.getAdapter().getView(videos.getHeaderViewsCount(), null, videos);
		assertEquals("平衡膳食准则（一）食物多样", text(row, R.id.top_news_list_item_title));
		assertEquals("2316", text(row, R.id.top_news_list_item_viewnum));

		// The second collection control cancels the favourite, which leaves the server's list
		// empty.
		player.findViewById(R.id.iv_headview_collection_2).performClick();
		idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, VideoNav.stored("favourites").length());
	}
}
