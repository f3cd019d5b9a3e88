/*
 * Exercises the customer detail screen end to end: creating a customer from the picker, filling
 * fields through child screens and choice dialogs, saving locally and uploading when the tools tab
 * opens. Rows are found by their left-hand label through row and value. whileUploading holds the
 * stub server's customer upload open, so a test can add or edit a customer in that gap and check
 * what stays pending on the device.
 */
package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.bean.CustomerInfoDetialBackup;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.rallador.server.StubServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A customer created and edited on the device, with a city from the location, then synced. */
@RunWith(AppTestRunner.class)
public class CustomerDetialInfoActivityTest {
	/**
	 * The location city is a system property shared by all tests, so it is cleared after each one;
	 * a leftover value would give a later city picker a location.
	 */
	@After
	public void noLocation() {
		System.clearProperty("location.city");
	}

	@Test
	public void newCustomerIsFilledInSavedAndSynced() throws Exception {
		ToolTests.user();
		// Set before any screen opens, so the city picker later reports this city as the location.
		System.setProperty("location.city", "上海市");
		// With this extra set, the bind button's click starts the detail screen that is read next.
		ActivityController<CustomerListActivity> picker = Robolectric.buildActivity(CustomerListActivity.class,
				new Intent().putExtra("isSelectCostomer", true)).setup();
		picker.get().findViewById(R.id.headview_bind).performClick();
		CustomerDetialInfoActivity detail = Robolectric.buildActivity(CustomerDetialInfoActivity.class,
				shadowOf(picker.get()).getNextStartedActivity()).setup().get();

		row(detail, "姓名").performClick();
		CustomerInfoEdit editor = ToolTests.start(detail, CustomerInfoEdit.class);
		((EditText) editor.findViewById(R.id.customerinfo_edit)).setText("赵六");
		ToolTests.answer(detail, editor, R.id.headview_bind);

		row(detail, "性别").performClick();
		// Choice 0 of the gender dialog is 女, as the next assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("女", value(detail, "性别"));

		row(detail, "城市").performClick();
		ChangeCityActivity city = ToolTests.start(detail, ChangeCityActivity.class);
		ListView cities = city.findViewById(R.id.change_city_listview);
		// Waits for both the city list and the located city, since back only answers once a
		// location exists.
		AppTestRunner.idleUntil(() -> cities.getAdapter() != null
				&& "上海市".equals(((TextView) city.findViewById(R.id.change_city_location_city)).getText()));
		// Back with a location answers with that city, which the detail row then shows.
		ToolTests.answer(detail, city, R.id.back_button);
		assertEquals("上海市", value(detail, "城市"));

		detail.findViewById(R.id.customerinfo_detial_baddnew).performClick();
		editor = ToolTests.start(detail, CustomerInfoEdit.class);
		editor.findViewById(R.id.customerinfo_field).performClick();
		ListView fields = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Position 8 of the field list is the field shown as 通讯地址 once saved.
		fields.performItemClick(null, 8, 0);
		((EditText) editor.findViewById(R.id.customerinfo_content)).setText("上海市徐汇区");
		ToolTests.answer(detail, editor, R.id.headview_bind);
		assertEquals("上海市徐汇区", value(detail, "通讯地址"));

		detail.findViewById(R.id.headview_bind).performClick();
		assertEquals("新建用户成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the picker makes it list again, now with the new customer at
		// position 1.
		picker.pause().resume();
		ListView rows = picker.get().findViewById(R.id.customerinfo_listview);
		// The test waits for DbStatue 0 as the sign that the upload finished; the server record is
		// read only after that.
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 2
				&& ((CustomerInfoDetial) rows.getAdapter().getItem(1)).getDbStatue() == 0);
		JSONObject synced = ToolTests.records("customers").getJSONObject(0);
		// Gender 女 is sent as 0.
		assertEquals("赵六 0 上海市 上海市徐汇区", synced.getString("client_name") + " " + synced.getString("client_gender")
				+ " " + synced.getString("client_city") + " " + synced.getString("address"));
		assertEquals(null, ((AppContext) detail.getApplication()).mDbUtils.findFirst(CustomerInfoDetialBackup.class));
	}

	@Test
	public void editedMarriageIsSavedAndSyncedFromTheToolsTab() throws Exception {
		int user = ToolTests.user();
		// The trailing pairs add extra fields; is_marriage 1 is shown as 未婚.
		ToolTests.onServer(user, "钱七", "1", "1985-6-1", "nation", "汉族", "is_marriage", "1");
		CustomerListActivity list = Robolectric.setupActivity(CustomerListActivity.class);
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 1, 0);
		ActivityController<CustomerDetialInfoActivity> detail = Robolectric.buildActivity(
				CustomerDetialInfoActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup();
		assertEquals("未婚", value(detail.get(), "婚姻状况").trim());
		row(detail.get(), "婚姻状况").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Pausing the detail screen is what writes the edit to the database that is read next.
		detail.pause();
		CustomerInfoDetial saved = ((AppContext) list.getApplication()).mDbUtils.findFirst(CustomerInfoDetial.class);
		// Choice 1 is stored as is_marriage 2, with DbStatue 1 while the change is still unsent.
		assertEquals("2 1", saved.getIs_marriage() + " " + saved.getDbStatue());

		// Tab 2 is the tools tab, and opening it sends the pending edit; the wait ends once the
		// server holds is_marriage 2.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppTestRunner.idleUntil(() -> {
			try {
				return ToolTests.records("customers").getJSONObject(0).getString("is_marriage").equals("2");
			} catch (Exception e) {
				// A JSON error fails the test at once instead of letting the wait go on.
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aCustomerAddedWhileTheNewOnesUploadStaysOnTheDevice() throws Exception {
		ToolTests.user();
		// 赵六 is saved first, so it is part of the upload that whileUploading holds open; 钱七 is
		// added while that request waits.
		add("赵六");
		whileUploading(() -> add("钱七"));
		DbUtils db = AppContext.getAppContext().mDbUtils;
		AppTestRunner.idleUntil(() -> {
			try {
				return db.findFirst(Selector.from(CustomerInfoDetialBackup.class).where("client_name", "=", "赵六")) == null;
			} catch (DbException e) {
				throw new AssertionError(e);
			}
		});
		// Only 钱七's backup row may remain: a customer added during the upload must not be dropped
		// along with the ones that were sent.
		assertEquals(1, db.findAll(CustomerInfoDetialBackup.class).size());
	}

	@Test
	public void aCustomerEditedWhileTheEditsUploadIsSentLater() throws Exception {
		int user = ToolTests.user();
		ToolTests.onServer(user, "钱七", "1", "1985-6-1", "is_marriage", "1");
		ToolTests.onServer(user, "孙八", "1", "1986-6-1", "is_marriage", "1");
		CustomerListActivity list = Robolectric.setupActivity(CustomerListActivity.class);
		ListView rows = list.findViewById(R.id.customerinfo_listview);
		AppTestRunner.idleUntil(() -> rows.getAdapter().getCount() == 3);
		// Sized 3 so the indices match list positions 1 and 2; index 0 is unused.
		ActivityController<?>[] details = new ActivityController<?>[3];
		for (int i = 1; i <= 2; i++) {
			rows.performItemClick(null, i, 0);
			details[i] = Robolectric.buildActivity(CustomerDetialInfoActivity.class,
					shadowOf(list).getNextStartedActivityForResult().intent).setup();
			// Each customer's marriage is set to choice 1 and saved by the pause, so both are
			// pending before the upload.
			row((Activity) details[i].get(), "婚姻状况").performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			details[i].pause();
		}
		// During the held upload, the second customer is resumed and changed again, to choice 2,
		// which is stored as is_marriage 3.
		whileUploading(() -> {
			details[2].resume();
			row((Activity) details[2].get(), "婚姻状况").performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			details[2].pause();
		});
		DbUtils db = AppContext.getAppContext().mDbUtils;
		int first = ((CustomerInfoDetial) rows.getAdapter().getItem(1)).getId();
		// The first customer, edited only before the upload, reaches DbStatue 0 once the answer
		// arrives.
		AppTestRunner.idleUntil(() -> {
			try {
				CustomerInfoDetial unchanged = db.findFirst(Selector.from(CustomerInfoDetial.class).where("id", "=", first));
				return unchanged.getDbStatue() == 0;
			} catch (DbException e) {
				throw new AssertionError(e);
			}
		});
		CustomerInfoDetial edited = db.findFirst(Selector.from(CustomerInfoDetial.class)
				.where("id", "=", ((CustomerInfoDetial) rows.getAdapter().getItem(2)).getId()));
		// The second customer keeps its newer value with DbStatue 1, so that edit is still pending
		// for a later upload.
		assertEquals("3 1", edited.getIs_marriage() + " " + edited.getDbStatue());
	}

	/** Opens the tools tab, which uploads the customers; the user goes on before the server answers. */
	private static void whileUploading(Runnable meanwhile) {
		// Replaces the upload endpoint's handler with one that counts sent down on arrival, then
		// waits for answer before passing the request to the handler captured as upload.
		CountDownLatch sent = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		// The original endpoint is captured before rest replaces it, so the held request is still
		// answered by the normal handler.
		StubServer.Endpoint upload = AppTestRunner.server().endpoint("api/user/user_client");
		AppTestRunner.server().rest("api/user/user_client", req -> {
			sent.countDown();
			// The wait is bounded by 10 seconds, so a step that fails before answer is counted
			// down does not block the handler indefinitely.
			answer.await(10, TimeUnit.SECONDS);
			return upload.handle(req);
		});
		((FragmentTabHost) Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// meanwhile runs only after the request has reached the server, so it always overlaps the
		// upload.
		AppTestRunner.idleUntil(() -> sent.getCount() == 0);
		meanwhile.run();
		answer.countDown();
	}

	/** Adds a customer with this name on the device, as the detail screen's save does. */
	private static void add(String name) {
		// Opens the detail screen with no extras, which the toast below shows to be a new
		// customer.
		CustomerDetialInfoActivity detail = Robolectric.setupActivity(CustomerDetialInfoActivity.class);
		row(detail, "姓名").performClick();
		CustomerInfoEdit editor = ToolTests.start(detail, CustomerInfoEdit.class);
		((EditText) editor.findViewById(R.id.customerinfo_edit)).setText(name);
		ToolTests.answer(detail, editor, R.id.headview_bind);
		detail.findViewById(R.id.headview_bind).performClick();
		assertEquals("新建用户成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedInput() {
		CustomerDetialInfoActivity detail = Robolectric.setupActivity(CustomerDetialInfoActivity.class);
		detail.findViewById(R.id.headview_bind).performClick();
		assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
		row(detail, "手机号").performClick();
		CustomerInfoEdit editor = ToolTests.start(detail, CustomerInfoEdit.class);
		editor.findViewById(R.id.headview_bind).performClick();
		assertEquals("请填写数据再提交", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.customerinfo_edit)).setText("1380000");
		// A seven-digit number is refused as a phone number, and the editor stays open.
		editor.findViewById(R.id.headview_bind).performClick();
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(false, editor.isFinishing());
	}

	/** The row of the detail screen whose label is given. */
	static View row(Activity detail, String label) {
		// Scans the info layout's children for the one whose left label has this text; children
		// without that label view are skipped.
		ViewGroup rows = detail.findViewById(R.id.customerinfo_detial_binfo_lay);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView l = rows.getChildAt(i).findViewById(R.id.customerinfo_detial_item1_txt_l);
			if (l != null && label.equals(l.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		// An unknown label fails the test, with the label in the message.
		throw new AssertionError("no row " + label);
	}

	static String value(Activity detail, String label) {
		// Reads the right-hand text of the row found by its label, and fails the same way when no
		// row matches.
		return ((TextView) row(detail, label).findViewById(R.id.customerinfo_detial_item1_txt_r)).getText().toString();
	}
}
