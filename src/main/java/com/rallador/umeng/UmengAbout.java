package com.rallador.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's custom analytics events ("register", "comment", "praise"...), handed to Umeng.
 */
public class UmengAbout {

	public static void statistics(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
