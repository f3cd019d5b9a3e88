package com.rallador.assistant.app.util;

import java.util.regex.Pattern;

/**
 * Checks of what the login and registration forms take in.
 */
public class CheckUtil {

	/** An account: 4 to 12 letters, digits, underscores or Chinese characters. */
	private static final Pattern NAME = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]{4,12}$");

	/** A password: 6 to 16 characters without spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

	public static boolean checkName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	public static boolean isRightPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** The same check as StringUtils.isMobileNO. */
	public static boolean isPhoneNumber(String phone) {
		return StringUtils.isMobileNO(phone);
	}
}
