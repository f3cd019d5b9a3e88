package com.rallador.assistant.app.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.video.fragment.DownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reaches the video screens as a user does: logged in through the login screen, then the knowledge tab's tiles. */
final class VideoNav {
	private VideoNav() {
	}

	/** Logs nutri01 in through LoginActivity and returns the user id the app stored. */
	static int login() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("nutri01");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(login) != 0);
		return AppConfig.getUserIdFromSharedPreferences(login);
	}

	/** Clicks a tile of MainActivity's knowledge tab and returns the intent it starts (null if none). */
	static Intent tile(int id) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The video list of the knowledge tab, logged in, with the one video category picked from the drawer. */
	static VideoListActivity courses() {
		login();
		VideoListActivity list = open(tile(R.id.iv_online_study));
		ListView categories = list.findViewById(R.id.left_drawer);
		AppTestRunner.idleUntil(() -> categories.getAdapter().getCount() > 0);
		shadowOf(categories).performItemClick(0);
		ExpandableListView courses = list.findViewById(R.id.list);
		AppTestRunner.idleUntil(() -> courses.getExpandableListAdapter().getGroupCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	/**
	 * The player of the course 膳食指南解读 (three videos of LENGTH ms, known to the media player),
	 * opened from its row of the video list, with its play list loaded and its surface made.
	 */
	static TestVideoActivity player() {
		VideoListActivity list = courses();
		((ExpandableListView) list.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.ll_video_play).performClick();
		TestVideoActivity player = open(shadowOf(list).getNextStartedActivity());
		AppTestRunner.idleUntil(() -> player.getData().size() == 3);
		for (String id : VIDEOS) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("server.url")
					+ "api/video/file?videoid=" + id), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		}
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.playerSurfaceView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return player;
	}

	static final String[] VIDEOS = {"A1F3C2D9E8B74A6B", "B2E4D3C1F7A84B5C", "C3A5F4E2D6B94C4D"};
	static final int LENGTH = 180000;

	/** Puts the device on a connected network of the type (ConnectivityManager.TYPE_WIFI...). */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** A mounted SD card with the given free bytes, as the download screens measure it. */
	static void sdCard(int freeBytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int blocks = freeBytes / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
	}

	/** The download screen of the player's course, on wifi, with the given episodes picked. */
	static VideoSetDownloadActivity picked(int... cells) {
		VideoSetDownloadActivity.downloaderHashMap.clear(); // static: a new process keeps none from an earlier test
		TestVideoActivity player = player();
		network(ConnectivityManager.TYPE_WIFI);
		player.findViewById(R.id.iv_headview_download).performClick();
		VideoSetDownloadActivity download = open(shadowOf(player).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int cell : cells) {
			shadowOf((GridView) download.findViewById(R.id.gv_video_download)).performItemClick(cell);
		}
		return download;
	}

	/** Hands the download service each start the app asked for, as the system would; returns the service. */
	static ServiceController<DownloadService> runService(ServiceController<DownloadService> service) {
		for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			service = service == null ? Robolectric.buildService(DownloadService.class, start).create() : service;
			service.withIntent(start).startCommand(0, 1);
		}
		return service;
	}

	/** A list of records the server replacement keeps. */
	static JSONArray stored(String list) throws JSONException {
		return new JSONArray(String.valueOf(AppTestRunner.server().store.list(list)));
	}

	/** The course players open() started, which closePlayers() closes. */
	private static final List<ActivityController<?>> PLAYERS = new ArrayList<>();

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			ActivityController<T> controller = Robolectric.buildActivity(
					(Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			if (controller.get() instanceof TestVideoActivity) {
				PLAYERS.add(controller);
			}
			ShadowLooper.idleMainLooper();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Closes the course players the test opened, as the system does once the user leaves them (paused,
	 * stopped, destroyed), so that no network watcher of theirs runs on into a later test.
	 */
	static void closePlayers() {
		for (ActivityController<?> player : PLAYERS) {
			player.close();
		}
		PLAYERS.clear();
	}
}
