/*
 * Null-safe string checks: emptiness, and a regex test for mobile numbers.
 */
package com.rallador.assistant.app.util;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtils {

	/** 11 digits starting with 13 to 19 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string, so a 12-digit number fails; null gives false.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
