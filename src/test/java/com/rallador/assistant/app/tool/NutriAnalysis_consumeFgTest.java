/*
 * Drives the calorie-use tab of the nutrition analysis screen from start to end. A user logs in
 * and a customer is put on the server. Then a person is picked, 480 minutes of sleep are entered
 * through the minutes dialog and the basal entry is selected, and the three result totals are
 * compared as one string. The test then checks that the selections survive a tab round trip and
 * that saving writes the total to the server while the next person's record gets none. The helpers
 * find a category by its label and read the result fields.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Calorie use: activities with their minutes and the basal use, against the energy needed. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NutriAnalysis_consumeFgTest {
	@Test
	public void caloriesUsedByActivitiesAndBasalMetabolism() throws Exception {
		// The tool screens need a logged-in user, so the id stored by the login screen is used as
		// the owner of the server customer.
		int user = ToolTests.user();
		ToolTests.onServer(user, "周九", "1", "1985-1-1");
		// The screen returned here is the same object used as the Activity for every find, click
		// and dialog below.
		NutriAnalysisMainFrag main = NutriAnalysisMainFragTest.openWithOptions();
		// The arguments are age 40, height 175, weight 70 and the factor 1.5 by which the expected
		// needed energy is multiplied.
		NutriAnalysisMainFragTest.pickPerson(main, "40", "175", "70", "1.5");
		main.findViewById(R.id.nutrianalsis_bt_consume).performClick();
		// Idling lets the posted work of the tab switch run, so that the category menu exists
		// before it is searched.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		// Each category click refills the shared analysis_listv with that category's rows, so the
		// list is found only after the first click.
		category(main, "静态").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ListView acts = main.findViewById(R.id.analysis_listv);
		// Row 1 is checked by its title so that the click on the same index below is known to hit
		// sleep.
		assertEquals("睡眠", text(acts.getChildAt(1), R.id.txt_title));
		// Clicking the value cell asks for a result from Dialog_inputFoodcount; ToolTests.start
		// builds that screen from the intent that was asked for.
		acts.getChildAt(1).findViewById(R.id.txt_value).performClick();
		Dialog_inputFoodcount minutes = ToolTests.start(main, Dialog_inputFoodcount.class);
		assertEquals("分钟", text(minutes.getWindow().getDecorView(), R.id.dialog_unit));
		((EditText) minutes.findViewById(R.id.dialog_value)).setText("480");
		// The OK click ends the dialog, and its result is handed back to the screen the way the
		// system would do it.
		ToolTests.answer(main, minutes, R.id.dialog_ok);
		category(main, "基础热量").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Row 1 under 基础热量 is clicked without a dialog being answered, which selects the basal use
		// itself.
		acts.getChildAt(1).findViewById(R.id.txt_value).performClick();
		// The expected total 2241 is the sleep 530 plus the basal 1711.
		main.findViewById(R.id.analysis_bt_analysis).performClick();
		// 男, 175 cm, 70 kg, 40 岁: sleep 0.0158 kcal/kg/min × 70 kg × 480 min = 530;
		// basal 37.9 kcal/m²/h × 1.8815 m² × 24 h = 1711; needed 1711 × 1.5 = 2567
		assertEquals("2241kcal 0kcal 2567kcal", results(main));

		// Back and forth between the tabs keeps what was entered.
		main.findViewById(R.id.nutrianalsis_bt_analsis).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		main.findViewById(R.id.nutrianalsis_bt_consume).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// After the round trip the category menu is rebuilt with all 7 of its entries.
		assertEquals(7, ((ViewGroup) main.findViewById(R.id.consume_selsectedactivies_lay)).getChildCount());
		category(main, "已选项目").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The 已选项目 list holds 3 rows, which shows that the entries made before the tab switch were
		// kept.
		assertEquals(3, ((ListView) main.findViewById(R.id.analysis_listv)).getAdapter().getCount());
		main.findViewById(R.id.analysis_bt_analysis).performClick();
		assertEquals("2241kcal 0kcal 2567kcal", results(main));

		// Saved with the record; a new person resets it, so the next record has no total.
		main.findViewById(R.id.headview_addrecode).performClick();
		// Saving goes to the server asynchronously, so the test waits for the stored record before
		// picking the next person.
		AppTestRunner.idleUntil(() -> AppTestRunner.server().store.list("nutrition_logs").size() == 1);
		NutriAnalysisMainFragTest.pickPerson(main, "40", "175", "68", "1.5");
		main.findViewById(R.id.headview_addrecode).performClick();
		// The second person differs only in weight, 68 instead of 70.
		AppTestRunner.idleUntil(() -> AppTestRunner.server().store.list("nutrition_logs").size() == 2);
		JSONArray saved = ToolTests.records("nutrition_logs");
		// Records come back in the order they were saved: the first carries the total, and the
		// second has an empty string.
		assertEquals("2241kcal", saved.getJSONObject(0).getString("calories"));
		assertEquals("", saved.getJSONObject(1).getString("calories"));

		// An age between whole years has the basal rate of its years.
		NutriAnalysisMainFragTest.pickPerson(main, "40.5", "175", "70", "1.5");
		// The tab is opened again after the new pick, and the expected string is the same as in
		// the age-40 run.
		main.findViewById(R.id.nutrianalsis_bt_consume).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		main.findViewById(R.id.analysis_bt_analysis).performClick();
		assertEquals("2241kcal 0kcal 2567kcal", results(main));
	}

	/**
	 * The menu's children are scanned for an acts_txt label equal to name. An AssertionError names
	 * a missing label instead of failing later with a null view.
	 */
	static View category(NutriAnalysisMainFrag main, String name) {
		ViewGroup menu = main.findViewById(R.id.consume_selsectedactivies_lay);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (name.equals(text(menu.getChildAt(i), R.id.acts_txt))) {
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no category " + name);
	}

	/**
	 * The three result fields are read from the window's decor view and joined with single spaces,
	 * for example "2241kcal 0kcal 2567kcal".
	 */
	static String results(NutriAnalysisMainFrag main) {
		View v = main.getWindow().getDecorView();
		return text(v, R.id.result_total) + " " + text(v, R.id.result_total1) + " " + text(v, R.id.result_total2);
	}

	/**
	 * The view with that id must exist and be a TextView; if not, the call fails with a null or
	 * cast error.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
