package com.rallador.assistant.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. The long arguments are Unix times in seconds, as the server sends them.
 */
public class DateTools {

	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** e.g. "2015-06-01 14:30" */
	public static String getFormatDate2(long seconds) {
		return getFormatDateTime(new Date(seconds * 1000), "yyyy-MM-dd HH:mm");
	}

	/** e.g. "06月01日 14:30" */
	public static String getFormatDate3(long seconds) {
		return getFormatDateTime(new Date(seconds * 1000), "MM月dd日 HH:mm");
	}
}
