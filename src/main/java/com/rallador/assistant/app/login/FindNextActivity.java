/*
 * Runs the step of password recovery that verifies a phone number. The number and user id arrive
 * as intent extras, and the number is shown with its middle digits masked. A tap on the code
 * button posts a request for an SMS code. The next button compares the typed code with the one the
 * server returned, then opens UpdatePasswordActivity. The code from the network callback is kept
 * in phone_authen, which toNextPage reads later, so the next step can pass only after a successful
 * code request. A 60-second CountDownTimer locks the code button between requests.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.ResultBean;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号码找回密码 验证码获取 Activity
 */
public class FindNextActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "FindNextActivity";
	private TextView tv_code;// 获取验证码
	private EditText et_code;// 输入验证码文本框
	private EditText et_phone;
	private String phoneNumber;// 传入的手机号码
	private String phoneNumberToNext = null;// 下一步中需要传递的手机号码
	/** 收到短信后的四位验证码 */
	private String phone_authen;

	/**
	 * Filled from the account lookup response and shown masked when the handler gets message 1.
	 */
	private String phone;// 手机号码，由服务器返回
	private String code;// 验证码
	private String userID;// 用户ID
	/**
	 * Built once in initVariable and reused for every request. countDown starts it,
	 * getPhoneCodeNew cancels it before each new request, and onDestroy cancels it for good.
	 */
	private CountDownTimer mTimer;

	/**
	 * 倒计时
	 */
	private void initVariable() {
		// 第一个参数表示总时间，第二个参数表示间隔时间
		mTimer = new CountDownTimer(60 * 1000, 1000) {

			// Shows whole seconds left by integer division; for example, 45500 ms remaining shows
			// 45.
			@Override
			public void onTick(final long millisUntilFinished) {
				// 显示剩余秒数
				tv_code.setText(millisUntilFinished / 1000 + "");
			}

			@Override
			public void onFinish() {
				// Runs after the full 60 s and re-enables the button that countDown disabled, so
				// another code can be requested.
				tv_code.setEnabled(true);
				tv_code.setText("重新获取");
			}
		};
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. The timer must exist before any click can reach countDown, and
		// setView must bind et_phone before initData writes to it.
		initVariable();
		setView();
		initData();
	};

	/**
	 * 获取电话号码
	 */
	public void initData() {
		phoneNumber = getIntent().getStringExtra("phone");
		System.out.println("PH:" + phoneNumber);
		userID = getIntent().getStringExtra("id");

		// Keeps characters 0-2 and 7-10 and masks the rest; for example, 12345678901 becomes
		// 123****8901. The extra must be non-null and at least 11 characters long, or substring
		// throws.
		et_phone.setText(phoneNumber.substring(0, 3) + "****"
				+ phoneNumber.substring(7, 11));

	}

	public void setView() {
		setContentView(R.layout.activity_find_next);
		final AQuery aq = new AQuery(this);

		aq.id(R.id.tv_right).text("下一步");
		aq.id(R.id.tv_title_text).text("输入验证码");

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setOnClickListener(this);

		tv_code = (TextView) findViewById(R.id.tv_get_code);
		tv_code.setOnClickListener(this);

		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// 下一步：验证验证码
		case R.id.ll_right:
			toNextPage();
			break;

		case R.id.tv_get_code:
			// 根据手机号码获取验证码
			getPhoneCodeNew();
			break;

		default:
			break;
		}

	}

	/**
	 * 根据账号获取手机号码
	 */
	private void getPhoneNumber() {
		ProgressBarDialog.start(this);
		final RequestParams params = new RequestParams();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_phone_by_account");

		map.put("device_type", device_type);
		map.put("user_account", phoneNumber);

		final String Data = gson.toJson(map);
		LogUtil.v(TAG, "-----------------" + Data);

		params.addBodyParameter("Data", Data);

		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(final HttpException exception,
							final String msg) {

						LogUtil.i(TAG, "onFailure--- " + msg);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
					}

					@Override
					public void onSuccess(final ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- " + info.result);

						if (info == null
								|| (!(info.statusCode == 200) && !info.resultFormCache)) {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
						} else {
							if (TextUtils.isEmpty(info.result)) {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							} else {
								try {
									try {
										LogUtil.v(TAG, "-----------------"
												+ info.result);
										final JSONObject jsonObject = new JSONObject(
												info.result);
										if (jsonObject.getBoolean("status")) {
											if (jsonObject.getInt("stacode") == 1000) {
												final ResultBean resultBean = JacksonUtil
														.json2Obj(
																jsonObject
																		.getString("data"),
																ResultBean.class);

												phone = resultBean.phone;
												phoneNumberToNext = resultBean.phone;
												handler.sendEmptyMessage(1);
											}
										} else {
											if (jsonObject.getInt("stacode") == 9005) {

												UIHelper.toastMessage(
														getActivity(),
														"该用户名/手机号码已经被注册");
											}
										}

										ProgressBarDialog.stop();
									} catch (final JSONException e) {
										e.printStackTrace();
									} catch (final Exception e) {
										e.printStackTrace();
									}
								} catch (final Throwable r) {
								} finally {
									ProgressBarDialog.stop();
								}
							}
						}
					}

				});
	}

	/**
	 * Posts a code request for phoneNumber with type 2. On a success response it stores the
	 * returned code in phone_authen and starts the countdown. Any other outcome leaves
	 * phone_authen as it was.
	 */
	private void getPhoneCodeNew() {
		if (mTimer != null) {
			// Stops a running countdown so a successful response restarts it from the full 60
			// seconds.
			mTimer.cancel();
		}

		// The progress dialog is stopped on every exit path: in onFailure, in each bad-response
		// branch and in the finally block.
		ProgressBarDialog.start(this);
		final RequestParams params = new RequestParams();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_phone_authen");

		map.put("device_type", device_type);
		map.put("phone", phoneNumber);
		map.put("type", "2");

		// gson turns the whole map into one JSON string, which travels in the single Data body
		// field.
		final String Data = gson.toJson(map);

		LogUtil.v(TAG, "-----------------" + Data);

		params.addBodyParameter("Data", Data);

		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(final HttpException exception,
							final String msg) {
						LogUtil.i(TAG, "onFailure--- " + msg);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();

					}

					@Override
					public void onSuccess(final ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- " + info.result);
						// A response counts as usable when it has status 200 or came from the
						// cache. Otherwise a connection error is shown.
						if (info == null
								|| (!(info.statusCode == 200) && !info.resultFormCache)) {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
						} else {
							if (TextUtils.isEmpty(info.result)) {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							} else {
								try {
									try {
										final JSONObject jsonObject = new JSONObject(
												info.result);
										// Only status true with stacode 1000 yields a code. Status
										// true with any other stacode shows nothing, and status
										// false shows a message only for stacode 9005.
										if (jsonObject.getBoolean("status")) {
											if (jsonObject.getInt("stacode") == 1000) {
												final ResultBean resultBean = JacksonUtil
														.json2Obj(
																jsonObject
																		.getString("data"),
																ResultBean.class);

												// This is the value toNextPage compares the typed
												// code against.
												phone_authen = resultBean.phone_authen;
												System.out.println("赋值验证码：");
												countDown();
											}
										} else {
											if (jsonObject.getInt("stacode") == 9005) {

												UIHelper.toastMessage(
														getActivity(),
														"您输入的手机号与其它用户重复！");
											}
										}

										ProgressBarDialog.stop();
									} catch (final JSONException e) {
										e.printStackTrace();
										UIHelper.toastMessage(getActivity(),
												R.string.error_connect);
									} catch (final Exception e) {
										e.printStackTrace();
										UIHelper.toastMessage(getActivity(),
												R.string.error_connect);
									}
								} catch (final Throwable r) {
								} finally {
									ProgressBarDialog.stop();
								}
							}
						}

					}
				});
	}

	/**
	 * 根据手机号码获取验证码
	 */
	private void getPhoneCode() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		ProgressBarDialog.start(this);
		final RequestParams params = new RequestParams();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_phone_authen");

		map.put("device_type", device_type);
		map.put("phone", phone);

		final String Data = gson.toJson(map);
		LogUtil.v(TAG, "-----------------" + Data);
		params.addBodyParameter("Data", Data);

		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(final HttpException exception,
							final String msg) {

						LogUtil.i(TAG, "onFailure--- " + msg);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
					}

					@Override
					public void onSuccess(final ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- " + info.result);

						if (info == null
								|| (!(info.statusCode == 200) && !info.resultFormCache)) {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
						} else {
							if (TextUtils.isEmpty(info.result)) {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							} else {
								try {
									try {
										final JSONObject jsonObject = new JSONObject(
												info.result);
										if (jsonObject.getBoolean("status")) {
											if (jsonObject.getInt("stacode") == 1000) {
												final ResultBean resultBean = JacksonUtil
														.json2Obj(
																jsonObject
																		.getString("data"),
																ResultBean.class);
												phone_authen = resultBean.phone_authen;
												handler.sendEmptyMessage(0);
												countDown();

											}

										} else {
											if (jsonObject.getInt("stacode") == 9005) {

												UIHelper.toastMessage(
														getActivity(),
														"您输入的手机号与其它用户重复！");
											}
										}

										ProgressBarDialog.stop();
									} catch (final JSONException e) {
										e.printStackTrace();
									} catch (final Exception e) {
										e.printStackTrace();
									}
								} catch (final Throwable r) {
								} finally {
									ProgressBarDialog.stop();
								}
							}
						}
					}

				});
	}

	/**
	 * 校验手机号码后获取验证码
	 */
	private void checkData() {

		if (phoneNumberToNext == null
				|| TextUtils.isEmpty(phoneNumberToNext)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
		} else if (!CheckUtil.isPhoneNumber(phoneNumberToNext)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_input);
		} else {
			if (HardwareStateCheck.isConect(mAppContext)) {
				getPhoneCodeNew();
			} else {
				UIHelper.toastMessage(mAppContext, R.string.check_connect);
			}
		}
	}

	/**
	 * 提交验证的验证码，验证是否正确
	 */
	private void toNextPage() {
		// The checks run in order: the number is present, a code was typed, then the typed code
		// matches phone_authen ignoring case. For example, a typed aB3d matches a stored AB3D. An
		// empty phone_authen means no code has been received yet, so the check fails.
		code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			UIHelper.toastMessage(mAppContext, R.string.login_phone_empty);
		} else if (TextUtils.isEmpty(code)) {
			UIHelper.toastMessage(mAppContext, R.string.login_code_empty);
		} else if (TextUtils.isEmpty(phone_authen)
				|| !phone_authen.toLowerCase().equals(code.toLowerCase())) {
			UIHelper.toastMessage(mAppContext, R.string.login_code_input);
		} else {
			if (code.toLowerCase().equals(phone_authen.toLowerCase())) {
				// Passes the account and user id to UpdatePasswordActivity and finishes this
				// screen so Back does not return to it.
				final Intent intent = new Intent(mAppContext,
						UpdatePasswordActivity.class);
				intent.putExtra("user_account", phoneNumber);
				intent.putExtra("id", userID);
				startActivity(intent);
				finish();
			} else {
				UIHelper.toastMessage(mAppContext, "输入验证码错误，请重新输入！");
			}
		}
	}

	/**
	 * 倒计时，调用
	 */
	private void countDown() {
		// start restarts the timer from the full 60 s. Disabling the button blocks new requests
		// until onFinish enables it again.
		mTimer.start();
		tv_code.setEnabled(false);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, the main thread, and its messages may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			// Message 0 copies the received code into the input box, but only when the code is
			// exactly four characters long.
			case 0:
				if (!TextUtils.isEmpty(phone_authen)
						&& phone_authen.length() == 4) {

					et_code.setText(phone_authen);
				}

				break;
			case 1:
				// Message 1 masks phone the same way initData masks the intent number, so phone
				// also needs at least 11 characters.
				et_phone.setText(phone.substring(0, 3) + "****"
						+ phone.substring(7, 11));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so onTick and onFinish do not update the views of a destroyed
		// activity. mTimer is non-null here because onCreate built it.
		mTimer.cancel();
	}
}
