/*
 * Reads and writes strings in the private preferences file named "preferences"; each call fetches
 * the file from the context.
 */
package com.rallador.assistant.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's default preferences file.
 */
public class PreferencesUtils {

	private static final String NAME = "preferences";

	public static String getString(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded.
		return preferences(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
