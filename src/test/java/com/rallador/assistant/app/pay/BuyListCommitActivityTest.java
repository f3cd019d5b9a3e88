/*
 * Opens the order confirmation screen with a filled EnrollPersonInfoBean and checks the price and
 * saving it shows. The test then confirms, which places an order on the server. It compares the
 * newest stored order and the PayActivity intent with the values in the bean.
 */
package com.rallador.assistant.app.pay;

import static com.rallador.assistant.app.AppTestRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallador.assistant.PayActivity;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;
import com.rallador.assistant.app.pay.bean.EnrollPersonInfoBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class BuyListCommitActivityTest {

	@Test
	public void confirmingPlacesTheOrderAtTheShownPriceAndOpensPayment() {
		UserSteps.login();
		// Three people at 1980 give 5940; the 9折 price is 5346.00, and the saving is 5940 − 5346 =
		// 594.00.
		EnrollPersonInfoBean form = new EnrollPersonInfoBean("1", "公共营养师（四级）培训班", "北京海淀考点", "11", "张三",
				"13912345678", "3", "5346.00", "594.00");
		BuyListCommitActivity confirm = Robolectric
				.buildActivity(BuyListCommitActivity.class, new Intent().putExtra("bean", form)).setup().get();
		assertEquals("￥5346.00", ((TextView) confirm.findViewById(R.id.tv_entry_money)).getText().toString());
		assertEquals("已优惠￥594.00", ((TextView) confirm.findViewById(R.id.tv_youhui_price)).getText().toString());

		UserSteps.tap(confirm.getWindow().getDecorView(), "去支付");
		// The screen finishes after confirming, so the looper runs until then.
		idleUntil(confirm::isFinishing);
		List<JsonObject> orders = AppTestRunner.server().store.list("orders");
		// The newest stored order is taken as the one this tap created.
		JsonObject order = orders.get(orders.size() - 1);
		assertEquals("5346.00", order.get("price").getAsString());
		assertEquals("3", order.get("nums").getAsString());
		assertEquals("张三", order.get("username").getAsString());
		// The new order is unpaid, with pay_status 0.
		assertEquals(0, order.get("pay_status").getAsInt());
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// PayActivity receives the order_id and out_trade_no that the server assigned to the
		// order.
		assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("order_id"));
		assertEquals(order.get("out_trade_no").getAsString(), pay.getStringExtra("out_trade_no"));
		assertEquals("5346.00", pay.getStringExtra("price"));
	}
}
