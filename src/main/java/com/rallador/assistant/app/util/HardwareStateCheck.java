package com.rallador.assistant.app.util;

import android.content.Context;

/**
 * Whether a network connection is up; the same check as NetworkUtils.isNetworkConnected.
 */
public class HardwareStateCheck {

	public static boolean isConect(Context context) {
		return NetworkUtils.isNetworkConnected(context);
	}
}
