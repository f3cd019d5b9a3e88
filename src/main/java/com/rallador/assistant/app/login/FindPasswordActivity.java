/*
 * Runs the first step of password recovery. It fetches an image captcha from the server, checks
 * the typed account and captcha on the device, then asks the server for the account's phone and id
 * and opens FindNextActivity with them. getNetCode stores image_code and posts the parsed bean to
 * handler, which loads image_url into iv_get_code. toNextPage needs a fetched image_code before it
 * lets getUserMsg run. getPhoneNumber is a second lookup that forwards only the account name.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.rallador.assistant.R;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.ResultBean;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{

public static final String TAG = "FindPasswordActivity";

	private EditText et_account;
	private EditText et_code;
	private ImageView iv_get_code;
	/**
	 * Stays null until a captcha request succeeds, and a new fetch replaces it. While it is empty,
	 * toNextPage refuses to advance.
	 */
	private String image_code;//验证码图片的code串
	private BitmapDisplayConfig mBitmapDisplayConfig;
	
	/**
	 * Set by toNextPage from the trimmed inputs, so getUserMsg and getPhoneNumber read the values
	 * that were validated.
	 */
	private String user_account;
	private String code;
	/**
	 * Filled from the get_password response just before they are passed to FindNextActivity.
	 */
	private String id;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before setView, because setView may start the captcha request whose
		// image load reads mBitmapDisplayConfig.
		initData();
		setView();
	}
	
	public void initData(){
		mBitmapDisplayConfig = new BitmapDisplayConfig();
	    mBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_launcher));// 设置图片下载期间显示的图片
	    mBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.ic_launcher));// 设置图片下载失败的时候显示的图片
	}
	
	@SuppressWarnings("deprecation")
	public void setView(){
		setContentView(R.layout.activity_find_password);
		
		AQuery aq=new AQuery(this);
		aq.id(R.id.tv_right).text("下一步");
		
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title_text);
		tv_title.setText("找回密码");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		et_account=(EditText) findViewById(R.id.et_account);
		et_code=(EditText) findViewById(R.id.et_code);
		
		iv_get_code=(ImageView) findViewById(R.id.iv_get_code);
		iv_get_code.setOnClickListener(this);
		// The first captcha is requested only when a connection is present. Otherwise a toast
		// appears, and tapping the image retries.
		if (HardwareStateCheck.isConect(mAppContext)) {
        	getNetCode();
        } else {
        	UIHelper.toastMessage(mAppContext, R.string.check_connect);
        }
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap requests a new captcha, which replaces image_code, so an older typed code stops
		// matching.
		case R.id.iv_get_code:
			if (HardwareStateCheck.isConect(mAppContext)) {
	        	getNetCode();
	        } else {
	        	UIHelper.toastMessage(mAppContext, R.string.check_connect);
	        }
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_right:
			// 下一步
			toNextPage();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 获取网络验证码
	 */
	private void getNetCode() {
		ProgressBarDialog.start(this);
		
		RequestParams params = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_image_authen");
		map.put("device_type", device_type);
		String Data = gson.toJson(map);
		LogUtil.v(TAG, "register-------" + Data);
		params.addBodyParameter("Data", Data);

		// 发送请求
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {
					// 请求成功时的回调
					@Override
					public void onSuccess(ResponseInfo<String> info) {
				        LogUtil.i(TAG, "onSuccess--- " + info.result);
						// A non-200 status counts as an error unless the response was served from
						// cache, in which case its body is still parsed.
						if (info == null || (info.statusCode != 200 && !info.resultFormCache)) { // 请求错误
							// 吐司请求错误信息
							UIHelper.toastMessage(getActivity(),  R.string.error_connect);
							ProgressBarDialog.stop();
						} else {
							if (!TextUtils.isEmpty(info.result)) {
								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									// Success needs both status true and stacode 1000. Stacode
									// 9019 gets a specific toast. Any other combination shows
									// nothing, but the dialog is still stopped below.
									if (jsonObject.getBoolean("status") == true
											&& jsonObject.getInt("stacode") == 1000) {
										// 处理数据
										ResultBean result = JacksonUtil.json2Obj(
												jsonObject.getString("data"),
												ResultBean.class);
										// image_code is saved here, before the image is drawn, so
										// the typed code can be checked even if the picture fails
										// to load.
										image_code=result.image_code;
										// msg.what is set but handleMessage never reads it; only
										// obj is used.
										Message msg = Message.obtain();
										msg.what = 0;
										msg.obj = result;
										handler.sendMessage(msg);
									} else if (jsonObject.getBoolean("status") == false
											&& jsonObject.getInt("stacode") == 9019) {
										UIHelper.toastMessage(getActivity(),  "获取图片验证码失败");
										ProgressBarDialog.stop();
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									UIHelper.toastMessage(getActivity(),  "获取图片验证码失败");
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),  "获取图片验证码失败");
								}
								
								// Reached after every parsed outcome, including ones that already
								// stopped the dialog, so stop may run twice.
								ProgressBarDialog.stop();
							} else {
								UIHelper.toastMessage(getActivity(),  R.string.error_connect);
								ProgressBarDialog.stop();
							}
						}
					}

					// 请求失败时的回调
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtil.i(TAG, "onFailure--- " + arg1);
						UIHelper.toastMessage(getActivity(), R.string.error_connect);
						ProgressBarDialog.stop();
					}
				});
		
	}
	
	/**
	 * 处理成功后的数据显示
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultBean result = (ResultBean) msg.obj;
			showNetImageCode(result.image_url);
		}
	};
	
	private void showNetImageCode(String url){
		// The bitmap library loads into this temporary view. The result reaches iv_get_code only
		// through the callbacks, and a null bitmap leaves the old image in place.
		ImageView img = new ImageView(getActivity());
		mAppContext.mBitmapUtils.display(img, url, mBitmapDisplayConfig, new BitmapLoadCallBack<View>(){

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				if(bitmap!=null){
					iv_get_code.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				// On failure the captcha area falls back to the login_authen_bg drawable, while
				// image_code keeps the value from the response.
				iv_get_code.setImageDrawable(getResources().getDrawable(R.drawable.login_authen_bg));
			}
			
		});	
	}
	
	/**
	 * 下一步
	 */
	private void toNextPage(){
		user_account=et_account.getText().toString().trim();
		code=et_code.getText().toString().trim();
		// Checks run in order, and the first failure shows its toast and stops. The captcha
		// comparison ignores case: image_code "aB3x" and typed "AB3X" both lower to "ab3x", so
		// getUserMsg runs.
		if (TextUtils.isEmpty(user_account)) {
			UIHelper.toastMessage(mAppContext, R.string.login_name_empty);
		} else if (!CheckUtil.checkName(user_account)) {// 检验账号是否合法
			UIHelper.toastMessage(mAppContext,R.string.login_name_input);
		} else if (TextUtils.isEmpty(code)) {
			UIHelper.toastMessage(mAppContext, R.string.login_code_empty);
		} else if (TextUtils.isEmpty(image_code)) {
			UIHelper.toastMessage(mAppContext,  "获取到的网络验证码为空");
		} else if (!image_code.toLowerCase().equals(code.toLowerCase())) {// 验证码
			UIHelper.toastMessage(mAppContext, R.string.login_code_input);
		}else{
			getUserMsg();
		}
	}
	
	/**
	 * 获取该用户手机号---post
	 */
	private void getUserMsg(){
		// The dialog opened here is closed by each callback path below.
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();
		// The account goes as query parameters on a POST to the get_password path. getNetCode
		// instead sends a JSON "Data" body to SERVER_URL.
		params.addQueryStringParameter("account", user_account);
		params.addQueryStringParameter("device_type",
				"android");

		// 发送请求
		mAppContext.mHttpUtils.send(
				HttpRequest.HttpMethod.POST,
				ConstantsNetwork
						.getURL("api/user/get_password"),
				params, new RequestCallBack<String>() {
					// 请求成功时的回调
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- " + info.result);
						// The dialog is stopped before parsing, so the toasts below show without
						// it.
						ProgressBarDialog.stop();
						JSONObject jsonOBJ;
						try {
							jsonOBJ = new JSONObject(info.result);
							// stacode is read with getString, which in org.json also returns a
							// numeric 1000 as "1000". Any other code is reported as a wrong phone
							// or user name.
							if ("1000".equals(jsonOBJ.getString("stacode"))) {
								// data is read as text and parsed again, which works whether the
								// server sends a nested object or a JSON-encoded string.
								JSONObject data=new JSONObject(jsonOBJ.getString("data"));
								phone=data.getString("phone");
								id=data.getString("id");
								Intent intent = new Intent(mAppContext,
										FindNextActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("phone", phone);
								startActivity(intent);
								// This screen is finished after FindNextActivity starts, so Back
								// from the next step does not return to it.
								finish();
							} else {
								UIHelper.toastMessage(FindPasswordActivity.this,
										"手机或用户名错误，请检查！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.toastMessage(FindPasswordActivity.this,
									R.string.error_connect);
						}

					}

					// 请求失败时的回调
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtil.i(TAG, "onFailure--- " + arg1);
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
					}
				});
	}
	
	/**
	 * 获取该用户手机号
	 */
	private void getPhoneNumber() {
		// Sends get_phone_by_account with the account in a JSON "Data" body to SERVER_URL, the
		// same way getNetCode sends its request.
		ProgressBarDialog.start(this);
		
		RequestParams params = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_phone_by_account");
		map.put("device_type", device_type);
		map.put("user_account",user_account);
		String Data = gson.toJson(map);
		LogUtil.v(TAG, "-----------------" + Data);
		params.addBodyParameter("Data", Data);

		// 发送请求
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {
					// 请求成功时的回调
					@Override
					public void onSuccess(ResponseInfo<String> info) {
				        LogUtil.i(TAG, "onSuccess--- " + info.result);
						if (info == null || (info.statusCode != 200 && !info.resultFormCache)) { // 请求错误
							// 吐司请求错误信息
							UIHelper.toastMessage(getActivity(),  R.string.error_connect);
							ProgressBarDialog.stop();
						} else {
							if (!TextUtils.isEmpty(info.result)) {
								try {
									LogUtil.v(TAG, "-----------------" + info.result);
									JSONObject jsonObject = new JSONObject(
											info.result);
									// Codes 1000 and 9005 both open FindNextActivity with only
									// user_account. Code 9051 reports that the account does not
									// exist, and other codes do nothing visible.
									if (jsonObject.getBoolean("status") == true
											&& jsonObject.getInt("stacode") == 1000) {
										// 处理数据
										ResultBean result = JacksonUtil.json2Obj(
												jsonObject.getString("data"),
												ResultBean.class);
										
										Intent intent = new Intent(mAppContext,
												FindNextActivity.class);
										intent.putExtra("user_account", user_account);
										startActivity(intent);
										finish();
									} else if (jsonObject.getBoolean("status") == false
											&& jsonObject.getInt("stacode") == 9051) {
										UIHelper.toastMessage(getActivity(),  "用户名或手机号不存在");
									}else if (jsonObject.getBoolean("status") == false
											&& jsonObject.getInt("stacode") == 9005) {
										Intent intent = new Intent(mAppContext,
												FindNextActivity.class);
										intent.putExtra("user_account", user_account);
										startActivity(intent);
										finish();
									}
									// The dialog is stopped here and again after the try block.
									// Parse exceptions in this method are only printed, with no
									// toast.
									ProgressBarDialog.stop();
								} catch (JSONException e1) {
									e1.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								ProgressBarDialog.stop();
							} else {
								UIHelper.toastMessage(getActivity(),  R.string.error_connect);
								ProgressBarDialog.stop();
							}
						}
					}

					// 请求失败时的回调
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtil.i(TAG, "onFailure--- " + arg1);
						UIHelper.toastMessage(getActivity(), R.string.error_connect);
						ProgressBarDialog.stop();
					}
				});
		
	}
	
}
