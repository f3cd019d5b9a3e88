/*
 * Tests the cache screen opened from the personal tab. A two-episode download is queued but its
 * service start is dropped, and the first episode is paused and resumed while the server holds the
 * file. The queue then runs to empty, and a downloaded episode plays from its local file. The
 * server's file reply is gated by a latch so that the pause and requeue happen before any transfer
 * ends. Players are closed after each test.
 */
package com.rallador.assistant.app.video;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.video.fragment.DownloadService;
import com.rallador.assistant.app.video.util.MediaUtil;
import com.rallador.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class MyCacheActivityTest {

	@After
	public void closeThePlayers() {
		VideoNav.closePlayers();
	}

	/**
	 * The main looper is idled for 100 ms first. The row is then drawn again through the adapter,
	 * reusing the child that is shown, so the icon reflects the current state and not the last
	 * layout.
	 */
	private static int icon(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The row as the adapter draws it now, into the row shown there when the list is laid out.
		ImageView icon = list.getAdapter().getView(row, list.getChildAt(row), list)
				.findViewById(R.id.iv_mycache_download_state);
		// The icon is identified by the drawable resource it was created from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void fromThePersonalTabADownloadIsPausedResumedAndPlayedFromItsFile() {
		// 10 << 20 is 10,485,760 bytes of space on the card.
		VideoNav.sdCard(10 << 20);
		VideoNav.picked(0, 1).findViewById(R.id.bt_video_download).performClick();
		// the app is closed before the system starts the service: the first episode stays marked downloading
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.personal_center_cache).performClick();
		MyCacheActivity cache = VideoNav.open(shadowOf(main).getNextStartedActivity());
		ListView downloading = (ListView) cache.downloadingFragment.getView();
		// The two rows are the two queued episodes: the first is shown with the pause icon and the
		// second with the wait icon.
		assertEquals(2, downloading.getAdapter().getCount());
		assertEquals(R.drawable.mycache_pause, icon(downloading, 0));
		assertEquals(R.drawable.mycache_wait, icon(downloading, 1));

		// the server holds the file until the user has put it back in the queue, which a fast transfer could outrun
		CountDownLatch requeued = new CountDownLatch(1);
		// Each file request blocks for up to 5 seconds on the latch, then returns 4096 zero bytes
		// as video/mp4.
		AppTestRunner.server().rest("api/video/file", req -> {
			requeued.await(5, TimeUnit.SECONDS);
			return StubServer.Reply.file(new byte[4096], "video/mp4");
		});
		shadowOf(downloading).performItemClick(0);
		// A null controller asks runService to start the service, and the controller it returns is
		// passed in again below to run it further.
		ServiceController<DownloadService> service = VideoNav.runService(null);
		// After the first click the row shows the download icon; a second click turns it back to
		// wait.
		assertEquals(R.drawable.mycache_download, icon(downloading, 0));
		shadowOf(downloading).performItemClick(0);
		assertEquals(R.drawable.mycache_wait, icon(downloading, 0));
		// Releasing the latch lets the held file requests answer, so the queue can finish.
		requeued.countDown();
		VideoNav.runService(service);
		// Both episodes leave the downloading list once their files are written.
		idleUntil(() -> downloading.getAdapter().getCount() == 0);

		cache.findViewById(R.id.tv_downloaded).performClick();
		ListView downloaded = (ListView) cache.downloadedFragment.getView();
		assertEquals(2, downloaded.getAdapter().getCount());
		// The label is checked exactly as the screen shows it.
		assertEquals("kB,可用空间:", ((TextView) cache.findViewById(R.id.tv_video_selected_mb)).getText().toString());
		// The player opens the episode's local file path; 60000 ms is the 00:01:00 expected in the
		// time label.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaUtil.createFile(VideoNav.VIDEOS[1]).getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(downloaded).performItemClick(1);
		MediaPlayActivity play = VideoNav.open(shadowOf(cache).getNextStartedActivity());
		idleUntil(() -> ((TextView) play.findViewById(R.id.media_play_time)).getText().toString().endsWith("/00:01:00"));
	}
}
