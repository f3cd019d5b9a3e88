// Stand-in for the Getui push SDK's PushManager. No push service is reached: initialize() hands the
// app's push receiver a client id as the SDK does, in a broadcast to the app's package with action
// "com.igexin.sdk.action." + the manifest meta-data PUSH_APPID and extras action=10002 and
// clientid. The client id is made once per install and kept in the preferences file "getui".
// A push message is the same broadcast with action=10001, payload, taskid and messageid, which a
// test sends itself. Feedback for a message is accepted and goes nowhere.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		String appId;
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			appId = meta == null ? null : meta.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			appId = null;
		}
		if (appId == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}
}
