// Stand-in for ShareSDK's ShareSDK class (sign-in and sharing service): nothing to start, stop or
// time out, since no platform is reached. See Platform for what a sign-in does.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void setConnTimeout(int millis) {
	}

	public static void setReadTimeout(int millis) {
	}

	public static void logDemoEvent(int event, Platform platform) {
	}
}
