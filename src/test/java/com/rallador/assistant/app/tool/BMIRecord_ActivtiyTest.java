/*
 * Checks a customer's BMI record screen, reached from the customer detail screen: two records
 * posted through the server API are listed and charted, a long press deletes one after a confirm,
 * and a button opens the BMI calculator for the same customer. With no records the screen says so
 * in a toast.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A customer's BMI records, listed and charted from the server, one deleted by a long press. */
@RunWith(AppTestRunner.class)
public class BMIRecord_ActivtiyTest {
	@Test
	public void recordsAreChartedAndOneIsDeleted() throws Exception {
		// ToolTests sets up a user and a customer on the server; the records are posted for that
		// customer through the same API the app uses.
		int user = ToolTests.user();
		CustomerInfoDetial customer = ToolTests.onServer(user, "李四", "0", "1990-1-1");
		for (String bmi : new String[] {"23.1", "22.4"}) {
			ToolTests.post("api/user/bmi_add_do", "user_id", "" + user, "client_id", "" + customer.getId(),
					"age", "35", "height", "165", "body_weight", "62", "client_result", bmi);
		}
		CustomerDetialInfoActivity detail = Robolectric.buildActivity(CustomerDetialInfoActivity.class,
				new Intent().putExtra("InfoBean", customer)).setup().get();
		detail.findViewById(R.id.customerinfo_detial_item1_lay_bmi).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		// The records screen is started with the intent the detail screen sent.
		BMIRecord_Activtiy records = Robolectric.buildActivity(BMIRecord_Activtiy.class, open).setup().get();
		ListView rows = records.findViewById(R.id.bmirecord_lv_list);
		// Two records give an adapter count of 3, one more than the records; the wait covers the
		// server reply.
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 3);
		LinearLayout chart = records.findViewById(R.id.bmirecord_lay_chart);
		// The chart is the first child of its layout; its series holds the two values in the order
		// posted, the second being 22.4.
		TimeSeries series = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeries().get(0);
		assertEquals(2, series.getItemCount());
		assertEquals(22.4, series.getY(1), 0);

		// A long press at position 1 removes the 23.1 record, as shown by the only record left on
		// the server being 22.4.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除该条记录？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("22.4", ToolTests.records("bmi_logs").getJSONObject(0).getString("client_result"));

		// The calculator button passes the same customer on.
		records.findViewById(R.id.bmi_bt_2bmi).performClick();
		Intent measure = shadowOf(records).getNextStartedActivity();
		assertEquals(BmpActiivty.class.getName(), measure.getComponent().getClassName());
		assertEquals(customer.getId(), ((CustomerInfoDetial) measure.getSerializableExtra("CustomerInfoDetial")).getId());
	}

	@Test
	public void noRecordsIsSaid() throws Exception {
		int user = ToolTests.user();
		CustomerInfoDetial customer = ToolTests.onServer(user, "王五", "1", "1970-1-1");
		// Started straight with a customer that has no records.
		Robolectric.buildActivity(BMIRecord_Activtiy.class, new Intent().putExtra("CustomerInfoDetial", customer))
				.setup();
		AppTestRunner.idleUntil(() -> "暂无添加记录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
