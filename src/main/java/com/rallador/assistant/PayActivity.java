/*
 * Shows an order's title, trade number and price from the launching intent and runs its WeChat
 * payment in two server requests through send. The first asks for pay parameters; its success
 * hands the wxpay part to sendPayReq, which gives a PayReq to the WeChat SDK and, if sendReq
 * returns true, calls send again with the notify address. One callback serves both requests and
 * tells their replies apart by the url it was made with.
 */
package com.rallador.assistant;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.pay.bean.OrderPayBean;
import com.rallador.assistant.app.pay.bean.WXPayBean;
import com.rallador.assistant.app.pay.utils.KeySortUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.ToastUtil;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付订单
 * Started with the extras "price", "out_trade_no", "order_id" and "title". WeChat pay asks
 * api/goods/order_pay for the order's pay parameters and hands them to WeChat; once WeChat has
 * paid, api/goods/notify_url tells the server, and the order list then shows the order paid. No
 * Alipay SDK is in the build, so Alipay leaves the order unpaid.
 */
public class PayActivity extends BaseActivity {

	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setHeadViewTitle("支付订单");
		hideRightBtn();
		orderId = getIntent().getStringExtra("order_id");
		((TextView) findViewById(R.id.pay_tv_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.pay_tv_trade_no)).setText(getIntent().getStringExtra("out_trade_no"));
		((TextView) findViewById(R.id.pay_tv_price)).setText("￥" + getIntent().getStringExtra("price"));
	}

	/**
	 * 确认支付
	 */
	public void pay_onClick(View view) {
		// Alipay stops here before any request is made; otherwise, even when neither choice is
		// checked, the WeChat flow starts.
		if (((RadioButton) findViewById(R.id.pay_rb_alipay)).isChecked()) {
			ToastUtil.showToast(this, "暂不支持支付宝支付，订单未支付");
			return;
		}
		send(ConstantsNetwork.ORDER_PAY_INFO);
	}

	/**
	 * 获取微信支付信息 /api/goods/order_pay，支付完成通知 /api/goods/notify_url
	 * 参数：user_id login_token key(user_id, order_id) order_id
	 */
	private void send(final String url) {
		// Each callback stops the dialog as its first step, so each of the two requests shows it
		// until its reply arrives.
		ProgressBarDialog.start(this);
		String userId = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		// Only user_id and order_id go into the signed key; login_token is sent beside it and is
		// not part of it.
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("user_id", userId);
		keyMap.put("order_id", orderId);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("key", KeySortUtil.sort(keyMap));
		params.addQueryStringParameter("order_id", orderId);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL(url),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressBarDialog.stop();
						ToastUtil.showToast(PayActivity.this, "网络请求失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> datas) {
						ProgressBarDialog.stop();
						try {
							JSONObject jsonObj = new JSONObject(datas.result);
							String stacode = jsonObj.getString("stacode");
							// The notify check must come first: the notify reply carries the same
							// "1000", and without this order it would be taken as pay data and
							// start WeChat a second time.
							if (stacode.equals("1000") && url.equals(ConstantsNetwork.ORDER_FINISH_NOTIFY)) {
								ToastUtil.showToast(PayActivity.this, "支付成功");
								finish();
							} else if (stacode.equals("1000")) {
								// data is a JSON string inside the reply and is read with the
								// activity's gson.
								OrderPayBean payBean = gson.fromJson(jsonObj.getString("data"), OrderPayBean.class);
								sendPayReq(payBean.getWxpay());
							} else if (stacode.equals(ConstantsString.TOKEN_OUT)
									|| stacode.equals(ConstantsString.USER_DISABLE)) {
								TokenOutDialog.showDialog(PayActivity.this, jsonObj.getString("message"));
							} else {
								ToastUtil.showToast(PayActivity.this, jsonObj.getString("message"));
							}
						} catch (Exception e) {
							// This also catches failures from gson and from sendPayReq, which runs
							// inside this try, such as a reply without wxpay.
							e.printStackTrace();
							ToastUtil.showToast(PayActivity.this, "网络请求失败，请稍后再试");
						}
					}
				});
	}

	private void sendPayReq(WXPayBean wxpay) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(wxpay.getAppid());
		PayReq req = new PayReq();
		req.appId = wxpay.getAppid();
		req.partnerId = wxpay.getPartnerid();
		req.prepayId = wxpay.getPrepayid();
		req.packageValue = wxpay.getPackageValue();
		req.nonceStr = wxpay.getNoncestr();
		req.timeStamp = wxpay.getTimestamp();
		req.sign = wxpay.getSign();
		// A true result leads straight to the notify request for the same order; a false result
		// makes no second request.
		if (msgApi.sendReq(req)) {
			send(ConstantsNetwork.ORDER_FINISH_NOTIFY);
		} else {
			ToastUtil.showToast(this, "微信支付未完成，订单未支付");
		}
	}
}
