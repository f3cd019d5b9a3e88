/*
 * Drives the testing screen through its clock and its kept state. A practice left midway is kept
 * and reopens at the last question answered, with its answers and elapsed time. An exam counts
 * down from twenty minutes and forces hand-in at zero. A practice already handed in starts over
 * empty. Selections are read back through the pager adapter's option adapter for each question,
 * whose AnswerBean items carry the selected flag.
 */
package com.rallador.assistant.app.examination;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.bean.AnswerBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.examination.adapter.TestingVeiwPagerAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class TestingActivityTest {

	@Test
	public void practiceIsKeptOnLeavingAndResumedFromTheList() {
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		assertEquals("营养学基础", text(practice, R.id.tv_exam_name));
		assertEquals("/5", text(practice, R.id.tv_total_amount));
		ExamSteps.answer(practice, 0, 1);
		ExamSteps.answer(practice, 2, 0, 2);
		// Thirty seconds of main-looper time let the practice clock count up to 00:00:30 before
		// leaving.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		practice.findViewById(R.id.headview_back).performClick();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消练习?", text(leave, R.id.tv_examination_dialog_title));
		// Confirming closes the screen, and the attempt must be kept for the list progress and the
		// resume below.
		leave.findViewById(R.id.btn_examination_dialog_ok).performClick();
		assertTrue(practice.isFinishing());

		ExamListActivity list = ExamSteps.openList();
		// Questions 1 and 3 were answered, so the chapter shows 2 of 5.
		assertEquals("2/5", ((TextView) ExamSteps.chapter(list, 0, 0).findViewById(R.id.tv_chapter_progress)).getText().toString());
		TestingActivity resumed = ExamSteps.start(list, 0, 0);
		// The attempt reopens at question index 2, shown as 3, the last one answered.
		assertEquals("3", text(resumed, R.id.tv_current_amount));
		assertEquals("00:00:30", text(resumed, R.id.timer));
		assertTrue(option(resumed, 0, 1).isSelected());
		assertTrue(option(resumed, 2, 0).isSelected() && option(resumed, 2, 2).isSelected());
		// Option B of question 3 was never tapped and must stay unselected.
		assertFalse(option(resumed, 2, 1).isSelected());
	}

	@Test
	public void examCountsDownAndIsHandedInWhenTimeIsUp() {
		UserSteps.login();
		TestingActivity exam = ExamSteps.start(ExamSteps.openList(), 1, 0);
		assertEquals("/10", text(exam, R.id.tv_total_amount));
		// An exam starts at twenty minutes and counts down, where a practice counts up from zero.
		assertEquals("00:20:00", text(exam, R.id.timer));
		ExamSteps.answer(exam, 0, 1);
		exam.findViewById(R.id.tv_test_list).performClick();
		ShadowLooper.idleMainLooper();
		// With 9 of 10 questions unanswered the submit asks first, and cancel keeps the exam open.
		exam.findViewById(R.id.tv_submit).performClick();
		AlertDialog unfinished = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还有题目未做完,确定交卷吗?", text(unfinished, R.id.tv_examination_dialog_title));
		unfinished.findViewById(R.id.btn_examination_dialog_cancel).performClick();
		assertFalse(exam.isFinishing());

		// Twenty-one minutes of looper time run past the limit; the clock stops at zero and the
		// time-up dialog is shown.
		ShadowLooper.idleMainLooper(21, TimeUnit.MINUTES);
		assertEquals("00:00:00", text(exam, R.id.timer));
		AlertDialog timeUp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("答题时间结束，请提交试卷", shadowOf(timeUp).getMessage().toString());
		timeUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent result = shadowOf(exam).getNextStartedActivity();
		TestProgress progress = (TestProgress) result.getSerializableExtra("test_progress");
		// The answer time is the limit in seconds, 20 × 60 = 1200, not the 21 minutes that passed.
		assertEquals(1200, progress.getAnswer_time());
		assertEquals(1, progress.getIs_finish());
	}

	@Test
	public void retakingAFinishedPracticeStartsWithNoAnswers() {
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		ExamSteps.answer(practice, 0, 1);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Intent result = ExamSteps.handIn(practice);
		Robolectric.buildActivity(TestResultActivity.class, result).setup();
		// The wait lets the finished attempt be uploaded before the same chapter is started again.
		idleUntil(() -> ExamSteps.kept() != null && ExamSteps.kept().getIs_uploaded() == 1);

		TestingActivity retake = ExamSteps.start(ExamSteps.openList(), 0, 0);
		assertEquals("1", text(retake, R.id.tv_current_amount));
		// The retake opens at question 1 with the clock at zero, so the first attempt's 30 seconds
		// are not carried over.
		assertEquals("00:00:00", text(retake, R.id.timer));
		assertFalse(option(retake, 0, 1).isSelected());
		ExamSteps.answer(retake, 0, 1);
		// Tapping B again selects it, showing that the cleared selection can still change.
		assertTrue(option(retake, 0, 1).isSelected());
	}

	/**
	 * Reads one option's AnswerBean from the option adapter of that question's page; its selected
	 * flag follows taps.
	 */
	private static AnswerBean option(TestingActivity testing, int question, int option) {
		TestingVeiwPagerAdapter pages = (TestingVeiwPagerAdapter) ((ViewPager) testing.findViewById(R.id.testint_pager)).getAdapter();
		BaseAdapter options = pages.getAdapter(question);
		return (AnswerBean) options.getItem(option);
	}

	private static String text(TestingActivity testing, int id) {
		return ((TextView) testing.findViewById(id)).getText().toString();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
