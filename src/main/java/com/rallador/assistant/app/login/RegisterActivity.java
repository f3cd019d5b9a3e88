/*
 * Registers a new account in two steps. checkAuthenData validates the phone and asks the server
 * for a verification code; a good reply stores the code with the phone it was sent to and starts a
 * 60-second countdown that disables the code button. checkData then checks the password, the
 * phone, the typed code and the countdown before register posts phone and password. Registration
 * is refused once the countdown has ended. On success the user id, account and token are saved,
 * two cached tables are dropped, push is initialized, and the handler opens MainActivity and
 * finishes this screen.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.ResultBean;
import com.rallador.assistant.app.bean.TestProgress;
import com.rallador.assistant.app.bean.TestQuestionBean;
import com.rallador.assistant.app.bean.User;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.umeng.UmengAbout;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "RegisterActivity";
	private EditText et_code;
	private EditText et_password;
	private EditText et_phone;
	private TextView tv_code;
	private String code;
	private String password;
	private String phone;
	private Button bt_register;
	private User user;
	/**
	 * Built once in initVariable and restarted by countDown; getPhoneCode and onDestroy cancel it.
	 */
	private CountDownTimer mTimer;
	/**
	 * Code value from the last successful code reply; it stays null until then, so checkData
	 * rejects registration.
	 */
	private String phone_authen;
	/**
	 * Phone number the stored code was requested for, so changing the phone field afterwards makes
	 * checkData reject the code.
	 */
	private String phone_authen_number;

	/**
	 * initData creates the User that register fills, and initVariable builds the timer before any
	 * click can reach countDown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setView();
		initVariable();
	}

	public void initData() {
		user = new User();
		// Connect timeout is 5000 ms and read timeout is 10000 ms; the SDK is stopped again in
		// onDestroy.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
	}

	public void setView() {
		setContentView(R.layout.activity_register);
		tv_title = (TextView) findViewById(R.id.tv_title_text);
		tv_title.setText("注册");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setVisibility(View.GONE);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_code = (TextView) findViewById(R.id.tv_get_code);
		bt_register = (Button) findViewById(R.id.bt_register);
		tv_code.setOnClickListener(this);
		bt_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			checkAuthenData();
			break;
		case R.id.bt_register:
			checkData();
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	/**
	 * Sends phone and password as form body fields to the register path, using the fields
	 * checkData has just filled in and validated.
	 */
	private void register() {
		UmengAbout.statistics(this, "register");
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		System.out.println("---------register-url------------->"+ConstantsNetwork.getURL("api/accout/register_do"));
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/accout/register_do"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtil.i(TAG, "onFailure--- " + msg);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- " + info.result);
						// Only HTTP 200 or a reply served from cache is parsed; anything else
						// shows the connection-error toast.
						if (info != null
								&& (info.statusCode == 200 || info.resultFormCache)) {
							if (!TextUtils.isEmpty(info.result)) {
								try {
									JSONObject jsonObject = new JSONObject(info.result);
									int code=jsonObject.getInt("stacode");
									// stacode 1000 means success, and "data" is mapped to a
									// ResultBean that supplies user_id, login_token and
									// user_account.
									if(code==1000){
										
										new TypeToken<List<ResultBean>>(){}.getType();
										LogUtil.v(TAG,"+++++++++++++" + jsonObject.getString("data"));
										ResultBean resultBean=JacksonUtil.json2Obj(jsonObject.getString("data"), ResultBean.class);
										LogUtil.v(TAG,"userid-----" + resultBean.user_id);
										user.setId(resultBean.user_id);
										AppConfig.setToken(RegisterActivity.this, resultBean.login_token);
										user.setUser_account(resultBean.user_account);
										// The filled User is stored through SharedPreferanceUtils
										// and the token through AppConfig before navigation.
										SharedPreferanceUtils sUtils = new SharedPreferanceUtils(mAppContext);
										sUtils.setUser(mAppContext, user);
										
										//删除历史缓存
										AppContext.getAppContext().mDbUtils.dropTable(TestProgress.class);
										AppContext.getAppContext().mDbUtils.dropTable(TestQuestionBean.class);
										
										UIHelper.toastMessage(getActivity(),
												R.string.register_success);
										PushManager.getInstance().initialize(getApplicationContext());
										// Message 0 makes the handler open MainActivity and finish
										// this screen.
										handler.sendEmptyMessage(0);
									}else if(!jsonObject.getBoolean("status")&&code==9020){
										UIHelper.toastMessage(getActivity(),
												"该用户名已经被注册，请重新输入！");
									}else if(!jsonObject.getBoolean("status")&&code==9005){
										UIHelper.toastMessage(getActivity(),
												"您输入的手机号与其它用户重复！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),
											R.string.error_connect);
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),
											R.string.error_connect);
								}
								// Runs after both success and caught exceptions, so the dialog
								// closes on every parsed reply.
								ProgressBarDialog.stop();
							} else {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							}
						} else {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
						}
					}
				});
	}

	/**
	 * Cancelling first means a successful reply restarts the countdown from a full 60 seconds.
	 */
	private void getPhoneCode() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		// The request is a JSON map sent as the single form field "Data" to SERVER_URL, not a path
		// URL like register.
		Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_phone_authen");
		map.put("device_type", device_type);
		map.put("phone", phone);
		// Captures the phone at request time, because later clicks reread the phone field;
		// checkData compares against this copy.
		final String requestPhone = phone;
		map.put("type", "1");
		String Data = gson.toJson(map);
		LogUtil.v(TAG, "-----------------" + Data);
		params.addBodyParameter("Data", Data);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtil.i(TAG, "onFailure--- " + msg);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- " + info.result);
						if (info != null
								&& (info.statusCode == 200 || info.resultFormCache)) {
							if (!TextUtils.isEmpty(info.result)) {
								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									// Needs both status true and stacode 1000; otherwise the
									// server's message is shown, and a missing message key leads
									// to the connection-error toast.
									if (jsonObject.getBoolean("status")
											&& jsonObject.getInt("stacode") == 1000) {
										ResultBean resultBean = JacksonUtil.json2Obj(jsonObject.getString("data"), ResultBean.class);
										phone_authen = resultBean.phone_authen;
										phone_authen_number = requestPhone;
										// Only a successful reply starts the countdown and
										// disables the code button.
										countDown();
									} else {
										String message = jsonObject
												.getString("message");
										if (message != null) {
											UIHelper.toastMessage(
													RegisterActivity.this,
													message);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),
											R.string.error_connect);
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),
											R.string.error_connect);
								}
								ProgressBarDialog.stop();
							} else {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							}
						} else {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
						}
					}
				});
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops: empty password, fewer
	 * than 6 characters, CheckUtil password rule, phone, code, countdown, then connectivity.
	 */
	private void checkData() {
		code = et_code.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_empty);
		} else if (password.length() < 6) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_input);
		} else if (!CheckUtil.isRightPassword(password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_input);
		} else if (TextUtils.isEmpty(phone)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
		} else if (!CheckUtil.isPhoneNumber(phone)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
		} else if (TextUtils.isEmpty(phone_authen)||!phone_authen.toLowerCase().equals(code.toLowerCase())||!phone.equals(phone_authen_number)) {
			UIHelper.toastMessage(mAppContext, R.string.login_code_input);
		} else if (tv_code.isEnabled()) {
			UIHelper.toastMessage(this, R.string.login_code_authcode_timeout);
		} else if (HardwareStateCheck.isConect(mAppContext)) {
			register();
		} else {
			UIHelper.toastMessage(mAppContext, R.string.check_connect);
		}
	}

	/**
	 * Only the phone is validated before a code is requested; password and code are checked later
	 * in checkData.
	 */
	private void checkAuthenData() {
		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
		} else if (!CheckUtil.isPhoneNumber(phone)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
		} else if (HardwareStateCheck.isConect(mAppContext)) {
			getPhoneCode();
		} else {
			UIHelper.toastMessage(mAppContext, R.string.check_connect);
		}
	}

	/**
	 * Runs 60000 ms with 1000 ms ticks. onTick shows whole seconds by integer division, so 59999
	 * ms displays 59.
	 */
	private void initVariable() {
		/*** 倒计时60秒 */
		mTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				// Re-enabling the button both allows a new code request and makes checkData reject
				// the old code.
				tv_code.setEnabled(true);
				tv_code.setText("重新获取");
			}
		};
	}

	/**
	 * The disabled state set here is what checkData reads to decide whether the code is still
	 * valid.
	 */
	private void countDown() {
		mTimer.start();
		tv_code.setEnabled(false);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!TextUtils.isEmpty(phone_authen)) {
					int length = phone_authen.length();
				}
				break;
			case 0:
				// Finishing after starting MainActivity removes registration from the back stack.
				Intent intent = new Intent(mAppContext, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling the timer here stops onTick and onFinish from touching tv_code after the
		// screen is gone.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		mTimer.cancel();
	}
}
