/*
 * Converts dp to pixels by screen density, rounding: 3 dp at density 1.5 gives 5.
 */
package com.rallador.assistant.app.util;

import android.content.Context;

/**
 * Unit conversion for the screen.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
