/*
 * Shows and changes whether the logged-in user has a Sina Weibo and a QQ (QZone) account bound,
 * keeping one 0/1 flag per platform. On start it fetches the bound list from the server; each
 * bound entry sets its flag and posts message 1 to the handler, which redraws that row. Once the
 * fetch has succeeded, a click on an unbound row runs ShareSDK authorization, whose onComplete
 * sends the bind request, and a click on a bound row sends the unbind request. Request callbacks
 * update the flags and post message 1 or 0; the tags "weibo" and "QQ" tie flags, requests and rows
 * together.
 */
package com.rallador.assistant.app.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.activity.base.BaseActivity;
import com.rallador.assistant.app.bean.UserThreeLogin;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定与解绑
 * @ClassName: AccountBindActivity 
 */
public class AccountBindActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
	/** 新浪图标*/
	private ImageView img_bind_sina_logo;
	/** 新浪状态*/
	private TextView tv_bind_sina_add;
	/** 叉*/
	private ImageView img_bind_sina_add;
	/** QQ图标*/
	private ImageView img_bind_QQ_logo;
	/** QQ状态*/
	private TextView tv_bind_QQ_add;
	/** 叉*/
	private ImageView img_bind_QQ_add;
    
    /** 微博账号*/
    private UserThreeLogin userThreeWeibo;
    /** QQ账号*/
    private UserThreeLogin userThreeQQ;
    /** QQ微博登录帐号*/
    private UserThreeLogin userThreeLogin;	
	/** 是否绑定（0：未绑定，1：绑定成功）*/
	private int isBind_Weibo,isBind_QQ;
    /** 是否获取绑定状态成功（0：失败，1：成功）*/
    private int is_getbind_success;

    
	// 创建Handler,处理消息传递
	Handler handler = new Handler() {
		// Message codes: 0 draws a row as unbound (text 绑定, cross icon shown), 1 draws it as bound
		// (text 取消绑定, cross icon hidden), and 2 and 3 close the progress dialog and toast the auth
		// error or auth cancel. For 0 and 1, msg.obj must be exactly "weibo" or "QQ"; any other
		// value leaves both rows unchanged.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if ("weibo".equals(msg.obj)) {
					tv_bind_sina_add.setText("绑定");
					tv_bind_sina_add.setTextColor(getResources().getColor(R.color.black));
					img_bind_sina_add.setVisibility(View.VISIBLE);
					img_bind_sina_logo.setBackgroundResource(R.drawable.img_bind_sina_no);

				} else if ("QQ".equals(msg.obj)) {
					tv_bind_QQ_add.setText("绑定");
					tv_bind_QQ_add.setTextColor(getResources().getColor(R.color.black));
					img_bind_QQ_add.setVisibility(View.VISIBLE);
					img_bind_QQ_logo.setBackgroundResource(R.drawable.img_bind_qq_no);
					
				}
				break;
			case 1:
				if ("weibo".equals(msg.obj)) {
					tv_bind_sina_add.setText("取消绑定");
					tv_bind_sina_add.setTextColor(getResources().getColor(R.color.gray_5));
					img_bind_sina_add.setVisibility(View.INVISIBLE);
					img_bind_sina_logo.setBackgroundResource(R.drawable.img_bind_sina);

				} else if ("QQ".equals(msg.obj)) {
					tv_bind_QQ_add.setText("取消绑定");
					tv_bind_QQ_add.setTextColor(getResources().getColor(R.color.gray_5));
					img_bind_QQ_add.setVisibility(View.INVISIBLE);
					img_bind_QQ_logo.setBackgroundResource(R.drawable.img_bind_qq);
				}
				break;
			case 2:
				ProgressBarDialog.stop();
				UIHelper.toastMessage(AccountBindActivity.this, R.string.auth_error);
				break;
			case 3:
				ProgressBarDialog.stop();
				UIHelper.toastMessage(AccountBindActivity.this,R.string.auth_cancel);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind);
		
		// ShareSDK is set up before any click can reach authorize, and onDestroy stops it again.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);// 设置连接超时为5秒
		ShareSDK.setReadTimeout(10000);// 设置读取超时为10秒
		
		// Views are bound before initData, because the fetch it starts posts messages that the
		// handler applies to these views, and before initListener attaches click handlers to them.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		hideRightBtn();
		setHeadViewTitle("第三方账号绑定");
		
		img_bind_sina_logo=(ImageView) findViewById(R.id.img_bind_sina_logo);
		tv_bind_sina_add=(TextView) findViewById(R.id.tv_bind_sina_add);
		img_bind_sina_add=(ImageView) findViewById(R.id.img_bind_sina_add);
		
		img_bind_QQ_logo=(ImageView) findViewById(R.id.img_bind_QQ_logo);
		tv_bind_QQ_add=(TextView) findViewById(R.id.tv_bind_QQ_add);
		img_bind_QQ_add=(ImageView) findViewById(R.id.img_bind_QQ_add);
	}

	private void initData() {
		// userThreeWeibo and userThreeQQ keep the open_id of each bound platform for a later
		// unbind, while userThreeLogin receives the data from a fresh authorization before a bind.
		userThreeWeibo=new UserThreeLogin();
		userThreeQQ=new UserThreeLogin();
		userThreeLogin=new UserThreeLogin();
		
		// When offline, nothing is fetched, so is_getbind_success stays 0 and the first click made
		// while online retries the fetch.
		if (HardwareStateCheck.isConect(this)) {
			// 显示加载对话框
			getBindStateFromNet();
		}else {
			UIHelper.toastMessage(this, R.string.check_connect);
		}
	}

	private void initListener() {
		// The text and the cross icon of a row both lead to the same case in onClick.
		tv_bind_sina_add.setOnClickListener(this);
		img_bind_sina_add.setOnClickListener(this);
		
		tv_bind_QQ_add.setOnClickListener(this);
		img_bind_QQ_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//如果没连接网络
        if (!HardwareStateCheck.isConect(this)) {
            UIHelper.toastMessage(this, R.string.check_connect);
            return;
        }else {
			// Until a fetch has succeeded the flags may not match the server, so a click only
			// retries the fetch and does not bind or unbind.
			if (is_getbind_success==0) {
				UIHelper.toastMessage(this, "获取绑定状态失败，正在重新获取");
				getBindStateFromNet();
				return;
			}else {
			    switch (v.getId()) {
			    case R.id.tv_bind_sina_add:
		        case R.id.img_bind_sina_add:
		        	// Flag 0 starts authorization, and its onComplete performs the bind; flag 1
		        	// unbinds using the open_id kept from the list or from an earlier bind.
		        	if (isBind_Weibo==0) {
						authorize(new SinaWeibo(this));
					}else if (isBind_Weibo==1) {
						// The holder gets only its open_id from the fetch or the bind, so the
						// platform tag is set here. The cancel callback uses it to pick which flag
						// to reset and which row the handler redraws.
						userThreeWeibo.setPlatform("weibo");
						// 取消绑定
						cancleBindThreeAccount(userThreeWeibo);
					}
					break;
				case R.id.tv_bind_QQ_add:
			    case R.id.img_bind_QQ_add:
				   // Same logic as the Weibo case, with the QZone platform and the "QQ" tag.
				   if (isBind_QQ==0) {
					   authorize(new QZone(this));
				   }else if (isBind_QQ==1) {
					   userThreeQQ.setPlatform("QQ");
					   // 取消绑定
					   cancleBindThreeAccount(userThreeQQ);
				   }
			       break;
			    default:
			    	break;
				}
			}
		}

	}
	
    // 执行授权,获取用户信息
	private void authorize(Platform plat) {
		ProgressBarDialog.start(this);
		if (plat == null) {
			return;
		}
		// This activity receives the onComplete, onError and onCancel answers for this platform.
		plat.setPlatformActionListener(this);
		// 关闭SSO授权
		plat.SSOSetting(true);

		// 要数据不要功能，主要体现在不会重复出现授权界面
		plat.removeAccount();

		// Starts the user-info action (Platform.ACTION_USER_INFOR). The progress dialog opened
		// above stays up until the handler or the bind request closes it.
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only a cancelled user-info action is reported. It goes through the handler so the dialog
		// and toast are touched on the thread that created the handler.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
		// Copies id, name and icon from the platform's stored data into userThreeLogin and maps
		// the ShareSDK name QZone to "QQ" and SinaWeibo to "weibo". These tags match the ones used
		// by the flags and the handler. It then binds while the dialog from authorize is still
		// open.
		System.out.println("认证返回：" + res.toString());
		userThreeLogin.setUserID(platform.getDb().getUserId());
		userThreeLogin.setNickname(platform.getDb().getUserName());
		userThreeLogin.setAvatar_url(platform.getDb().getUserIcon());
		if (platform.getName().equals("QZone")) {
			userThreeLogin.setPlatform("QQ");
		} else if (platform.getName().equals("SinaWeibo")) {
			userThreeLogin.setPlatform("weibo");
		}

		bindThreeAccount(userThreeLogin);
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		System.out.println("action:" + action);
		System.out.println("t:" + t.getMessage());
		// As in onCancel, only user-info failures reach the handler, as message 2; failures of
		// other actions are only logged.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		t.printStackTrace();
	}
	
	/**
	 * 获取绑定状态
	 */
	private void getBindStateFromNet() {
		// Called from initData and again from onClick whenever is_getbind_success is 0. Each exit
		// path (not logged in, failure, success) stops the dialog it starts.
		ProgressBarDialog.start(this);
		// 定义请求参数
		RequestParams params = new RequestParams();
		String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		if ("0".equals(userID)) {// userID为0，说明未登录
			UIHelper.toastMessage(this,"您尚未登录或登录超时，不能操作");
			ProgressBarDialog.stop();
			return;
		}
		// user_id, login_token and device_type go with each of the three requests; device_type is
		// inherited, not declared in this class.
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("device_type", device_type);
		
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/user/get_bind_list"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						ProgressBarDialog.stop();
						System.out.println("获取绑定状态出问题：" + errorMsg);
						UIHelper.toastMessage(AccountBindActivity.this,R.string.error_connect);
						// Clearing the flag makes the next click retry the fetch instead of acting
						// on stale flags.
						is_getbind_success=0;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressBarDialog.stop();
						System.out.println("获取绑定状态绑定返回信息：" + responseInfo.result);

						JSONObject jsonOBJ;
						try {
							jsonOBJ = new JSONObject(responseInfo.result);
							if (jsonOBJ.getString("stacode").equals("1000")) {
								// Success is recorded before the list is read, so an empty data
								// array still counts and leaves both flags at their current
								// values.
								is_getbind_success=1;
								JSONArray jsonArray = jsonOBJ.getJSONArray("data");
								// Each entry is matched by open_title, case-sensitively, and only
								// status "1" marks it bound. Example: {open_title: "qq", status:
								// "1", open_id: "x"} stores "x" in userThreeQQ, sets isBind_QQ to
								// 1 and posts message 1 with obj "QQ". No entry sets a flag back
								// to 0.
								for (int i = 0; i < jsonArray.length(); ++i) {
									JSONObject jsonOBJ1 = (JSONObject) jsonArray.get(i);
									String bindType=jsonOBJ1.getString("open_title");
									if (bindType.equals("qq")) {
										if (jsonOBJ1.getString("status").equals("1")) {
											userThreeQQ.setUserID(jsonOBJ1.getString("open_id"));//open_id
											isBind_QQ=1;
											Message msg = new Message();
											msg.obj = "QQ";
											msg.what = 1;
											handler.sendMessage(msg);
										}
									}else if (bindType.equals("weibo")) {
										if (jsonOBJ1.getString("status").equals("1")) {
											userThreeWeibo.setUserID(jsonOBJ1.getString("open_id"));
											isBind_Weibo=1;
											Message msg = new Message();
											msg.obj = "weibo";
											msg.what = 1;
											handler.sendMessage(msg);
										}
									}
									
									
								}

							} else {
								// Any code other than 1000 leaves is_getbind_success unchanged. A
								// token-out or disabled-user code opens TokenOutDialog with the
								// server message; any other code only toasts it.
								if (jsonOBJ.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
									// token验证失败
									TokenOutDialog.showDialog(AccountBindActivity.this, jsonOBJ.getString("message"));
								}else if (jsonOBJ.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
									// 用户被锁定
									TokenOutDialog.showDialog(AccountBindActivity.this, jsonOBJ.getString("message"));
								}else {
									UIHelper.toastMessage(AccountBindActivity.this, jsonOBJ.getString("message"));
								}
							}
						} catch (JSONException e) {
							// Malformed JSON is only printed; the dialog was already stopped at
							// the start of the callback.
							e.printStackTrace();
						}

					}
				});
		
	}
	
    /**
     * 绑定账号
     */
	private void bindThreeAccount(final UserThreeLogin userMsg) {


		// Starts no dialog of its own because the one from authorize is still showing; each exit
		// path below stops it.
		RequestParams params = new RequestParams();
		String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		if ("0".equals(userID)) {// userID为0，说明未登录
			UIHelper.toastMessage(this,"您尚未登录或登录超时，不能操作");
			ProgressBarDialog.stop();
			return;
		}
	    // open_type carries the local tag "QQ" or "weibo" set in onComplete.
	    params.addQueryStringParameter("open_id", userMsg.getUserID());
	    params.addQueryStringParameter("open_type", userMsg.getPlatform());
	    params.addQueryStringParameter("avatar_url", userMsg.getAvatar_url());
	    params.addQueryStringParameter("open_user_name", userMsg.getNickname());
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("device_type", device_type);
		
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/user/user_open_bind"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						ProgressBarDialog.stop();
						System.out.println("绑定出问题：" + errorMsg);
						UIHelper.toastMessage(AccountBindActivity.this,R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressBarDialog.stop();
						System.out.println("绑定返回信息：" + responseInfo.result);

						JSONObject jsonOBJ;
						try {
							jsonOBJ = new JSONObject(responseInfo.result);
							// On success the matching holder takes the new open_id so a later
							// unbind sends it, the flag becomes 1, and the handler redraws the row
							// named by the tag. On any other code the flags stay as they were.
							if (jsonOBJ.getString("stacode").equals("1000")) {
								UIHelper.toastMessage(AccountBindActivity.this, "绑定成功");
								if (userMsg.getPlatform().equals("weibo")) {
									userThreeWeibo.setUserID(userMsg.getUserID());
									isBind_Weibo=1;
								}else if (userMsg.getPlatform().equals("QQ")) {
									userThreeQQ.setUserID(userMsg.getUserID());
									isBind_QQ=1;
								}
								Message msg = new Message();
								msg.obj = userMsg.getPlatform();
								msg.what = 1;
								handler.sendMessage(msg);

							} else {
								// The stacode handling is the same as in getBindStateFromNet.
								if (jsonOBJ.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
									// token验证失败
									TokenOutDialog.showDialog(AccountBindActivity.this, jsonOBJ.getString("message"));
								}else if (jsonOBJ.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
									// 用户被锁定
									TokenOutDialog.showDialog(AccountBindActivity.this, jsonOBJ.getString("message"));
								}else {
									UIHelper.toastMessage(AccountBindActivity.this, jsonOBJ.getString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}
	
	/**
	 * 取消绑定账号
	 */
	private void cancleBindThreeAccount(final UserThreeLogin userMsg) {
		// Sends the open_id stored from the bind list or from a bind made on this screen. On
		// success the flag returns to 0, so the next click authorizes again.
		ProgressBarDialog.start(this);

		RequestParams params = new RequestParams();
		String userID = String.valueOf(AppConfig.getUserIdFromSharedPreferences(this));
		if ("0".equals(userID)) {// userID为0，说明未登录
			UIHelper.toastMessage(this,"您尚未登录或登录超时，不能操作");
			ProgressBarDialog.stop();
			return;
		}
	    params.addQueryStringParameter("open_id", userMsg.getUserID());//open_id
	    params.addQueryStringParameter("open_type", userMsg.getPlatform());
		params.addQueryStringParameter("user_id", userID);
		params.addQueryStringParameter("login_token", AppConfig.getToken(this));
		params.addQueryStringParameter("device_type", device_type);
		
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(3000);
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ConstantsNetwork.getURL("api/user/user_cancel_bind"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						ProgressBarDialog.stop();
						System.out.println("取消绑定出问题：" + errorMsg);
						UIHelper.toastMessage(AccountBindActivity.this,R.string.error_connect);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressBarDialog.stop();
						System.out.println("取消绑定返回信息：" + responseInfo.result);

						JSONObject jsonOBJ;
						try {
							jsonOBJ = new JSONObject(responseInfo.result);
							// Only the flag is reset. The holder keeps the old open_id, but
							// because the flag is now 0 the next click goes to authorize, and a
							// new bind or fetch overwrites it.
							if (jsonOBJ.getString("stacode").equals("1000")) {
								UIHelper.toastMessage(AccountBindActivity.this, "取消绑定成功");
								if (userMsg.getPlatform().equals("weibo")) {
									isBind_Weibo=0;
								}else if (userMsg.getPlatform().equals("QQ")) {
									isBind_QQ=0;
								}
								
								
								// Message 0 redraws the row named by the holder's tag as unbound.
								Message msg = new Message();
								msg.obj = userMsg.getPlatform();
								msg.what = 0;
								handler.sendMessage(msg);

							} else {
								if (jsonOBJ.getString("stacode").equals(ConstantsString.TOKEN_OUT)) {
									// token验证失败
									TokenOutDialog.showDialog(AccountBindActivity.this, jsonOBJ.getString("message"));
								}else if (jsonOBJ.getString("stacode").equals(ConstantsString.USER_DISABLE)) {
									// 用户被锁定
									TokenOutDialog.showDialog(AccountBindActivity.this, jsonOBJ.getString("message"));
								}else {
									UIHelper.toastMessage(AccountBindActivity.this, jsonOBJ.getString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}
	@Override
	protected void onDestroy() {
		// Releases the ShareSDK setup made by initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	

}
