/*
 * Tests the points screens: the total and grade shown for nutri01, the paged history, and the rule
 * and grade lists opened from their buttons. The row helper renders an adapter view and joins its
 * two texts, so each row is checked as one string. The second test adds a large award straight
 * into the store's integral list before opening the screen, to check that a total beyond the last
 * grade still shows, along with an error toast.
 */
package com.rallador.assistant.app.personal;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static com.rallador.assistant.app.personal.PersonalSteps.next;
import static com.rallador.assistant.app.personal.PersonalSteps.open;
import static com.rallador.assistant.app.personal.PersonalSteps.pull;
import static com.rallador.assistant.app.personal.PersonalSteps.rows;
import static com.rallador.assistant.app.personal.PersonalSteps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MyIntegralActivityTest {

	/** The two texts of a row of a points list (name and points). */
	private static String row(ListView list, int position, int name, int value) {
		// Rendering with a null convertView builds the row from the adapter, so rows that are not
		// on screen can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(name)).getText() + " " + ((TextView) row.findViewById(value)).getText();
	}

	@Test
	public void pointsShowTheirGradeAndOpenTheHistoryTheRulesAndTheGrades() {
		MyIntegralActivity points = open("nutri01", R.id.personal_center_integral, MyIntegralActivity.class);
		// Seed history 346, and 2 for today's login.
		idleUntil(() -> "348".equals(text(points, R.id.tv_myIntegral_centent)));
		assertEquals("营养达人", text(points, R.id.tv_grade_content));
		ProgressBar bar = (ProgressBar) points.findViewById(R.id.progressBar1);
		// At a total of 348 the bar reads max 699 and progress 48, which match 999-300 and 348-300
		// for the 营养达人 range of 300-999 checked at the end.
		assertEquals("699 48", bar.getMax() + " " + bar.getProgress());

		points.findViewById(R.id.btn_integral_history).performClick();
		MyIntegralHistoryActivity history = next(points, MyIntegralHistoryActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.listView_myintegralHistory);
		// The history arrives in pages of 10: one pull loads the remaining 2, and a second gives
		// 没有更多数据.
		idleUntil(() -> rows(list) == 10);
		assertEquals("每日登录 +2", row(list.getRefreshableView(), 1, R.id.textView_ingredient_inList,
				R.id.textView_content_inList));
		pull(list, true);
		idleUntil(() -> rows(list) == 12);
		pull(list, true);
		PersonalSteps.toast("没有更多数据");

		points.findViewById(R.id.btn_integral_rule).performClick();
		ListView rules = (ListView) next(points, IntegralRuleActivity.class).findViewById(R.id.listView_integralRule);
		// The rule and grade lists each load 4 entries before a row is read.
		idleUntil(() -> rules.getAdapter().getCount() == 4);
		assertEquals("知识库纠错或查漏 +20", row(rules, 3, R.id.tv_grade_name, R.id.tv_grade_value));
		points.findViewById(R.id.btn_integral_explain).performClick();
		ListView grades = (ListView) next(points, IntegralGradeExplainActivity.class)
				.findViewById(R.id.listView_integralExplain);
		idleUntil(() -> grades.getAdapter().getCount() == 4);
		assertEquals("营养达人 300-999", row(grades, 2, R.id.tv_grade_name, R.id.tv_grade_value));
	}

	@Test
	public void pointsPastTheTopGradeStillShow() {
		// The award goes into the store before the screen opens, so the total becomes 348 + 10000
		// = 10348.
		JsonObject award = new JsonObject();
		award.addProperty("user_id", AppTestRunner.server().store.byAccountOrPhone("nutri01").id);
		award.addProperty("level_title", "完成营养师模拟考试");
		award.addProperty("score", 10000);
		award.addProperty("create_time", "2026-12-01 10:00:00");
		AppTestRunner.server().store.list("integral").add(award);
		MyIntegralActivity points = open("nutri01", R.id.personal_center_integral, MyIntegralActivity.class);
		// The data error toast does not stop the total from being shown.
		PersonalSteps.toast("服务器返回数据异常");
		assertEquals("10348", text(points, R.id.tv_myIntegral_centent));
	}
}
