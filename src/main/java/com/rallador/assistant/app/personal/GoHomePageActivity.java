/*
 * Shows the "go on the home page" screen. onCreate finds the views, sets the header and at once
 * fetches the user's home-page score, then attaches one shared click handler. The score request
 * fills the points button and makes the main layout visible. The three buttons open the
 * certificate application screen, open the points screen, or post an application request, and the
 * last two check connectivity first. The application request reads the reply's stacode: success
 * toasts, the token-out and disabled-user codes open a token dialog, and other codes toast the
 * server's message.
 */
package com.rallador.assistant.app.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.TokenOutDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GoHomePageActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_nutri_Certificate = null;
	private Button btn_nutri_jifen = null;
	private Button btn_apply = null;
	private LinearLayout linLay_gohome_all = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_home_page);
		// initView must run first, because the score callback started in initData writes to
		// btn_nutri_jifen and linLay_gohome_all, and initListener uses the same fields.
		initView();
		initData();
		initListener();

	}

	private void initView() {
		linLay_gohome_all = (LinearLayout) findViewById(R.id.linLay_gohome_all);
		btn_nutri_Certificate = (Button) findViewById(R.id.btn_nutri_Certificate);

		btn_nutri_jifen = (Button) findViewById(R.id.btn_nutri_jifen);

		btn_apply = (Button) findViewById(R.id.btn_apply);
	}

	private void initData() {
		setHeadViewTitle("我要上首页");
		hideRightBtn();
		// 获取上首页积分
		getHomePageCount();

	}

	private void initListener() {
		btn_nutri_Certificate.setOnClickListener(this);
		btn_nutri_jifen.setOnClickListener(this);
		btn_apply.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Dispatches on view id for the three buttons registered in initListener; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.btn_nutri_Certificate:
			// The certificate screen opens without a network check, unlike the other two buttons.
			startActivity(new Intent(GoHomePageActivity.this,
					ApplyForAuthActivity.class));
			break;
		case R.id.btn_nutri_jifen:
			if (HardwareStateCheck.isConect(GoHomePageActivity.this)) {
				startActivity(new Intent(GoHomePageActivity.this,
						MyIntegralActivity.class));
			} else {
				UIHelper.toastMessage(GoHomePageActivity.this,
						"网络连接失败，请检查网络连接！");
			}

			break;
		case R.id.btn_apply:
			if (HardwareStateCheck.isConect(GoHomePageActivity.this)) {
				// 申请上首页
				goHomePageNetWork();
			} else {
				UIHelper.toastMessage(GoHomePageActivity.this,
						"网络连接失败，请检查网络连接！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 申请上首页
	 */
	private void goHomePageNetWork() {

		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		// The user id and login token come from shared preferences and go as query parameters,
		// even though the method is POST.
		params.addQueryStringParameter("user_id",
				String.valueOf(AppConfig
						.getUserIdFromSharedPreferences(GoHomePageActivity.this)));
		params.addQueryStringParameter("login_token",
				AppConfig.getToken(GoHomePageActivity.this));
		params.addQueryStringParameter("device_type", "android");
		// These requests set a cache expiry of 3000 rather than the zero used on the submit
		// screens.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000L);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/user/apply_home"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						ProgressBarDialog.stop();
						System.out.println("我要上首页出问题：" + arg1);

						UIHelper.toastMessage(GoHomePageActivity.this,
								R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressBarDialog.stop();
						System.out.println("我要上首页返回信息：" + arg0.result);
						JSONObject jsonOBJ;
						try {
							jsonOBJ = new JSONObject(arg0.result);
							// stacode is compared as a string against "1000" and the shared
							// constants. Token-out and user-disabled both open TokenOutDialog with
							// the server's message, and any other code shows that message as a
							// toast.
							if (jsonOBJ.getString("stacode").equals("1000")) {
								UIHelper.toastMessage(GoHomePageActivity.this,
										"申请成功");
							} else if (jsonOBJ.getString("stacode").equals(
									ConstantsString.TOKEN_OUT)) {
								TokenOutDialog.showDialog(
										GoHomePageActivity.this,
										jsonOBJ.getString("message"));
							} else if (jsonOBJ.getString("stacode").equals(
									ConstantsString.USER_DISABLE)) {
								TokenOutDialog.showDialog(
										GoHomePageActivity.this,
										jsonOBJ.getString("message"));
							} else {
								UIHelper.toastMessage(GoHomePageActivity.this,
										jsonOBJ.getString("message"));
							}
						} catch (JSONException e) {
							// A reply that isn't JSON or lacks stacode only prints a trace, so
							// after the progress dialog closes the user sees no message.
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 获取上首页积分
	 */
	private void getHomePageCount() {
		ProgressBarDialog.start(this);

		// This request sends no parameters, only the endpoint path.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000L);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork
				.getURL("api/user/first_home_score"),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressBarDialog.stop();

						System.out.println("获取上首页积分出问题：" + arg1);

						UIHelper.toastMessage(GoHomePageActivity.this,
								R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressBarDialog.stop();
						System.out.println("上首页积分返回信息：" + arg0.result);
						JSONObject o;
						try {
							o = new JSONObject(arg0.result);
							if (o.getString("stacode").equals("1000")) {

								// On stacode "1000" the score from data becomes the points button
								// text, so a score of "120" shows "120积分". This is the only place
								// linLay_gohome_all is set visible; any other code toasts the
								// server's message instead.
								JSONObject countJson = o
										.getJSONObject("data");

								btn_nutri_jifen.setText(countJson
										.getString("score") + "积分");
								linLay_gohome_all.setVisibility(View.VISIBLE);
							} else {
								UIHelper.toastMessage(GoHomePageActivity.this,
										o.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
