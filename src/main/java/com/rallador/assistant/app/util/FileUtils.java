package com.rallador.assistant.app.util;

import android.content.Context;

import com.rallador.assistant.app.personal.PersonalCenterFragment;

/**
 * Where files of the app are kept.
 */
public class FileUtils {

	/** The folder of the saved avatars ("<account>.png"), ending in a separator. */
	public static String getPicPath(Context context) {
		return PersonalCenterFragment.FILE_SAVEPATH;
	}
}
