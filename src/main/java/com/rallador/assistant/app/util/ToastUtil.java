package com.rallador.assistant.app.util;

import android.content.Context;

/**
 * Short toast; the same as UIHelper.toastMessage, which does the work.
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		UIHelper.toastMessage(context, msg);
	}
}
