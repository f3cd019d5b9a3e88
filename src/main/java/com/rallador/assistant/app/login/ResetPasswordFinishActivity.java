/*
 * Sets a new password for the account whose id comes from the starting Intent extra "id".
 * checkData requires both fields to be filled, equal to each other and accepted by CheckUtil, and
 * a network connection, before commitData posts. The id and device type go in the query string and
 * the password in the body. On stacode "1000" a success toast is shown and the handler opens
 * LoginActivity and finishes this screen; any other code or an unparsable reply shows a failure
 * toast.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFinishActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "ResetPasswordFinishActivity";

	private EditText et_new_password, et_confirm;
	/**
	 * id is read from the Intent in initData; the two passwords are refreshed from the fields on
	 * each checkData call.
	 */
	private String con_password, password, id;
	private Button bt_reset_finish;

	/**
	 * Ignores the message contents, so any message sent here opens LoginActivity and closes this
	 * screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(mAppContext, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.bt_reset_finish:
			checkData();
			break;
		}
	}

	/**
	 * 检查数据是否为空以及密码与确认密码是否一致
	 */
	private void checkData() {
		password = et_new_password.getText().toString().trim();
		con_password = et_confirm.getText().toString().trim();
		// Emptiness is checked before equality, and equality before the format rule. Unlike
		// registration, there is no explicit six-character minimum; only CheckUtil.isRightPassword
		// applies.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(con_password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_empty);
		} else if (!password.equals(con_password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_two_right_psw);
		} else if (!CheckUtil.isRightPassword(password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_input);
		} else if (HardwareStateCheck.isConect(mAppContext)) {
			commitData();
		} else {
			UIHelper.toastMessage(mAppContext, R.string.check_connect);
		}
	}

	private void commitData() {
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("device_type", "android");
		params.addBodyParameter("password", password);
		// Sets the HttpUtils cache expiry for this request to 3, so a stored response for the same
		// URL is not reused in place of a fresh one.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/user/update_password"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtil.i(TAG, "onFailure----*********++++" + msg);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The dialog is stopped first, so every outcome of onSuccess closes it.
						// The HTTP status code is not checked here.
						ProgressBarDialog.stop();
						try {
							JSONObject obj = new JSONObject(info.result);
							// stacode is read with getString, which also turns a numeric 1000 in
							// the JSON into "1000", so both forms match.
							if (obj.getString("stacode").equals("1000")) {
								UIHelper.toastMessage(getActivity(), R.string.reset_password_success);
								handler.sendEmptyMessage(0);
							}else {
								UIHelper.toastMessage(ResetPasswordFinishActivity.this,
										"新密码设置失败，请重试！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.toastMessage(ResetPasswordFinishActivity.this,
									"新密码设置失败，请重试！");
						}
					}
				});
	}

	/**
	 * setView comes first so the views exist before initData runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		initData();
	}

	public void setView() {
		setContentView(R.layout.activity_reset_password_finish);
		tv_title = (TextView) findViewById(R.id.tv_title_text);
		tv_title.setText("重置密码");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setVisibility(View.GONE);
		et_new_password = (EditText) findViewById(R.id.et_reset_new_password);
		et_confirm = (EditText) findViewById(R.id.et_reset_confirm_password);
		bt_reset_finish = (Button) findViewById(R.id.bt_reset_finish);
		bt_reset_finish.setOnClickListener(this);
	}

	private void initData() {
		// Value that commitData later sends as the "id" query parameter.
		id =getIntent().getStringExtra("id");
		SharedPreferanceUtils sUtils = new SharedPreferanceUtils(mAppContext);
	}
}
