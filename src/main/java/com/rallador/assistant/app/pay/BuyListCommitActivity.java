/*
 * Shows a confirmation screen for a purchase and submits it as an order. The EnrollPersonInfoBean
 * passed in the intent extra "bean" feeds both the displayed fields and the request: onCreate
 * reads it and fills the views, and the submit button's handler posts it to api/goods/buy with a
 * key built by KeySortUtil. When the server answers with stacode "1000", the returned order number
 * and id go with the price and title to PayActivity, and this screen closes; any other answer or a
 * parse error shows a toast.
 */
package com.rallador.assistant.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallador.assistant.PayActivity;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.pay.bean.EnrollPersonInfoBean;
import com.rallador.assistant.app.pay.bean.OrderCommitBean;
import com.rallador.assistant.app.pay.utils.KeySortUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BuyListCommitActivity extends BaseActivity {
	private String userId;
	private TextView nameTextView;
	private TextView phoneTextView;
	private TextView priceTextView;
	private TextView buyTitleTextView;
	private TextView infoTextView;
	private TextView addressTextView;
	private TextView miusPriceTextView;
	private TextView numTextView;
	/**
	 * Read from the intent in initView; when the extra is absent it is null, so the views stay
	 * empty and submitting does nothing.
	 */
	private EnrollPersonInfoBean enrollPersonInfoBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views, and initView must run before
		// updataUI, which reads both the bean and those views.
		setContentView(R.layout.activity_buy_list_commit);
		initView();
		updataUI();
	}

	private void initView() {
		enrollPersonInfoBean = (EnrollPersonInfoBean) getIntent().getSerializableExtra("bean");
		userId = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));

		buyTitleTextView = (TextView) findViewById(R.id.tv_buy_title);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		phoneTextView = (TextView) findViewById(R.id.tv_phone);
		priceTextView = (TextView) findViewById(R.id.tv_entry_money);
		infoTextView = (TextView) findViewById(R.id.tv_info);
		addressTextView = (TextView) findViewById(R.id.tv_exam_place_show);
		numTextView = (TextView) findViewById(R.id.tv_num);
		miusPriceTextView = (TextView) findViewById(R.id.tv_youhui_price);
	}

	private void updataUI() {
		if (enrollPersonInfoBean != null) {
			buyTitleTextView.setText(enrollPersonInfoBean.getTitle());// 标题
			addressTextView.setText(enrollPersonInfoBean.getAddress());
			nameTextView.setText(enrollPersonInfoBean.getUsername());
			priceTextView.setText("￥"+enrollPersonInfoBean.getPrice());
			numTextView.setText(enrollPersonInfoBean.getNums() + "人");
			phoneTextView.setText(enrollPersonInfoBean.getMobile());
			
			System.out.println("-------getMiusPrice----->" + enrollPersonInfoBean.getMiusPrice());

			// The discount line is shown only when the value is non-null, not empty, not the text
			// "null" and parses to a nonzero number: "5" shows 已优惠￥5, while "0" or "0.00" leaves
			// the line invisible. INVISIBLE keeps the line's space in the layout.
			if(enrollPersonInfoBean.getMiusPrice() != null && 
					!"".equals(enrollPersonInfoBean.getMiusPrice()) && !"null".equals(enrollPersonInfoBean.getMiusPrice()) &&
					Double.parseDouble(enrollPersonInfoBean.getMiusPrice().toString().trim())!=0){
			miusPriceTextView.setText("已优惠￥" + (enrollPersonInfoBean.getMiusPrice() == null ? "0" : enrollPersonInfoBean.getMiusPrice()));
			miusPriceTextView.setVisibility(View.VISIBLE);
			}else{
				miusPriceTextView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 去支付
	 * 
	 * @param view
	 */
	public void commit_onClick(View view) {
		// Guarded so that a screen opened without a bean sends no request.
		if (enrollPersonInfoBean != null) {
			commitData();
		}

	}

	/**
	 * 提交数据接口 /api/goods/buy 参数： user_id login_token key( user_id,id, address, address_id,
	 * username, mobile, nums, price ) id 商品 id address 考试地点 address_id
	 * 考试地点 id username 用户名 mobile 用户电话 nums 数量 price 总金额
	 */
	private void commitData() {
		ProgressBarDialog.start(this);
		// keyMap holds user_id plus the seven order fields sent below; login_token is sent but not
		// put in the map, so key is computed from exactly these eight values.
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("user_id", userId);

		keyMap.put("id", enrollPersonInfoBean.getId());
		keyMap.put("address", enrollPersonInfoBean.getAddress());
		keyMap.put("address_id", enrollPersonInfoBean.getAddressId());
		keyMap.put("username", enrollPersonInfoBean.getUsername());
		keyMap.put("mobile", enrollPersonInfoBean.getMobile());
		keyMap.put("nums", enrollPersonInfoBean.getNums());
		keyMap.put("price", enrollPersonInfoBean.getPrice());

		String key = KeySortUtil.sort(keyMap);
		// The same values are repeated as request parameters; a field added here without a
		// matching keyMap entry is sent but not covered by key.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("key", key);

		params.addQueryStringParameter("id", enrollPersonInfoBean.getId());
		params.addQueryStringParameter("address", enrollPersonInfoBean.getAddress());
		params.addQueryStringParameter("address_id", enrollPersonInfoBean.getAddressId());
		params.addQueryStringParameter("username", enrollPersonInfoBean.getUsername());
		params.addQueryStringParameter("mobile", enrollPersonInfoBean.getMobile());
		params.addQueryStringParameter("nums", enrollPersonInfoBean.getNums());
		params.addQueryStringParameter("price", enrollPersonInfoBean.getPrice());

		// The progress dialog started above is stopped in both callbacks, so it closes whether the
		// request fails or returns.
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/goods/buy"), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressBarDialog.stop();
			}

			@Override
			public void onSuccess(ResponseInfo<String> datas) {
				ProgressBarDialog.stop();
				System.out.println("commitData返回数据：" + datas.result);
				final JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(datas.result);
					// Only stacode "1000" leads to payment; the order in data supplies
					// out_trade_no and order_id, while price and title come from the local bean
					// rather than from the response.
					if (jsonObj.getString("stacode").equals("1000")) {
						OrderCommitBean orderCommitBean = new Gson().fromJson(jsonObj.getString("data").toString(),
								OrderCommitBean.class);
						Intent payIntent = new Intent(BuyListCommitActivity.this, PayActivity.class);
						payIntent.putExtra("price", enrollPersonInfoBean.getPrice());
						payIntent.putExtra("out_trade_no", orderCommitBean.getOut_trade_no());
						payIntent.putExtra("order_id", orderCommitBean.getOrder_id());
						payIntent.putExtra("title", enrollPersonInfoBean.getTitle());
						startActivity(payIntent);
						// Closing this screen after starting PayActivity means going back from
						// payment does not return to the confirmation form.
						finish();
					}else{
						ToastUtil.showToast(BuyListCommitActivity.this, jsonObj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(BuyListCommitActivity.this, "订单提交结果获取失败，请查看订单列表");
				}
			}

		});

	}
}
