/*
 * Static helpers used from screens across the app. Most methods build an explicit Intent for one
 * screen and start it from the given Context, and a few add extras or expect a result. The rest
 * are small UI utilities: a toast shown through one shared Toast instance, screen size from the
 * default display, a generic launcher that copies an optional Bundle, and a one-second click lock
 * on a view. The only state kept between calls is that shared toast.
 */
package com.rallador.assistant.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.rallador.assistant.app.AppGuide;
import com.rallador.assistant.app.MainActivity;
import com.rallador.assistant.app.bean.Information;
import com.rallador.assistant.app.information.NewsDetailsActivity;
import com.rallador.assistant.app.login.LoginActivity;
import com.rallador.assistant.app.login.RegisterActivity;
import com.rallador.assistant.app.pay.MyOrderListActivity;
import com.rallador.assistant.app.personal.AboutMeActivity;
import com.rallador.assistant.app.tool.ChangeCityActivity;
import com.rallador.assistant.app.personal.ChangeEmailActivity;
import com.rallador.assistant.app.personal.ChangeNicknameActivity;
import com.rallador.assistant.app.personal.ChangePasswordActivity;
import com.rallador.assistant.app.personal.ChangePhoneNumActivity;
import com.rallador.assistant.app.personal.ChangeProfessionActivity;
import com.rallador.assistant.app.personal.ChangeUsernameActivity;
import com.rallador.assistant.app.personal.FeedbackActivity;
import com.rallador.assistant.app.personal.PersonalInfoActivity;
import com.rallador.assistant.app.personal.SettingsActivity;

public class UIHelper {
	/**
	 * Created on the first toastMessage call and reused by both overloads afterwards, so later
	 * messages update this one toast's text instead of building a new Toast each time. It keeps
	 * the Context passed on that first call.
	 */
	static Toast toast = null;
	/**
	 * 显示注册页
	 * 
	 * @param context
	 */
	public static void showRegister(Context context) {
		context.startActivity(new Intent(context, RegisterActivity.class));
	}
	
	/**
	 * 个人信息
	 * 
	 * @param context
	 */
	public static void showPersonalInfo(Context context) {
		Intent intent = new Intent(context, PersonalInfoActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 更改电话号码
	 * 
	 * @param context
	 */
	public static void showChangePhoneNum(Context context) {
		Intent intent = new Intent(context, ChangePhoneNumActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 更改昵称
	 * 
	 * @param context
	 */
	public static void showNickname(Context context) {
		Intent intent = new Intent(context, ChangeNicknameActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 更改用户名
	 * 
	 * @param context
	 */
	public static void setUsername(Context context) {
		Intent intent = new Intent(context, ChangeUsernameActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 更改邮箱
	 * 
	 * @param context
	 */
	public static void showChangeEmail(Context context) {
		Intent intent = new Intent(context, ChangeEmailActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 更改地区
	 * 
	 * @param context
	 */
	public static void showChangeCity(Activity context) {
		// Takes an Activity rather than a Context because startActivityForResult is needed;
		// request code 0 is what the caller's onActivityResult receives.
		Intent intent = new Intent(context, ChangeCityActivity.class);
		// The picker returns its choice ("data" = {cityId, name}); the caller saves it.
		context.startActivityForResult(intent, 0);
	}
	
	/**
	 * 更改职业
	 * 
	 * @param context
	 */
	public static void showChangeProfession(Context context) {
		Intent intent = new Intent(context, ChangeProfessionActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 更改密码
	 * 
	 * @param context
	 */
	public static void showChangePassword(Context context) {
		Intent intent = new Intent(context, ChangePasswordActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 显示新手引导页
	 * 
	 * @param context
	 */
	public static void showGuide(Activity context) {
		context.startActivity(new Intent(context, AppGuide.class));
	}
	
	/**
	 * 显示关于我们
	 * 
	 * @param context
	 */
	public static void showAboutMe(Context context) {
		context.startActivity(new Intent(context, AboutMeActivity.class));
	}
	
	public static void showLogin(Activity context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}
	
	public static void showMain(Activity context) {
		context.startActivity(new Intent(context, MainActivity.class));
	}
	public static void startNewsDetails(Context activity,Information info) {
		Intent intent = new Intent(activity, NewsDetailsActivity.class);
		// Both overloads put the item under the key "information"; the second overload also adds a
		// "news_title" string.
		intent.putExtra("information", info);
		activity.startActivity(intent);
	}
	
	public static void startNewsDetails(Context activity,Information info,String newsTitle){
		Intent intent = new Intent(activity, NewsDetailsActivity.class);
		intent.putExtra("information", info);
		intent.putExtra("news_title", newsTitle);
		activity.startActivity(intent);
	}
	public static void startSettings(Context activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));

	}

	public static void startOrders(Context context) {
		context.startActivity(new Intent(context, MyOrderListActivity.class));
	}
	public static void showFeedback(Context context) {
		context.startActivity(new Intent(context, FeedbackActivity.class));	
	}
	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void toastMessage(Context context, String msg) {
		// The first call creates the shared toast with this context. Later calls reset its text
		// and its duration to LENGTH_SHORT before showing it again.
		if(toast == null){
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();	
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void toastMessage(Context context, int msg) {
		if(toast == null){
			// Same flow as the String overload, but msg is a string resource id, which makeText
			// and setText resolve through resources.
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Height in pixels of the default display as reported by the WindowManager service;
		// getScreenWidth below does the same for width.
		return wm.getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	public static void gotoSecond(Context context , Class secondClass , Bundle bundle){
		Intent intent = new Intent();
		// A null bundle is allowed and just launches secondClass with no extras; otherwise every
		// key in the bundle is copied onto the intent.
		if( bundle != null ){
			intent.putExtras(bundle);
		}
		intent.setClass(context, secondClass);
		context.startActivity(intent);
	}
	
	/**
	 * 点击Button后一秒内不能按
	 * 
	 * @param bt
	 */
	public static void BtnLoseEfficacy(final View bt) {
		// Disables clicks at once. A new background thread then sleeps 1000 ms and turns clicking
		// back on; if the sleep is interrupted, the stack trace is printed and clicks come back
		// early.
		bt.setClickable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bt.setClickable(true);
			}
		}.start();
	}
}
