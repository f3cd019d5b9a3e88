/*
 * Runs the nutrient analysis screen. openWithOptions waits until the screen has stored its options
 * in preferences. pickPerson chooses the single server customer and enters age, height, weight and
 * activity level. row reads a result entry as name, intake, reference and percent. The tests check
 * the energy and protein needs, the intake after one food is added, the refusal of incomplete
 * input, and that a recreated screen still analyses.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Dietary nutrient analysis: a customer picked, the foods eaten, the intake against the needs. */
@RunWith(AppTestRunner.class)
public class NutriAnalysisMainFragTest {
	@Test
	public void intakeOfTheFoodsEatenAgainstTheCustomersNeeds() throws Exception {
		int user = ToolTests.user();
		// Gender 0 is shown as 女.
		ToolTests.onServer(user, "孙八", "0", "1995-1-1");
		NutriAnalysisMainFrag main = openWithOptions();
		pickPerson(main, "30", "160", "55", "1.5");
		assertEquals("孙八 女", text(main, R.id.nutrianalsis_img_name) + " " + text(main, R.id.nutrianalsis_edt_sex));
		ListView result = main.findViewById(R.id.analysis_listv_result);
		// 女, 160 cm, 55 kg, 30 岁: 35.0 kcal/m²/h × 1.5557 m² × 24 h × 1.5 = 1960 kcal
		assertEquals("能量(kcal) - 1960 -", row(result, 1));
		assertEquals("蛋白质(g) - 63 -", row(result, 2));

		main.findViewById(R.id.analysis_bt_onfold).performClick();
		((EditText) main.findViewById(R.id.analysis_edt_serch)).setText("粳米");
		// The search for 粳米 opens a dialog of matches; its first entry is chosen and confirmed.
		main.findViewById(R.id.analysis_bt_serch).performClick();
		ListView foods = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view2_list);
		foods.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view2_ok).performClick();
		ListView eaten = main.findViewById(R.id.analysis_listv);
		// Idles the looper briefly so the eaten list lays out the added food before its row 1 is
		// used.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		eaten.getChildAt(1).findViewById(R.id.img_edit).performClick();
		Dialog_inputFoodcount amount = ToolTests.start(main, Dialog_inputFoodcount.class);
		((EditText) amount.findViewById(R.id.dialog_value)).setText("300");
		ToolTests.answer(main, amount, R.id.dialog_ok);
		main.findViewById(R.id.analysis_bt_analysis).performClick();
		// 300 g 粳米: 343 kcal and 7.7 g protein per 100 g
		assertEquals("能量(kcal) 1029 1960 52", row(result, 1));
		// 3 × 7.7 g is 23.1 g, shown as 23; against 63 it shows as 36 percent.
		assertEquals("蛋白质(g) 23 63 36", row(result, 2));
		assertEquals(19, result.getAdapter().getCount());
	}

	@Test
	public void incompletePersonOrUnknownFoodIsRefused() {
		ToolTests.user();
		NutriAnalysisMainFrag main = openWithOptions();
		// With no person chosen, analysing is refused.
		main.findViewById(R.id.analysis_bt_analysis).performClick();
		assertEquals("请完善基本信息", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.analysis_edt_serch)).setText("巧克力");
		main.findViewById(R.id.analysis_bt_serch).performClick();
		// A food the search cannot find is refused with a toast.
		assertEquals("没有查询到相关数据", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.headinfo_lay).performClick();
		NutriAnalysisSelectPeopleAct people = ToolTests.start(main, NutriAnalysisSelectPeopleAct.class);
		((EditText) people.findViewById(R.id.nutrianalsis_edt_age)).setText("30");
		// Only the age is filled in, so confirming is refused and the screen stays open.
		people.findViewById(R.id.headview_bind).performClick();
		assertEquals("请完善数据项", ShadowToast.getTextOfLatestToast());
		assertTrue(!people.isFinishing());
	}

	/** The screen recreated (turned): one analysis, which works on. */
	@Test
	public void recreatedScreenStillAnalyses() throws Exception {
		ToolTests.onServer(ToolTests.user(), "孙八", "0", "1995-1-1");
		ActivityController<NutriAnalysisMainFrag> screen = Robolectric.buildActivity(NutriAnalysisMainFrag.class).setup();
		SharedPreferences options = screen.get().getSharedPreferences("NutriAnalysisOPT", Context.MODE_PRIVATE);
		// The first screen's options are awaited before recreate, so the recreated screen starts
		// with them already stored.
		AppTestRunner.idleUntil(() -> options.contains(" nutrition") && options.contains(" kll"));
		NutriAnalysisMainFrag main = screen.recreate().get();
		// The fragment count must be 1 after recreate, so only one analysis fragment is present.
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
		pickPerson(main, "30", "160", "55", "1.5");
		assertEquals("能量(kcal) - 1960 -", row(main.findViewById(R.id.analysis_listv_result), 1));
	}

	/** Opens the analysis as the tools tab does, once its options have come from the server. */
	static NutriAnalysisMainFrag openWithOptions() {
		NutriAnalysisMainFrag main = Robolectric.setupActivity(NutriAnalysisMainFrag.class);
		SharedPreferences options = main.getSharedPreferences("NutriAnalysisOPT", Context.MODE_PRIVATE);
		// Both option keys, leading spaces included, must be present before the screen is used.
		AppTestRunner.idleUntil(() -> options.contains(" nutrition") && options.contains(" kll"));
		return main;
	}

	/**
	 * Chooses the person: the first customer of the list when there is one, with the age, height,
	 * weight and activity level given.
	 */
	static void pickPerson(NutriAnalysisMainFrag main, String age, String height, String weight, String activity) {
		main.findViewById(R.id.headinfo_lay).performClick();
		NutriAnalysisSelectPeopleAct people = ToolTests.start(main, NutriAnalysisSelectPeopleAct.class);
		ListView customers = people.findViewById(R.id.customerinfo_listview);
		// Expects two entries with the customer at position 1, so the calling test must have put
		// exactly one customer on the server.
		AppTestRunner.idleUntil(() -> customers.getAdapter().getCount() == 2);
		customers.performItemClick(null, 1, 0);
		((EditText) people.findViewById(R.id.nutrianalsis_edt_age)).setText(age);
		((EditText) people.findViewById(R.id.nutrianalsis_edt_height)).setText(height);
		((EditText) people.findViewById(R.id.nutrianalsis_edt_weight)).setText(weight);
		// The activity level is entered through its own dialog screen, which answers the person
		// screen before that screen answers the analysis screen.
		people.findViewById(R.id.nutrianalsis_edt_energy).performClick();
		Dialog_inputPhysical level = ToolTests.start(people, Dialog_inputPhysical.class);
		((EditText) level.findViewById(R.id.dialog_value)).setText(activity);
		ToolTests.answer(people, level, R.id.dialog_ok);
		ToolTests.answer(main, people, R.id.headview_bind);
	}

	/** A result row as shown: name, intake, reference, percent. */
	static String row(ListView result, int position) {
		// Position 1 is energy and position 2 is protein in the tests above.
		NutriAnalysis_AnalysisFg.ResultBean r = (NutriAnalysis_AnalysisFg.ResultBean) result.getAdapter().getItem(position);
		return r.getName() + " " + r.getActualValue() + " " + r.getReferencesValue() + " " + r.getRatio();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
