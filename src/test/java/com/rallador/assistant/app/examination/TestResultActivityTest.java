/*
 * Checks what follows a hand-in. A full-marks practice is stored on the stub server and earns an
 * achievement dialog. An exam's answer card sorts its questions into single-choice,
 * multiple-choice and true-false grids. An attempt the server refused stays on the device until
 * the upload service started at the next launch sends it. Each test builds the result screen from
 * the intent that hand-in produced, and that build is what starts scoring and upload.
 */
package com.rallador.assistant.app.examination;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.personal.PersonalAchievementActivity;
import com.rallador.assistant.app.service.UploadInfoService;
import com.rallador.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class TestResultActivityTest {

	@Test
	public void fullMarksAreScoredUploadedAndEarnAchievements() {
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		// These five option sets are the right answers to the chapter's five questions, so every
		// one scores.
		ExamSteps.answer(practice, 0, 1);
		ExamSteps.answer(practice, 1, 0);
		ExamSteps.answer(practice, 2, 0, 2, 3);
		ExamSteps.answer(practice, 3, 0, 1, 3);
		ExamSteps.answer(practice, 4, 0);
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, ExamSteps.handIn(practice)).setup().get();
		assertEquals("100分", text(result, R.id.tv_exam_score));
		assertEquals("共5题，答对5题，正确率100%", text(result, R.id.tv_statistics));

		// The server's record is read only after the kept attempt is marked uploaded (1).
		idleUntil(() -> ExamSteps.kept() != null && ExamSteps.kept().getIs_uploaded() == 1);
		JsonObject attempt = AppTestRunner.server().store.list("exam_attempts").get(0);
		assertEquals(100, attempt.get("rate").getAsInt());
		assertEquals(100, attempt.get("score").getAsInt());
		AlertDialog medal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("一次答题正确率100%，获得“满分达人”称号",
				((TextView) medal.findViewById(R.id.tv_examination_medal_achievement_level)).getText().toString());
		medal.findViewById(R.id.btn_examination_medal_achievement_see).performClick();
		assertEquals(PersonalAchievementActivity.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		UserSteps.tap(result.getWindow().getDecorView(), "错题解析");
		// With no wrong answers, the wrong-answer button starts nothing.
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void anExamScoresItsPointsOnceAndSortsTheCardByKind() {
		UserSteps.login();
		// Group 1 holds the exam: 10 questions against a twenty-minute countdown, where group 0 is
		// a five-question practice.
		TestingActivity exam = ExamSteps.start(ExamSteps.openList(), 1, 0);
		ExamSteps.answer(exam, 0, 1);
		ExamSteps.answer(exam, 4, 0);
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, ExamSteps.handIn(exam)).setup().get();
		// Two answers given, one of them right, so 1 of 10 at 10 points each gives 10.
		assertEquals("10分", text(result, R.id.tv_exam_score));
		assertEquals("共10题，答对1题，正确率10%", text(result, R.id.tv_statistics));
		// 6 + 2 + 2 = 10, so every question lands in exactly one grid.
		assertEquals(6, ((GridView) result.findViewById(R.id.gv_single_choice)).getAdapter().getCount());
		assertEquals(2, ((GridView) result.findViewById(R.id.gv_multi_choice)).getAdapter().getCount());
		assertEquals(2, ((GridView) result.findViewById(R.id.gv_judge_choice)).getAdapter().getCount());
	}

	@Test
	public void anAttemptThatCouldNotBeSentIsSentAtTheNextStart() {
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		ExamSteps.answer(practice, 0, 1);
		Intent handedIn = ExamSteps.handIn(practice);
		StubServer server = AppTestRunner.server();
		// The failing handler is installed after hand-in but before the result screen is built, so
		// only the upload meets it.
		server.rest("api/exam/exam_answer", req -> {
			throw new IllegalStateException("server down");
		});
		Robolectric.buildActivity(TestResultActivity.class, handedIn).setup();
		idleUntil(() -> ExamSteps.kept() != null);
		// The attempt is kept but not uploaded: is_uploaded stays 0 after the failure.
		assertEquals(0, ExamSteps.kept().getIs_uploaded());

		// The server is back, with the paper given out and the login it knew.
		List<JsonObject> papers = new ArrayList<>(server.store.list("exam_papers"));
		String token = server.store.byAccountOrPhone("nutri01").token;
		// reset wipes the stub store along with the failing handler, so the papers and token
		// copied above are put back before the app starts again.
		server.reset();
		server.store.list("exam_papers").addAll(papers);
		server.store.byAccountOrPhone("nutri01").token = token;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service;
		// Started services are taken in the order they were asked for until the upload service's
		// intent comes up; a null before that ends the loop with an exception.
		do { // the services the start asks for, up to the upload
			service = shadowOf(main.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(UploadInfoService.class.getName()));
		// Creating the service from its recorded intent is what runs the retry.
		Robolectric.buildService(UploadInfoService.class, service).create();
		idleUntil(() -> ExamSteps.kept().getIs_uploaded() == 1);
		// ansnum 1 matches the single answer given before the failure.
		assertEquals(1, server.store.list("exam_attempts").get(0).get("ansnum").getAsInt());
	}

	/**
	 * Shared across the package: the text of the TextView with this id under any view.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(TestResultActivity result, int id) {
		return text(result.getWindow().getDecorView(), id);
	}
}
