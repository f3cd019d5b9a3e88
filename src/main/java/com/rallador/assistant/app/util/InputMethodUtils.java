/*
 * Hides the soft keyboard through the window token of the given EditText.
 */
package com.rallador.assistant.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard.
 */
public class InputMethodUtils {

	public static void closeInputMethod(EditText editText, Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard even if the user opened it explicitly.
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
