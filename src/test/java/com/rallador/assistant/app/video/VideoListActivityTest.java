/*
 * Tests the course list screen. It checks the drawer's single category, course and chapter rows
 * starting the player with their ids and levels, and the login toast when logged out. It also
 * checks that the right drawer stays locked open after an exam category was picked, and that a
 * reused course row no longer plays. The rows are found through the expandable list's children
 * after group 1 is expanded.
 */
package com.rallador.assistant.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.examination.ExamListActivity;
import com.rallador.assistant.app.video.bean.VideoCategoryThreeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class VideoListActivityTest {

	@Test
	public void aCourseAndAChapterOfTheVideoCategoryOpenThePlayer() {
		VideoListActivity list = VideoNav.courses();
		assertEquals(1, ((ListView) list.findViewById(R.id.left_drawer)).getAdapter().getCount());
		assertEquals("营养学在线课堂", ((TextView) list.findViewById(R.id.headview_title)).getText().toString());
		ExpandableListView courses = list.findViewById(R.id.list);
		// Expanding group 1 adds its children below it; the 100 ms idle lays them out before they
		// are read.
		courses.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("共3集", ((TextView) courses.getChildAt(0).findViewById(R.id.tv_several_sets)).getText().toString());
		// Child 0 is the course row: it starts TestVideoActivity with id 31 and level 2.
		courses.getChildAt(0).findViewById(R.id.ll_video_play).performClick();
		Intent course = shadowOf(list).getNextStartedActivity();
		assertEquals(TestVideoActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(31, course.getIntExtra("id", -1));
		assertEquals(2, course.getIntExtra("level", -1));

		// Child 2 is a chapter row: level 3, type 1, and its bean of id 321 under "examBean" in
		// the "bundle" extra.
		courses.getChildAt(2).findViewById(R.id.ll_video_play).performClick();
		Intent chapter = shadowOf(list).getNextStartedActivity();
		assertEquals(3, chapter.getIntExtra("level", -1));
		assertEquals(1, chapter.getIntExtra("type", -1));
		assertEquals(321, ((VideoCategoryThreeBean) chapter.getBundleExtra("bundle").getSerializable("examBean")).getId());
	}

	@Test
	public void loggedOutTheTileOnlyAsksForALogin() {
		// Logged out, the tile starts nothing and only shows 请先登录.
		assertNull(VideoNav.tile(R.id.iv_online_study));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theExamCategoryPickedBeforeIsNoVideoCategory() {
		VideoNav.login();
		ExamListActivity exams = VideoNav.open(VideoNav.tile(R.id.knowledge_examination_btn));
		ListView examCategories = exams.findViewById(R.id.left_drawer);
		AppTestRunner.idleUntil(() -> examCategories.getAdapter().getCount() > 0);
		// Picking an exam category first is what this test expects the video list to take into
		// account.
		shadowOf(examCategories).performItemClick(0);

		VideoListActivity list = VideoNav.open(VideoNav.tile(R.id.iv_online_study));
		DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
		// The right drawer opens locked, for the user to pick a video category.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.RIGHT));
	}

	@Test
	public void aPlayableCourseRowReusedForACourseWithChaptersNoLongerPlays() {
		VideoListActivity list = VideoNav.courses();
		ExpandableListView courses = list.findViewById(R.id.list);
		// Group 1's view is built into child 0, reusing that row as a group with chapters. Its
		// play control then starts nothing.
		courses.getExpandableListAdapter().getGroupView(1, false, courses.getChildAt(0), courses)
				.findViewById(R.id.ll_video_play).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
