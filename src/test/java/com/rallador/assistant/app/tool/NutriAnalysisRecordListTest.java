/*
 * Checks saving a nutrient analysis as a customer's record on the stub server, listing and showing
 * that record, and deleting it with a long click. The first test enters through a server
 * customer's detail screen and its record list. The second test starts the analysis with no
 * customer, so saving asks for one through the customer picker.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An analysis saved as a customer's record, listed, shown and deleted. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NutriAnalysisRecordListTest {
	@Test
	public void analysisIsSavedListedShownAndDeleted() throws Exception {
		int user = ToolTests.user();
		CustomerInfoDetial customer = ToolTests.onServer(user, "吴十", "0", "1990-1-1");
		// The customer returned by the server setup is passed as the InfoBean extra, so the detail
		// screen opens on it.
		CustomerDetialInfoActivity detail = Robolectric.buildActivity(CustomerDetialInfoActivity.class,
				new Intent().putExtra("InfoBean", customer)).setup().get();
		detail.findViewById(R.id.customerinfo_detial_item1_lay_food).performClick();
		NutriAnalysisRecordList records = Robolectric.buildActivity(NutriAnalysisRecordList.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// A customer with no records yet gets the empty-list toast.
		AppTestRunner.idleUntil(() -> "暂无添加记录".equals(ShadowToast.getTextOfLatestToast()));

		records.findViewById(R.id.bmi_bt_2nutrianasis).performClick();
		NutriAnalysisMainFrag main = ToolTests.start(records, NutriAnalysisMainFrag.class);
		// Only the nutrition option is awaited here before the person is picked.
		AppTestRunner.idleUntil(() -> main.getSharedPreferences("NutriAnalysisOPT", Context.MODE_PRIVATE).contains(" nutrition"));
		NutriAnalysisMainFragTest.pickPerson(main, "30", "160", "55", "1.5");
		main.findViewById(R.id.headview_addrecode).performClick();
		AppTestRunner.idleUntil(() -> "添加记录成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = ToolTests.records("nutrition_logs").getJSONObject(0);
		assertEquals(customer.getId(), saved.getInt("client_id"));
		JSONArray nourishment = new JSONArray(saved.getString("nourishment"));
		// With no food eaten, the saved nourishment array holds 18 entries, each with ratio -.
		assertEquals(18, nourishment.length());
		for (int i = 0; i < nourishment.length(); i++) {
			assertEquals("-", nourishment.getJSONObject(i).getString("ratio"));
		}

		// After closing the analysis, the test feeds RESULT_CANCELED to the record list by hand;
		// the list then reloads and shows the new record.
		main.findViewById(R.id.headview_back).performClick();
		shadowOf(records).receiveResult(shadowOf(records).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		ListView rows = records.findViewById(R.id.bmirecord_lv_list);
		AppTestRunner.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		NutriAnalysisRecord record = Robolectric.buildActivity(NutriAnalysisRecord.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("吴十", NutriAnalysisMainFragTest.text(record, R.id.nutrianalsis_img_name));
		// The record screen shows the saved activity level and, below, the reference energy 1960
		// from the analysis.
		assertEquals("1.5", NutriAnalysisMainFragTest.text(record, R.id.nutrianalsis_edt_energy));
		ListView shown = record.findViewById(R.id.nutrianalsis_lv_list);
		// Position 1 of the shown list is energy, as in the analysis result.
		assertEquals("能量(kcal)", ((JSONObject) shown.getAdapter().getItem(1)).getString("name"));
		assertEquals("1960", ((JSONObject) shown.getAdapter().getItem(1)).getString("referencesValue"));

		// Long-clicking position 0 and confirming deletes the record from both the list and the
		// server.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 0);
		assertEquals(0, ToolTests.records("nutrition_logs").length());
	}

	/** Nothing worked out yet: nothing to save; a person typed by hand: saved for a customer picked then. */
	@Test
	public void recordNeedsAResultAndACustomer() throws Exception {
		int user = ToolTests.user();
		CustomerInfoDetial customer = ToolTests.onServer(user, "郑一", "1", "1980-1-1");
		NutriAnalysisMainFrag main = NutriAnalysisMainFragTest.openWithOptions();
		// Saving before any analysis has been worked out is refused.
		main.findViewById(R.id.headview_addrecode).performClick();
		assertEquals("无计算结果!", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.headinfo_lay).performClick();
		NutriAnalysisSelectPeopleAct people = ToolTests.start(main, NutriAnalysisSelectPeopleAct.class);
		// Age, height and weight are typed from pairs of view id and number; no customer is chosen
		// from the list.
		for (int[] field : new int[][] {{R.id.nutrianalsis_edt_age, 45}, {R.id.nutrianalsis_edt_height, 170},
				{R.id.nutrianalsis_edt_weight, 65}}) {
			((android.widget.EditText) people.findViewById(field[0])).setText("" + field[1]);
		}
		((android.widget.TextView) people.findViewById(R.id.nutrianalsis_edt_energy)).setText("1.7");
		// The activity level 1.7 was set directly on its text view rather than through its dialog.
		ToolTests.answer(main, people, R.id.headview_bind);
		main.findViewById(R.id.headview_addrecode).performClick();
		// With no customer attached, saving opens the customer picker.
		CustomerListActivity picker = ToolTests.start(main, CustomerListActivity.class);
		ListView rows = picker.findViewById(R.id.customerinfo_listview);
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 1, 0);
		// The picker's result code and intent are passed to the analysis screen by hand, which
		// then saves the record for that customer.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppTestRunner.idleUntil(() -> "添加记录成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject saved = ToolTests.records("nutrition_logs").getJSONObject(0);
		assertEquals(customer.getId(), saved.getInt("client_id"));
		// client_info is a JSON string that holds the typed age.
		assertEquals("45", new JSONObject(saved.getString("client_info")).getString("age"));
	}
}
