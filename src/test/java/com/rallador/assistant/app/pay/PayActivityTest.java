/*
 * Drives the payment screen under Robolectric against the orders held by the test server's store,
 * and checks what each way of paying leaves on the order and on screen. A static paid flag on
 * WXAPIFactory decides whether the WeChat path reports success. The second test turns the flag on,
 * and the @After method turns it off so it does not carry into later tests. The pay helper builds
 * the screen from an order's fields, taps 确认支付 and idles until the expected toast appears, so each
 * scenario waits on the toast and not on a fixed delay.
 */
package com.rallador.assistant.app.pay;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallador.assistant.PayActivity;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.widget.pull2refreshlistview.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PayActivityTest {

	/**
	 * Runs after every test, so a test that set the paid flag cannot leave it set for the next
	 * one.
	 */
	@After
	public void weChatAnswersUnpaidAgain() {
		WXAPIFactory.setPaidForTests(false);
	}

	@Test
	public void neitherWayOfPayingPaysAndTheOrderStaysUnpaid() {
		UserSteps.login();
		// Both tests pay the order at index 2 of the store's list; its price is shown as ￥1280.00.
		JsonObject order = AppTestRunner.server().store.list("orders").get(2);
		// With the flag off, the WeChat path ends in the unpaid toast.
		PayActivity pay = pay(order, "微信支付未完成，订单未支付");
		assertEquals("￥1280.00", ((TextView) pay.findViewById(R.id.pay_tv_price)).getText().toString());
		// On the pay_rb_alipay option, the same confirm button gives a different refusal, the
		// screen stays open and pay_status is still 0.
		pay.findViewById(R.id.pay_rb_alipay).performClick();
		UserSteps.tap(pay.getWindow().getDecorView(), "确认支付");
		assertEquals("暂不支持支付宝支付，订单未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(0, order.get("pay_status").getAsInt());
	}

	@Test
	public void aPaymentWeChatMakesIsToldToTheServerAndTheOrderListShowsItPaid() {
		UserSteps.login();
		WXAPIFactory.setPaidForTests(true);
		// The order at index 1 is refused with 订单已超时 even though the flag would pay it, so the
		// screen stays open and its pay_status stays 0.
		JsonObject timedOut = AppTestRunner.server().store.list("orders").get(1);
		assertFalse(pay(timedOut, "订单已超时").isFinishing());
		assertEquals(0, timedOut.get("pay_status").getAsInt());

		JsonObject order = AppTestRunner.server().store.list("orders").get(2);
		// The screen finishes only after the payment is reported, so idling on isFinishing waits
		// out that server round trip before pay_status is read.
		idleUntil(pay(order, "支付成功")::isFinishing);
		assertEquals(1, order.get("pay_status").getAsInt());
		// A fresh order list loads from the same store; three rows are awaited before row 0 is
		// checked for 订单已完成.
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.lv_order_list);
		idleUntil(() -> EnrollmentListActivityTest.rows(pull) == 3);
		assertEquals("订单已完成", MyOrderListActivityTest.text(MyOrderListActivityTest.row(pull, 0), R.id.tv_status));
	}

	/** Opens PayActivity on the order as its callers do, taps 确认支付 and waits for this toast. */
	private static PayActivity pay(JsonObject order, String toast) {
		// The extras copy the order's price, out_trade_no and order_id, and its name as title; an
		// order lacking one of these fields throws here, before the activity is built.
		Intent intent = new Intent().putExtra("price", order.get("price").getAsString())
				.putExtra("out_trade_no", order.get("out_trade_no").getAsString())
				.putExtra("order_id", order.get("order_id").getAsString()).putExtra("title", order.get("name").getAsString());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		UserSteps.tap(pay.getWindow().getDecorView(), "确认支付");
		// The confirmation is answered after idling, so the helper waits on the latest toast text
		// instead of reading it at once.
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return pay;
	}
}
