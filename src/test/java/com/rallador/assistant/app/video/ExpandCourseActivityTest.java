/*
 * Checks the expand-course screen. A first page of 10 videos loads, a pull-up past the last item
 * brings the count to 12, and picking the second category replaces the grid with its 2 videos.
 * Tapping the first of those starts the video screen with the category title, and its player
 * reports the 95-second length that was registered for that file's URL.
 */
package com.rallador.assistant.app.video;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.video.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ExpandCourseActivityTest {

	/**
	 * The three touch events make a 200-pixel upward drag, from y 400 to y 200, spread over 200 ms
	 * and all at x 100.
	 */
	private static void pullUp(PullToRefreshView view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	@Test
	public void aCategoryPagesItsVideosAndAVideoOfAnotherPlays() {
		VideoNav.login();
		ExpandCourseActivity expand = VideoNav.open(VideoNav.tile(R.id.iv_video_expand_course));
		GridView videos = expand.findViewById(R.id.gv_video_expand_course_details);
		idleUntil(() -> videos.getAdapter().getCount() == 10);
		// Selecting index 9 scrolls the grid to the last of the 10 loaded items, where a pull-up
		// asks for the next page.
		videos.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullUp(expand.findViewById(R.id.main_pull_refresh_view));
		// One second of idling lets the drag's follow-up run before the test waits for the larger
		// count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idleUntil(() -> videos.getAdapter().getCount() == 12);

		GridView categories = expand.findViewById(R.id.gv_video_expand_course_title);
		shadowOf(categories).performItemClick(1);
		idleUntil(() -> videos.getAdapter().getCount() == 2);
		// The grid is laid out again so that child 0 shows the new category's first video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("办公室拉伸操", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());

		// ShadowMediaPlayer can prepare only sources with registered info; 95000 ms is the
		// 00:01:35 the time label is expected to end with.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("server.url")
				+ "api/video/file?videoid=E2000000000000A1"), new ShadowMediaPlayer.MediaInfo(95000, 0));
		shadowOf(videos).performItemClick(0);
		Intent intent = shadowOf(expand).getNextStartedActivity();
		// The started intent carries the picked category's title as "title".
		assertEquals("运动与健康", intent.getStringExtra("title"));
		ExpandCourseVideoActivity play = VideoNav.open(intent);
		assertEquals("办公室拉伸操", ((TextView) play.findViewById(R.id.media_play_title)).getText().toString());
		idleUntil(() -> ((TextView) play.findViewById(R.id.media_play_time)).getText().toString().endsWith("/00:01:35"));
	}
}
