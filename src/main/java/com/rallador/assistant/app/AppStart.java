/*
 * Splash screen that decides between the guide and the main screen. It records whether the
 * installed version code differs from the stored one, shows a locally cached featured user if one
 * exists, and refreshes that cache from the server in the background for the next launch. After a
 * fade-in, a delayed Runnable or the skip link calls startNextActivity, which stores the current
 * version and opens the guide on a new version, or opens the main screen otherwise.
 */
package com.rallador.assistant.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.PreferencesUtils;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 启动页面
 *
 */
public class AppStart extends Activity {

	private Handler mHandler;
	private boolean mIsNewVersion;// 版本是否更新
	private TextView mTxtSkip; // 跳过
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//版本判断
		setVersionState();
		//读取本地保存的热门达人信息
		String hotAvatarUrl = PreferencesUtils.getString(this, "hot_avatar_url", "");
		String hotUserName = PreferencesUtils.getString(this, "hot_user_name", "");
		String hotUserIntroduce = PreferencesUtils.getString(this, "hot_user_introduce", "");
		View view;
		//构造启动页view
		view = getLayoutInflater().inflate(R.layout.start_layout, null);
			setContentView(view);
		mTxtSkip = (TextView) view.findViewById(R.id.start_txt_skip);
		// Only the avatar URL decides whether the featured-user block is shown; the name and
		// introduction may be empty.
		if (!TextUtils.isEmpty(hotAvatarUrl)) {
			view.findViewById(R.id.start_hot_user).setVisibility(View.VISIBLE);
			((AppContext) getApplication()).mBitmapUtils.display(view.findViewById(R.id.start_img_hot_avatar), hotAvatarUrl);
			((TextView) view.findViewById(R.id.start_txt_hot_name)).setText(hotUserName);
			((TextView) view.findViewById(R.id.start_txt_hot_introduce)).setText(hotUserIntroduce);
		}
		//后台更新热门达人
		updateHotUser();
		// Created on the main thread, so delayRunnable is run there.
		mHandler = new Handler();
		// Fades from 0.4 to 1.0 over 500 ms. The countdown starts only when the fade ends, so the
		// splash lasts about 1 s with no featured user stored, or about 7.5 s showing one.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
		alphaAnimation.setDuration(500);
		// 设置动画监听器
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// hotAvatarUrl is the value read at start; data fetched by updateHotUser only changes
			// the next launch.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 倒计时后跳转
				mHandler.postDelayed(delayRunnable, TextUtils.isEmpty(hotAvatarUrl) ? 500 : 7000);
			}
		});
		view.startAnimation(alphaAnimation);
		if (mTxtSkip != null) {
			mTxtSkip.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(final View v) {
					// Cancelling first stops the timer from opening a second screen after the
					// skip.
					mHandler.removeCallbacks(delayRunnable); 				// 删除发出的延迟处理事件
					startNextActivity();									// 跳转页面			
				}
			});
		}
	}
	//后台更新热门达人
	private void updateHotUser() {
		AppContext appContext = (AppContext)getApplication();
		appContext.mHttpUtils.send(HttpRequest.HttpMethod.GET, ConstantsNetwork.getURL("api/user/get_home_user"),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Non-200 responses and network failures leave the stored featured user
						// unchanged.
						if (responseInfo.statusCode == 200) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String stacode = jsonObject.getString("stacode");
								if (stacode.equals("1000")) {
									// The server marks "no featured user" with an empty array or
									// empty string; clearing all three keys hides the block on the
									// next launch.
									if (jsonObject.getString("data").equals("[]") || jsonObject.getString("data").equals("")) {
										PreferencesUtils.putString(AppStart.this, "hot_avatar_url", "");
										PreferencesUtils.putString(AppStart.this, "hot_user_name", "");
										PreferencesUtils.putString(AppStart.this, "hot_user_introduce", "");
									} else {
										JSONObject hotUserJsonObject = jsonObject.getJSONObject("data");
										// All three fields are read before any is stored, so a
										// missing key throws JSONException, nothing is written and
										// the old values stay.
										String avatarUrl = hotUserJsonObject.getString("avatar_url");
										String userName = hotUserJsonObject.getString("user_name");
										String userIntroduce = hotUserJsonObject.getString("check_note");
										PreferencesUtils.putString(AppStart.this, "hot_avatar_url", avatarUrl);
										PreferencesUtils.putString(AppStart.this, "hot_user_name", userName);
										PreferencesUtils.putString(AppStart.this, "hot_user_introduce", userIntroduce);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * 倒计时后跳转
	 */
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			startNextActivity();
		}
	};

	private void redirectToGuideActivity() {
		// 进入引导页面
		UIHelper.showGuide(this);
		finish();
	}

	/**
	 * First install: nothing is stored, getXMLVersionCode writes the current code and returns 0,
	 * so e.g. 12 != 0 marks a new version; an upgrade from stored 11 to 12 is also new; equal
	 * codes mean not new.
	 */
	private void setVersionState() {
		// APP当前版本
		int c_versionCode = AppConfig.getAppVersion(this);// 当前新版本
		// APP本地保存的版本
		int l_versionCode = AppConfig.getXMLVersionCode(this);// 本地保存版本
		if (c_versionCode != l_versionCode) {
			/* 新版本 */
			mIsNewVersion = true;
		} else {
			/* 旧版本 */
			mIsNewVersion = false;
		}
	}

	private void startNextActivity() {
		/* 如果是首次使用启动引导界面，如果是老版本直接跳转主界面 */
		if (mIsNewVersion) {
			// Writing again here also covers upgrades, where getXMLVersionCode returned the old
			// stored code without writing.
			AppConfig.writeVersionCode(this);
			redirectToGuideActivity();
		} else {
			/* 直接进入主页面 */
			UIHelper.showMain(this);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending jump if the activity is destroyed before the timer fires, e.g. when
		// the user backs out.
		mHandler.removeCallbacks(delayRunnable);
	}
}
