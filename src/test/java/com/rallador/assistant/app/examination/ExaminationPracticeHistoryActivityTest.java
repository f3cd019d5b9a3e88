/*
 * Hands in a one-answer practice and waits for it to reach the stub server. It then logs in again
 * so no attempt remains on the device. This checks that the history screen rebuilds the past
 * result from the server alone: its row shows the chapter and today's date, and tapping it starts
 * the result screen with the score, the upload flag and the answered questions.
 */
package com.rallador.assistant.app.examination;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.examination.TestResultActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ExaminationPracticeHistoryActivityTest {

	@Test
	public void historyReopensAPastResultFromTheServer() {
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		ExamSteps.answer(practice, 0, 1);
		Robolectric.buildActivity(TestResultActivity.class, ExamSteps.handIn(practice)).setup();
		// Building the result screen starts the upload; the wait ends when the kept attempt is
		// marked uploaded (1).
		idleUntil(() -> ExamSteps.kept() != null && ExamSteps.kept().getIs_uploaded() == 1);
		UserSteps.login(); // a new login clears the attempts kept on the device

		ExaminationPracticeHistoryActivity history = Robolectric.buildActivity(ExaminationPracticeHistoryActivity.class).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.lv_examination_practice_history);
		idleUntil(() -> rows.getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("营养学基础", text(row, R.id.tv_examination_practice_chapter));
		// The expected date is formatted from the clock when the test runs, in the same pattern
		// the row shows.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(row, R.id.tv_examination_practice_chapter_time));

		rows.performItemClick(row, 0, 0);
		// The click fetches the past result before starting the next screen, so the test peeks for
		// the intent without taking it and then takes it on the next line.
		idleUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
		Intent result = shadowOf(history).getNextStartedActivity();
		TestProgress progress = (TestProgress) result.getSerializableExtra("test_progress");
		// One right answer of five, at 100 / 5 = 20 points each, gives 20.
		assertEquals(20, progress.getScore());
		assertEquals(1, progress.getIs_uploaded());
		@SuppressWarnings("unchecked")
		List<TestQuestionBean> questions = (List<TestQuestionBean>) result.getSerializableExtra("question_list");
		// Option index 1 (B) was tapped, and it comes back as the answer "2".
		assertEquals("2", questions.get(0).getUser_answer());
		assertEquals(5, questions.size());
	}
}
