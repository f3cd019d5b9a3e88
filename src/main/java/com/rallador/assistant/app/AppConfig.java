/*
 * Static helpers that keep app state in private SharedPreferences files: a "version" file for the
 * last recorded app version code, a "settings" file for font size, notification switch, launch
 * count and token, and the file named by ConstantsString.SHARED_PREFERENCE_NAME for user_id and
 * the login expiry time. setToken and checkLoginExpire can each start a new 15-day login window,
 * and exit wipes that user file. It also measures and deletes the app's cache and files
 * directories, formatting sizes as MB or KB text. Every write uses commit, so it finishes
 * synchronously before the method returns.
 */
package com.rallador.assistant.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.rallador.assistant.app.constants.ConstantsString;
import com.rallador.assistant.app.constants.HtmlFontSize;
import com.rallador.assistant.app.util.CacheManager;

import java.io.File;
import java.math.BigDecimal;

public class AppConfig {
	private static final String SETTING = "settings";
	private static final String USERINFO = "userinfo";
	private static final String SETTING_CUSTOMER_SORT="customer_sort";
	public static final String VERSION = "version";	
	private static final String SETTING_NOTIFICATION="notification_setting";
	private static final String CACHE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/NutriAssistant/";
	/**
	 * 获取本地保存的app版本号，首次安装时写入当前版本号
	 * @param context
	 * @return  本地版本不存在返回0
	 */
	public static int getXMLVersionCode(Context context) {
		// 0 is the default for a missing key, so it marks a first install; the current version is
		// then stored, so later calls return that code instead of 0.
		int versionCode = getSharedPreferences(context, VERSION).getInt(VERSION, 0);
		if (versionCode == 0) { //首次安装全新安装
			writeVersionCode(context);
			return 0;
		}
		else
		{
			return versionCode;
		}
	}

	/**
	 * 保存当前app的版本号
	 * @param context
	 */
	public static void writeVersionCode(Context context) {
		// getAppVersion falls back to 1, not 0, when the package lookup fails, so this guard only
		// skips a versionCode that really is 0.
		int currentVerCode =getAppVersion(context);
		if(currentVerCode==0){
			return;
		}
		SharedPreferences.Editor editor =getSharedPreferences(context, VERSION).edit();
		editor.putInt(VERSION, currentVerCode);
		editor.commit();
	}

	public static int getAppVersion(Context context){
		// Returned unchanged when NameNotFoundException is thrown for the app's own package name.
		int versionCode = 1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	public static void setFontSize(Context context, int fontsize) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// getFontSize falls back to HtmlFontSize.FONT_MEDIUM until this key is written.
		editor.putInt("fontsize", fontsize);
		editor.commit();
	}

	public static int getFontSize(Context context) {
		return getSharedPreferences(context, SETTING).getInt("fontsize", HtmlFontSize.FONT_MEDIUM);
	}
	public static int getUserIdFromSharedPreferences(Context context){
		SharedPreferences sharedPreferences= context.getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt("user_id", 0);
	}
	public static void exit(Context context){
		SharedPreferences sharedPreferences= context.getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// Removes every key in this file, including user_id and login_expire, so
		// getUserIdFromSharedPreferences returns 0 afterwards and the next checkLoginExpire starts
		// a new window.
		editor.clear();
		editor.commit();
	}
	/**
	 * 跳转到主框架并通知其退出应用
	 * @param context
	 */
	public static void exitApp(Context context){
		Intent intent= new Intent(context, MainActivity.class);
		// Only passes the boolean extra exit=true; acting on it is left to MainActivity.
		intent.putExtra("exit", true);
		context.startActivity(intent);
	}
	public static boolean getNotificationState(Context context) {
		return getSharedPreferences(context, SETTING).getBoolean(SETTING_NOTIFICATION, true);  //notification开关 默认true
	}

	public static void setNotificationState(Context context, boolean isOpen) {
		SharedPreferences preferences = getSharedPreferences(context, SETTING);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_NOTIFICATION, isOpen);
		editor.commit();
	}
	public static String getCacheSize(Context context) {
 		CacheManager cm = new CacheManager();
 		long totalSize =0;
 		try {
 			// If the size walk is interrupted the exception is only printed and the size stays 0,
 			// which is shown as "0.0  KB ".
 			totalSize = cm.getTotalSizeOfFile(context.getCacheDir().getPath()); //获取系统缓存文件的大小
 		} catch (InterruptedException e) {
 			e.printStackTrace();
 		}
         return bytes2kb(totalSize);
	}
 	public static void clearCache(Context context){
		//删除缓存，包括图片，log,可以删除父文件，系统会在重新创建
 		delFolder(context.getCacheDir().getAbsolutePath());
 		delFolder(context.getFilesDir().getAbsolutePath());
 		///data/data/包名/databases下的webviewCache.db和webview.db会记录上次看过的网页，清除手机缓存时，清除这两个文件
 		context.deleteDatabase("webview.db");
 		context.deleteDatabase("webviewCache.db");
 	}

    private static void delFolder(String folderPath) {  
        // Failures are printed, not thrown, so clearCache carries on with the next directory.
        try {  
                delAllFile(folderPath); //删除完里面所有内容  
                java.io.File myFilePath = new java.io.File(folderPath);  
                myFilePath.delete(); //删除空文件夹 
        } catch (Exception e) {  
          e.printStackTrace();   
	     }  
	 }  
  
  
	/**
	 * Deletes all files and subdirectories under path but not path itself; returns true only if at
	 * least one subdirectory was found, and false for a missing path or a plain file. delFolder
	 * ignores the result.
	 */
	private static boolean delAllFile(String path) {  
        boolean flag = false;  
        File file = new File(path);  
        if (!file.exists()) {  
          return flag;  
        }  
        if (!file.isDirectory()) {  
          return flag;  
        }  
        String[] tempList = file.list();  
        File temp = null;  
        for (int i = 0; i < tempList.length; i++) {  
         // Avoids a doubled separator when path already ends with one, e.g. "/a/" + "b" gives
         // "/a/b" rather than "/a//b".
         if (path.endsWith(File.separator)) {  
              temp = new File(path + tempList[i]);  
         } else {  
              temp = new File(path + File.separator + tempList[i]);  
         }  
         if (temp.isFile()) {  
           temp.delete();  
         }  
         if (temp.isDirectory()) {  
            // Recurses so the subdirectory is empty before delFolder removes it, since File.delete
            // fails on a non-empty directory.
            delAllFile(path +"/"+ tempList[i]);//先删除文件夹里面的文件  
            delFolder(path +"/"+ tempList[i]);//再删除空文件夹  
            flag = true;  
         }  
          }  
          return flag;  
	 }  

	private static String bytes2kb(long bytes) {
		String returnValue = null;
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		// Rounds up to two decimals: 5,000,000 bytes gives 4.768… then 4.77, printed as "4.77  MB
		// ".
		float returnValueFloat = (filesize.divide(megabyte, 2, BigDecimal.ROUND_UP))
				.floatValue();
		// Strictly greater than 1, so exactly 1,048,576 bytes gives 1.00 and falls through to
		// "1024.0  KB "; floatValue also drops trailing zeros, e.g. 2048 bytes gives "2.0  KB ".
		if (returnValueFloat > 1) {
			returnValue = returnValueFloat + "  MB ";
		} else {
			BigDecimal kilobyte = new BigDecimal(1024);
			returnValueFloat = (filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP))
					.floatValue();
			returnValue = returnValueFloat + "  KB ";
		}
		return returnValue;
	}
	private static SharedPreferences getSharedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	/**
	 * 设置免登录过期时间（15天后）
	 * @param context
	 */
	public static void setLoginExpire(Context context){
		SharedPreferences sharedPreferences= context.getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// 1,296,000,000 ms is 15 days (15 × 24 × 3600 × 1000) from now.
		editor.putLong("login_expire",System.currentTimeMillis()+  1296000000L);
		editor.commit();
	}
	public static boolean checkLoginExpire(Context context){
		SharedPreferences sharedPreferences= context.getSharedPreferences(ConstantsString.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		long expire=sharedPreferences.getLong("login_expire", 0);
		boolean isExpire;
		// 0 means no expiry is stored yet, e.g. on first run or right after exit(); a window is
		// started and the login counts as valid.
		if(expire==0){
			setLoginExpire(context); //首次登陆
			isExpire= false;
		}
		else if(System.currentTimeMillis()>expire){
			isExpire= true;
		}
		else{
			isExpire= false;
		}
		return isExpire;
	}
	/**
	 * 获取app启动次数
	 * @param context
	 * @return
	 */
	public static int getLanuchTime(Context context) {
		return getSharedPreferences(context, SETTING).getInt("launch_time", 0);
	}
	/**
	 * app启动次数+1
	 * @param context
	 */
	public static void setLanuchTime(Context context) {
		SharedPreferences preferences = getSharedPreferences(context, SETTING);
		// A missing count reads as 0, so the first launch stores 1.
		int launchTimes= preferences.getInt("launch_time", 0)+1;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("launch_time", launchTimes);
		editor.commit();
	}
	
	/** Every login stores its token here, and starts a new 15-day login window. */
	public static void setToken(Context context, String token) {
		// The expiry is reset before the token is written, so a new token always gets a full 15
		// days from this call.
		setLoginExpire(context);
		SharedPreferences preferences = getSharedPreferences(context, SETTING);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ConstantsString.TOKEN, token);
		editor.commit();
	}
	public static void clearToken(Context context) {
		SharedPreferences preferences = getSharedPreferences(context, SETTING);
		SharedPreferences.Editor editor = preferences.edit();
		// Clearing writes an empty string instead of removing the key, so getToken returns ""
		// after clearToken but null if no token was ever stored.
		editor.putString(ConstantsString.TOKEN, "");
		editor.commit();
	}
	public static String getToken(Context context) {
		SharedPreferences preferences = getSharedPreferences(context, SETTING);
		return preferences.getString(ConstantsString.TOKEN, null);
	}

}
