/*
 * Checks the BMI calculator: BMI is weight over height squared, with height in centimetres, shown
 * to one decimal with a band, and save asks for a customer from the customer list in pick mode.
 * The picked customer comes back as an activity result, and the value is posted as that customer's
 * BMI record. Missing or zero input, a customer kept only on the device, and one the server
 * doesn't know are refused.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** BMI from height and weight, saved as a BMI record of a customer picked from my customers. */
@RunWith(AppTestRunner.class)
public class BmpActiivtyTest {
	@Test
	public void bmiIsCalculatedAndSavedForAPickedCustomer() throws Exception {
		int user = ToolTests.user();
		CustomerInfoDetial customer = ToolTests.onServer(user, "张三", "1", "1980-3-1");
		BmpActiivty bmi = Robolectric.setupActivity(BmpActiivty.class);
		// 65 / 1.70² = 65 / 2.89 ≈ 22.49, shown as 22.5 in the normal band.
		type(bmi, "170", "65");
		// Save shows the result and then starts the customer list for a result.
		bmi.findViewById(R.id.bmi_bt_save).performClick();
		assertEquals("BMI 22.5", text(bmi, R.id.bmi_txt_result));
		assertEquals("正常", text(bmi, R.id.bmi_txt_band));

		Intent pick = shadowOf(bmi).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra("isSelectCostomer", false));
		// The isSelectCostomer extra opens the list in pick mode; its adapter counts 2 for the
		// single customer.
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, pick).setup().get();
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 2);
		// Picking position 1 returns that customer and finishes the list.
		rows.performItemClick(null, 1, 0);
		assertTrue(list.isFinishing());
		// Robolectric does not hand the result back on its own, so it is delivered to the
		// calculator here.
		shadowOf(bmi).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		AppTestRunner.idleUntil(() -> "添加记录成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray logs = ToolTests.records("bmi_logs");
		assertEquals(1, logs.length());
		assertEquals("22.5", logs.getJSONObject(0).getString("client_result"));
		// The server record also holds the customer's id and the height as a number.
		assertEquals(customer.getId(), logs.getJSONObject(0).getInt("client_id"));
		assertEquals(170, logs.getJSONObject(0).getInt("height"));
	}

	@Test
	public void bandsAndRefusedInput() {
		ToolTests.user();
		BmpActiivty bmi = Robolectric.setupActivity(BmpActiivty.class);
		// An empty height is refused before anything is calculated.
		type(bmi, "", "65");
		bmi.findViewById(R.id.bmi_bt_calculate).performClick();
		assertEquals("请输入身高和体重", ShadowToast.getTextOfLatestToast());
		// A zero height is refused on save and no customer pick is started.
		type(bmi, "0", "65");
		bmi.findViewById(R.id.bmi_bt_save).performClick();
		assertEquals("请输入正确的身高和体重", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(bmi).getNextStartedActivity());
		// Worked values: 59 / 1.8² ≈ 18.2, 61.4 / 1.6² ≈ 24.0 and 71.7 / 1.6² ≈ 28.0; the
		// assertion message names the failing height and weight.
		String[][] cases = {{"180", "59", "偏瘦"}, {"160", "61.4", "超重"}, {"160", "71.7", "肥胖"}};
		for (String[] c : cases) {
			type(bmi, c[0], c[1]);
			bmi.findViewById(R.id.bmi_bt_calculate).performClick();
			assertEquals(c[0] + "/" + c[1], c[2], text(bmi, R.id.bmi_txt_band));
		}
	}

	/** A customer kept only on the device can't get a record; one the server doesn't know fails. */
	@Test
	public void unsyncedOrUnknownCustomerGetsNoRecord() throws Exception {
		ToolTests.user();
		CustomerInfoDetial local = new CustomerInfoDetial();
		local.setClient_name("本地");
		// With status 3 the customer counts as not yet on the server, and saving is refused at
		// once without a pick.
		local.setDbStatue(3);
		BmpActiivty bmi = Robolectric.buildActivity(BmpActiivty.class,
				new Intent().putExtra("CustomerInfoDetial", local)).setup().get();
		type(bmi, "170", "65");
		bmi.findViewById(R.id.bmi_bt_save).performClick();
		assertEquals("该用户尚未添加到数据库,暂不能添加BMI记录，请退出工具栏再试！", ShadowToast.getTextOfLatestToast());
		// Status 0 with an id the server doesn't know gets past the local check, then fails on the
		// server and stores no record.
		local.setDbStatue(0);
		local.setId(999);
		bmi = Robolectric.buildActivity(BmpActiivty.class,
				new Intent().putExtra("CustomerInfoDetial", local)).setup().get();
		type(bmi, "170", "65");
		bmi.findViewById(R.id.bmi_bt_save).performClick();
		AppTestRunner.idleUntil(() -> "添加记录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ToolTests.records("bmi_logs").length());
	}

	/**
	 * Fills height and weight together, so each case replaces both fields.
	 */
	private static void type(Activity a, String height, String weight) {
		((EditText) a.findViewById(R.id.bmi_edt_height)).setText(height);
		((EditText) a.findViewById(R.id.bmi_edt_weight)).setText(weight);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
