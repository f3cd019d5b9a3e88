package com.rallador.assistant.app.video.util;

import java.util.Locale;

/**
 * Formatting of play times and sizes for the video screens.
 */
public class ParamsUtil {

	/** "HH:mm:ss", e.g. 3725000 gives "01:02:05". */
	public static String millsecondsToStr(int millseconds) {
		int seconds = millseconds / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** A course length in words, e.g. 3725000 gives "62分05秒". */
	public static String millsecondsToStr2(int millseconds) {
		int seconds = millseconds / 1000;
		return String.format(Locale.US, "%d分%02d秒", seconds / 60, seconds % 60);
	}

	/** The number in str, or 0 when it is not one. */
	public static int getInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Bytes as megabytes with two decimals, e.g. 1572864 gives "1.50". */
	public static String byteToM(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
	}
}
