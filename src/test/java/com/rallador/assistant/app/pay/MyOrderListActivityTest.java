package com.rallador.assistant.app.pay;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.assistant.PayActivity;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MyOrderListActivityTest {

	@Test
	public void ordersEntryShowsPayableTimedOutAndPaidOrders() {
		UserSteps.login();
		MainActivity main = UserSteps.openTab(3);
		main.findViewById(R.id.personal_center_orders).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class, started).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.lv_order_list);
		idleUntil(() -> EnrollmentListActivityTest.rows(pull) == 3);

		View payable = row(pull, 0);
		assertTrue(text(payable, R.id.tv_status).endsWith("前支付"));
		assertEquals("营养配餐员培训班", text(payable, R.id.tv_order_title));
		assertEquals(View.VISIBLE, payable.findViewById(R.id.btn_go_pay).getVisibility());
		View timedOut = row(pull, 1);
		assertEquals("订单超时", text(timedOut, R.id.tv_status));
		assertEquals(View.GONE, timedOut.findViewById(R.id.btn_go_pay).getVisibility());
		View paid = row(pull, 2);
		assertEquals("订单已完成", text(paid, R.id.tv_status));
		assertEquals("￥1980.00", text(paid, R.id.tv_order_price));

		payable.findViewById(R.id.btn_go_pay).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1280.00", pay.getStringExtra("price"));
		assertEquals("营养配餐员培训班", pay.getStringExtra("title"));
	}

	@Test
	public void aLoginEndedElsewhereIsClearedAndAskedAgain() {
		UserSteps.login();
		AppTestRunner.server().store.byAccountOrPhone("nutri01").token = "other-device";
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(orders) == 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	private static View row(PullToRefreshListView pull, int index) {
		ListView list = pull.getRefreshableView();
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
