/*
 * Passes verbose, debug and info messages with their tag straight to android.util.Log, adding
 * nothing.
 */
package com.rallador.assistant.app.util;

import android.util.Log;

/**
 * Log output.
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
