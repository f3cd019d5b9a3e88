package com.rallador.assistant.app.examination;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.examination.adapter.TestingVeiwPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A user's steps through the exams: pick a category and a chapter, answer, hand in. */
final class ExamSteps {
	private ExamSteps() {
	}

	/** The exam list as the knowledge tab opens it, with the first category picked. */
	static ExamListActivity openList() {
		return pickFirstCategory(Robolectric.buildActivity(ExamListActivity.class).setup().get());
	}

	/** Picks the first category in the list's drawer once it has come, and waits for its chapters. */
	static ExamListActivity pickFirstCategory(ExamListActivity list) {
		ListView categories = (ListView) list.findViewById(R.id.left_drawer);
		idleUntil(() -> categories.getCount() == 2);
		categories.performItemClick(null, 0, 0);
		ExpandableListView chapters = (ExpandableListView) list.findViewById(R.id.list);
		idleUntil(() -> chapters.getExpandableListAdapter().getGroupCount() == 2);
		return list;
	}

	/** The chapter row's view as the list shows it. */
	static View chapter(ExamListActivity list, int group, int child) {
		ExpandableListView chapters = (ExpandableListView) list.findViewById(R.id.list);
		return chapters.getExpandableListAdapter().getChildView(group, child, false, null, chapters);
	}

	/** Taps the chapter's start button and opens the test it starts, its questions loaded. */
	static TestingActivity start(ExamListActivity list, int group, int child) {
		chapter(list, group, child).findViewById(R.id.tv_start).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		TestingActivity testing = Robolectric.buildActivity(TestingActivity.class, intent).setup().get();
		TextView total = (TextView) testing.findViewById(R.id.tv_total_amount);
		idleUntil(() -> total.length() > 0);
		return testing;
	}

	/** Taps the options (0 = A) of the question (0 = the first). */
	static void answer(TestingActivity testing, int question, int... options) {
		TestingVeiwPagerAdapter pages = (TestingVeiwPagerAdapter) ((ViewPager) testing.findViewById(R.id.testint_pager)).getAdapter();
		for (int option : options) {
			pages.getAdapter(question).getView(option, null, null).findViewById(R.id.tv_option_icon).performClick();
		}
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The attempt kept on the device (TestProgress), or null before any was kept. */
	static TestProgress kept() {
		try {
			return AppContext.getAppContext().mDbUtils.findFirst(Selector.from(TestProgress.class));
		} catch (DbException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the answer sheet and hands the paper in (confirming when asked); the result screen's intent. */
	static Intent handIn(TestingActivity testing) {
		testing.findViewById(R.id.tv_test_list).performClick();
		ShadowLooper.idleMainLooper();
		testing.findViewById(R.id.tv_submit).performClick();
		if (!testing.isFinishing()) {
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_examination_dialog_ok).performClick();
		}
		return shadowOf(testing).getNextStartedActivity();
	}
}
