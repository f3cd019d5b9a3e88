package com.rallador.assistant.app.video.util;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded videos live: assistantDownload/&lt;name&gt;.mp4 on external storage, the path the
 * player reads for local playback.
 */
public class MediaUtil {

	/** The file for name, with its folder made; null when storage is not mounted or the folder can't be made. */
	public static File createFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "assistantDownload");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, name + ".mp4");
	}
}
