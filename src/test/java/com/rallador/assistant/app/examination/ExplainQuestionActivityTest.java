/*
 * Hands in a five-question practice and opens the explanation screen from the result in its two
 * modes. All questions opens at question 1; wrong ones only opens at the first wrong question. A
 * second test removes one question's explanation from the stub server's seed and checks that its
 * page shows empty text. Pages are found by the start of their question title among the pager's
 * attached children.
 */
package com.rallador.assistant.app.examination;

import static com.rallador.assistant.app.examination.TestResultActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ExplainQuestionActivityTest {

	@Test
	public void explainsAllQuestionsOrOnlyTheWrongOnes() {
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		ExamSteps.answer(practice, 0, 1); // right
		ExamSteps.answer(practice, 1, 1); // wrong: A is right
		ExamSteps.answer(practice, 2, 0, 2, 3); // right; 4 left out
		ExamSteps.answer(practice, 4, 0); // right
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, ExamSteps.handIn(practice)).setup().get();
		View resultView = result.getWindow().getDecorView();
		// Three right of five gives 60 points and a 60% rate; the skipped question counts as
		// wrong.
		assertEquals("60分", text(resultView, R.id.tv_exam_score));
		assertEquals("共5题，答对3题，正确率60%", text(resultView, R.id.tv_statistics));

		UserSteps.tap(resultView, "全部解析");
		View all = open(shadowOf(result).getNextStartedActivity());
		assertEquals("1", text(all, R.id.tv_current_amount));
		assertEquals("/5", text(all, R.id.tv_total_amount));
		assertEquals("营养学基础", text(all, R.id.tv_exam_name));
		View first = page(all, "中国居民膳食营养素参考摄入量");
		assertEquals("B", text(first, R.id.tv_correct_answer));
		assertEquals("B", text(first, R.id.tv_your_answer));

		UserSteps.tap(resultView, "错题解析");
		View wrong = open(shadowOf(result).getNextStartedActivity());
		// The wrong-only view opens at question 2, the first one answered wrongly, yet still
		// counts all 5.
		assertEquals("2", text(wrong, R.id.tv_current_amount));
		assertEquals("/5", text(wrong, R.id.tv_total_amount));
		View energy = page(wrong, "每克碳水化合物");
		assertEquals("A", text(energy, R.id.tv_correct_answer));
		assertEquals("B", text(energy, R.id.tv_your_answer));
		assertEquals("产能系数：碳水化合物4 kcal/g，蛋白质4 kcal/g，脂肪9 kcal/g，乙醇7 kcal/g。", text(energy, R.id.tv_explain_content));
		View essential = page(wrong, "下列属于人体必需氨基酸的是");
		assertEquals("A,B,D", text(essential, R.id.tv_correct_answer));
		// Question 4 was never answered, so the your-answer field is empty while the question
		// still appears among the wrong ones.
		assertEquals("", text(essential, R.id.tv_your_answer));
	}

	@Test
	public void questionWithoutExplanationShowsNone() {
		// The last question of the chapter comes without an explanation.
		AppTestRunner.server().store.seed("exam_questions").getAsJsonArray().get(11).getAsJsonObject().remove("content");
		// The seed is edited before login, so the app only ever loads the question without its
		// content field.
		UserSteps.login();
		TestingActivity practice = ExamSteps.start(ExamSteps.openList(), 0, 0);
		// Nothing is answered, so every question is explained, the last one included.
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, ExamSteps.handIn(practice)).setup().get();
		View resultView = result.getWindow().getDecorView();
		UserSteps.tap(resultView, "全部解析");
		View all = open(shadowOf(result).getNextStartedActivity());
		ViewPager pager = (ViewPager) all.findViewById(R.id.testint_pager);
		// ViewPager keeps only pages near the current one attached as children, so it is stepped
		// one page at a time to the last page before that page is looked up.
		for (int i = 1; i <= 4; i++) {
			pager.setCurrentItem(i, false);
		}
		assertEquals("", text(page(all, "两种以上食物蛋白质混合食用"), R.id.tv_explain_content));
	}

	private static View open(Intent intent) {
		// Replays the intent into the explanation activity and returns its whole window, so
		// lookups by id reach the pager's pages.
		return Robolectric.buildActivity(ExplainQuestionActivity.class, intent).setup().get().getWindow().getDecorView();
	}

	/** The pager's page of the question with this title. */
	private static View page(View screen, String title) {
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.testint_pager);
		// Only the pager's attached children are searched; a page that is not attached ends in the
		// AssertionError below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A prefix of the question's text is enough to pick its page.
			if (text(pager.getChildAt(i), R.id.tv_question_name).startsWith(title)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + title);
	}
}
