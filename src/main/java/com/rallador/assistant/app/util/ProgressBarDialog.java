package com.rallador.assistant.app.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a request runs. start replaces any dialog still showing;
 * stop may be called when none is.
 */
public class ProgressBarDialog {

	private static ProgressDialog sDialog;

	public static void start(Context context) {
		show(context, false);
	}

	/** Like start, but the user may close it with back (a share may never report its end). */
	public static void shareStart(Context context) {
		show(context, true);
	}

	private static void show(Context context, boolean cancelable) {
		stop();
		sDialog = new ProgressDialog(context);
		sDialog.setMessage("请稍候…");
		sDialog.setCancelable(cancelable);
		sDialog.show();
	}

	public static void stop() {
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
			sDialog = null;
		}
	}
}
