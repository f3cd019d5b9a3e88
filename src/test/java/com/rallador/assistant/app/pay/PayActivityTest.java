package com.rallador.assistant.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallador.assistant.PayActivity;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PayActivityTest {

	@Test
	public void neitherWayOfPayingPaysAndTheOrderStaysUnpaid() {
		UserSteps.login();
		JsonObject order = AppTestRunner.server().store.list("orders").get(2);
		Intent intent = new Intent().putExtra("price", "1280.00")
				.putExtra("out_trade_no", order.get("out_trade_no").getAsString())
				.putExtra("order_id", order.get("order_id").getAsString()).putExtra("title", "营养配餐员培训班");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("￥1280.00", ((TextView) pay.findViewById(R.id.pay_tv_price)).getText().toString());
		View root = pay.getWindow().getDecorView();

		UserSteps.tap(root, "确认支付");
		assertEquals("未安装微信，订单未支付", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.pay_rb_alipay).performClick();
		UserSteps.tap(root, "确认支付");
		assertEquals("暂不支持支付宝支付，订单未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals(0, order.get("pay_status").getAsInt());
	}
}
