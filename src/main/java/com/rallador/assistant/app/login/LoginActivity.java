/*
 * Handles sign-in by account and password, or through WeChat, Sina Weibo or QZone via ShareSDK.
 * For password sign-in, checkData validates the fields and connectivity, then login() posts a JSON
 * "Data" form field to the server. On success the returned id, account and token are saved, cached
 * test tables are dropped, and message 0 deletes the cached avatar file and closes the screen. For
 * third-party sign-in, authorize() asks the platform for the user's profile and onComplete copies
 * it into userThreeLogin. register() then posts that profile and, on success, saves the user the
 * same way and opens MainActivity. Platform errors and cancels reach handleMessage through
 * UIHandler as toasts.
 */
package com.rallador.assistant.app.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.androidquery.AQuery;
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
import com.rallador.assistant.app.bean.UserThreeLogin;
import com.rallador.assistant.app.personal.PersonalCenterFragment;
import com.rallador.assistant.app.util.CheckUtil;
import com.rallador.assistant.app.util.DbHelper;
import com.rallador.assistant.app.util.FileUtils;
import com.rallador.assistant.app.util.HardwareStateCheck;
import com.rallador.assistant.app.util.ImageUtil;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.LogUtil;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.SharedPreferanceUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, its own ShareSDK callback target and the Handler.Callback that
 * UIHandler delivers the MSG_* codes to.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {
	public static final String TAG = "LoginActivity";

	private EditText et_account;
	private EditText et_password;
	private Button bt_login;
	private TextView tvFind,tv_message_login;
	private RelativeLayout rl_forget, rl_register;
	/**
	 * Filled from the saved user in initData, then overwritten with the trimmed input by checkData
	 * before login() sends both values.
	 */
	private String user_account,password;
	/**
	 * Receives id and account from the server reply before being saved to preferences; handler
	 * case 0 reads its account to find the avatar file.
	 */
	private User user;
	private User mUser;

	private BitmapDisplayConfig mBitmapDisplayConfig;
	private ImageView iv_photo, iv_qq, iv_wechat, iv_weibo;

	/**
	 * MSG_USERID_FOUND means different things to the two handlers: the handler field shows a
	 * photo, while handleMessage shows a toast.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_NOT_WECHAT = 6;

	/**
	 * Case 0 is sent by login() after a successful reply; MSG_USERID_FOUND is sent by
	 * loadUserInfoFromNet with a User as msg.obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 删除本地缓存的头像后关闭登录页
				File temp=new File(PersonalCenterFragment.FILE_SAVEPATH+user.getUser_account()+".png");
				if(temp.exists()&&temp.isFile()) {
					temp.delete();
				}
				finish();
			break;
			case MSG_USERID_FOUND:
				// This local hides the field for the rest of the switch; it holds the profile
				// parsed from get_user_info.
				User user = (User) msg.obj;
				showUserPhoto(user.getAvatar());
				break;
			}
		};
	};
	private int user_id;
	private UserThreeLogin userThreeLogin;
	Bitmap bmp;
	/**
	 * Looks up a locally stored picture named after the typed account and shows it as the avatar.
	 */
	TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The check is on the saved account field, not on the new text, so nothing loads here
			// until an account has been stored.
			if (!TextUtils.isEmpty(user_account)) {
				showUserPhoto(getImagePath(FileUtils.getPicPath(mAppContext),s.toString()+".png"));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only lengths 4 to 12 inclusive load a picture; "abc" is skipped, while "abcd" loads
			// the pic directory plus "abcd.png".
			if (s.toString().length()>=4&&s.toString().length()<=12) {
				showUserPhoto(getImagePath(FileUtils.getPicPath(mAppContext),s.toString()+".png"));
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化SDK
		ShareSDK.initSDK(this);
		// 配置加载超时和连接超时
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);

		// initData builds mBitmapDisplayConfig and setView binds iv_photo; showUserPhoto needs
		// both, so it works only after this pair has run.
		initData();
		setView();

	}

	@Override
	protected void onDestroy() {
		// 释放ShareSDK
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Uses the launcher icon both while an avatar loads and when loading fails.
	 */
	public void initData() {
		mBitmapDisplayConfig=new BitmapDisplayConfig();
		mBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		mBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		user = new User();
		userThreeLogin = new UserThreeLogin();
		SharedPreferanceUtils sUtils=new SharedPreferanceUtils(mAppContext);
		// Seeds user_account with the last saved account, which the text watcher tests.
		user_account=sUtils.getUser(mAppContext).getUser_account();

	}

	/**
	 * Binds the title bar and every clickable view to onClick.
	 */
	public void setView() {
		setContentView(R.layout.activity_login);
		AQuery aq = new AQuery(this);
		aq.id(R.id.tv_right).text("注册");
		aq.id(R.id.tv_title_text).text("登录");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setOnClickListener(this);
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		tvFind = (TextView) findViewById(R.id.tv_find_pwd);
		tv_message_login=(TextView) findViewById(R.id.tv_message_login);
		bt_login.setOnClickListener(this);
		tv_message_login.setOnClickListener(this);
		tvFind.setOnClickListener(this);

		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		iv_weibo.setOnClickListener(this);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
		iv_wechat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			checkData();
			break;
		case R.id.tv_find_pwd:
			Intent intent=new Intent(mAppContext,ResetPasswordNextActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_message_login:
			intent=new Intent(mAppContext,LoginSmsActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_wechat:
			authorize(new Wechat(this));
			break;
		case R.id.iv_weibo:
			authorize(new SinaWeibo(this));
			break;
		case R.id.iv_qq:
			authorize(new QZone(this));
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_right:// 注册
			intent = new Intent(mAppContext, RegisterActivity.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * Opens the progress dialog; each reply path below stops it again (failure, bad status, empty
	 * body, or the finally block).
	 */
	private void login() {
		ProgressBarDialog.start(this);
		RequestParams params = new RequestParams();

		Map<String, String> map = new HashMap<String, String>();
		map.put("function", "user_login");
		map.put("phone", user_account);
		map.put("device_type", device_type);
		map.put("password", password);
		// The whole request is one form field, e.g.
		// Data={"function":"user_login","phone":...,"password":...}.
		String Data = gson.toJson(map);
		params.addBodyParameter("Data", Data);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						LogUtil.i(TAG, "onFailure--- " + msg);
						ProgressBarDialog.stop();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtil.i(TAG, "onSuccess--- "
								+ (info == null ? null : info.statusCode));
						// A null reply or any non-200 status counts as a connection error, unless
						// the result came from the HTTP cache.
						if (info == null
								|| (info.statusCode != 200 && !info
										.resultFormCache)) {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
							return;
						} else {
							if (!TextUtils.isEmpty(info.result)) {
								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									// Only status true with stacode 1000 is a success. 9007 means
									// wrong credentials and 9037 shows the server's own message.
									// Any other code shows nothing, but the finally block still
									// closes the dialog.
									if (jsonObject.getBoolean("status")
											&& jsonObject.getInt("stacode") == 1000) {
										ResultBean resultBean = JacksonUtil
												.json2Obj(
														jsonObject
																.getString("data"),
														ResultBean.class);
										LogUtil.v(TAG, "userid-----"
												+ resultBean.user_id);
										user.setId(resultBean.user_id); // 用户编号
										AppConfig.setToken(LoginActivity.this,
												resultBean.login_token);
										user.setUser_account(resultBean.user_account);
										SharedPreferanceUtils sUtils = new SharedPreferanceUtils(
												mAppContext);
										// The saved user carries only the id and account set just
										// above; the login token is stored separately through
										// AppConfig.
										sUtils.setUser(mAppContext, user);
										// 登录成功清空原来的答题记录
										AppContext.getAppContext()
												.mDbUtils
												.dropTable(TestProgress.class);
										AppContext.getAppContext()
												.mDbUtils
												.dropTable(
														TestQuestionBean.class);
										UIHelper.toastMessage(mAppContext,
												R.string.login_success);
										// Sends message 0, which deletes the cached avatar file
										// and finishes the activity. Because the message is
										// queued, the PushManager initialize below still runs
										// first.
										handler.sendEmptyMessage(0);
										PushManager.getInstance().initialize(LoginActivity.this.getApplicationContext());
									} else if (!jsonObject
											.getBoolean("status")
											&& jsonObject.getInt("stacode") == 9007) {
										UIHelper.toastMessage(mAppContext,
												"用户名或密码填写错误");
									} else if (!jsonObject
											.getBoolean("status")
											&& jsonObject.getInt("stacode") == 9037) {
										UIHelper.toastMessage(mAppContext,
												jsonObject.getString("message"));
									}
								} catch (JSONException e) {
									// A missing key, a JSON parse error, or a failure in json2Obj
									// or the table drops all end up as a connection-error toast.
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),
											R.string.error_connect);
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.toastMessage(getActivity(),
											R.string.error_connect);
								} finally {
									ProgressBarDialog.stop();
								}
							} else {
								// 错误

								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							}
						}
					}
				});
	}

	/**
	 * Checks run in order and stop at the first failure with its own toast. login() runs only when
	 * every check passes and the device reports a connection.
	 */
	private void checkData() {
		user_account = et_account.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(user_account)) {
			UIHelper.toastMessage(mAppContext, R.string.login_name_empty);
		} else if (!CheckUtil.checkName(user_account)) {
			UIHelper.toastMessage(mAppContext, R.string.login_name_input);
		} else if (TextUtils.isEmpty(password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_empty);
		} else if (!CheckUtil.isRightPassword(password)) {
			UIHelper.toastMessage(mAppContext, R.string.login_password_input);
		} else {
			if (HardwareStateCheck.isConect(mAppContext)) {
				login();
			} else {
				UIHelper.toastMessage(mAppContext, R.string.check_connect);
			}
		}
	}

	/**
	 * The progress dialog started here is stopped by onCancel, onError or register().
	 */
	private void authorize(Platform plat) {
		ProgressBarDialog.start(this);
		if (plat != null) {
			plat.setPlatformActionListener(this);
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			// Clears any stored authorization so each tap authorizes again. showUser(null) then
			// fetches the signed-in user's own profile, reported back through onComplete, onError
			// or onCancel.
			plat.removeAccount();
			// 获取用户资料
			plat.showUser(null);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ProgressBarDialog.stop();
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/** 三方登录成功后，对用户信息进行注册 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The dialog stays open here; register() closes it once the server answers.
		userThreeLogin.setUserID(platform.getDb().getUserId());
		userThreeLogin.setNickname(platform.getDb().getUserName());
		userThreeLogin.setAvatar_url(platform.getDb().getUserIcon());
		// Maps ShareSDK platform names to the server's open_type values: QZone becomes QQ,
		// SinaWeibo becomes weibo and Wechat becomes weixin. Any other name leaves the previous
		// platform value in userThreeLogin.
		if (platform.getName().equals("QZone")) {
			userThreeLogin.setPlatform("QQ");
		} else if (platform.getName().equals("SinaWeibo")) {
			userThreeLogin.setPlatform("weibo");
		} else if (platform.getName().equals("Wechat")) {
			userThreeLogin.setPlatform("weixin");
		}
		register();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ProgressBarDialog.stop();
		ShareSDK.logDemoEvent(4, platform);
		// A missing WeChat client is reported whatever the action; other errors are toasted only
		// for the user-info action.
		if (t instanceof WechatClientNotExistException) {
			UIHandler.sendEmptyMessage(MSG_NOT_WECHAT, this);
		} else if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			ProgressBarDialog.stop();
			// 取消授权
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_NOT_WECHAT: {
			// 没有安装微信
			Toast.makeText(this, R.string.auth_no_wechat, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		return false;
	}

	/**
	 * Prefers the user stored in the local database and fetches from the server only when none is
	 * stored. A database error is only printed.
	 */
	private void getUserInfo() {
		try {
			mUser = DbHelper.getUserInfo(mAppContext.mDbUtils);
			if (mUser == null) {
				// 网络加载
				loadUserInfoFromNet();
			} else {
				// 加载服务器头像
				showUserPhoto(mUser.getAvatar());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从网络加载信息
	 */
	private void loadUserInfoFromNet() {

		RequestParams params = new RequestParams();

		Map<String, String> map = new HashMap<String, String>();
		map.put("function", "get_user_info");
		map.put("device_type", device_type);
		// Sends user_id as a decimal string, e.g. 0 becomes "0".
		map.put("user_id", user_id + "");
		String Data = gson.toJson(map);
		params.addBodyParameter("Data", Data);
		// A zero cache expiry is set before sending so this request is not answered from the HTTP
		// cache.
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0L);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtil.v(TAG, "onFailure msg " + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (info == null
								|| (info.statusCode != 200 && !info
										.resultFormCache)) {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							return;
						} else {
							if (info.result == null) {
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
							} else {
								LogUtil.v(TAG, "getuserinfo success "
										+ info.result);
								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									// Only a success reply leads anywhere; it posts the parsed
									// user to the handler, which loads that user's avatar. Every
									// other outcome is logged or toasted, and no dialog is
									// involved.
									if (jsonObject.getBoolean("status")
											&& jsonObject.getInt("stacode") == 1000) {
										User user = User.json2Obj(jsonObject
												.getString("data"));
										Message msg = Message.obtain();
										msg.what = MSG_USERID_FOUND;
										msg.obj = user;
										handler.sendMessage(msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * imageUrl may be a server URL or a local file path from getImagePath.
	 */
	private void showUserPhoto(final String imageUrl) {
		mAppContext.mBitmapUtils.display(iv_photo, imageUrl,mBitmapDisplayConfig, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						if (bitmap != null) {
							// Rounds a loaded avatar's corners with radius 20.
							iv_photo.setImageBitmap(ImageUtil
									.toRoundCorner(bitmap, 20));
						}
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable failedDrawable) {
						// On failure this callback sets login_photo itself, in place of the
						// config's failure drawable.
						iv_photo.setImageDrawable(getResources().getDrawable(
								R.drawable.login_photo));
					}

				});
	}
	/**
	 * Creates the directory if it is missing, then joins by plain concatenation. fileDir must end
	 * with a separator: "dir/" plus "abcd.png" gives "dir/abcd.png", but "dir" would give
	 * "dirabcd.png".
	 */
	public String getImagePath(String fileDir, String fileName) {
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return fileDir + fileName;
	}

	/**
	 * Sends the platform's open_id, open_type, nickname and avatar URL collected in onComplete.
	 */
	private void register() {
		RequestParams params = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("function", "user_register");
		map.put("device_type", device_type);
		map.put("open_id", userThreeLogin.getUserID());
		map.put("open_type", userThreeLogin.getPlatform());
		map.put("open_user_name", userThreeLogin.getNickname());
		map.put("avatar_url", userThreeLogin.getAvatar_url());
		String Data = gson.toJson(map);
		params.addBodyParameter("Data", Data);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.SERVER_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						UIHelper.toastMessage(getActivity(),
								R.string.error_connect);
						ProgressBarDialog.stop();
						System.out.println("三方登陆注册失败：" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						System.out.println("三方登陆注册返回数据："
								+ (info == null ? null : info.statusCode));
						if (info == null
								|| (info.statusCode != 200 && !info
										.resultFormCache)) {
							UIHelper.toastMessage(getActivity(),
									R.string.error_connect);
							ProgressBarDialog.stop();
							return;
						} else {
							if (!TextUtils.isEmpty(info.result)) {

								try {
									JSONObject jsonObject = new JSONObject(
											info.result);
									if (jsonObject.getBoolean("status")
											&& jsonObject.getInt("stacode") == 1000) {
										new TypeToken<List<ResultBean>>() {
										}.getType();
										ResultBean resultBean = JacksonUtil.json2Obj(
												jsonObject.getString("data"),
												ResultBean.class);

										// Saves the user and token just as login() does, but then
										// opens MainActivity directly instead of going through
										// handler message 0, so no avatar file is deleted.
										user.setId(resultBean.user_id); // 用户编号
										AppConfig.setToken(LoginActivity.this, resultBean.login_token);
										user.setUser_account(resultBean.user_account);
										SharedPreferanceUtils sUtils = new SharedPreferanceUtils(
												mAppContext);
										sUtils.setUser(mAppContext, user);
										UIHelper.toastMessage(getActivity(),
												R.string.login_success);
										// 登录成功清空原来的答题记录
										AppContext.getAppContext()
												.mDbUtils
												.dropTable(TestProgress.class);
										AppContext.getAppContext()
												.mDbUtils
												.dropTable(
														TestQuestionBean.class);
										Intent intent = new Intent(
												mAppContext,
												MainActivity.class);
										startActivity(intent);
										finish();

									} else if (!jsonObject
											.getBoolean("status")
											&& jsonObject.getInt("stacode") == 9020) {
										UIHelper.toastMessage(getActivity(),
												"该用户名已经被注册，请重新输入！");
									} else if (!jsonObject
											.getBoolean("status")
											&& jsonObject.getInt("stacode") == 9005) {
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
								} finally {
									ProgressBarDialog.stop();
								}
							} else {
								// 错误
								UIHelper.toastMessage(getActivity(),
										R.string.error_connect);
								ProgressBarDialog.stop();
							}
						}
					}
				});
	}
}
