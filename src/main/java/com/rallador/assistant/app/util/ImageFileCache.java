package com.rallador.assistant.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallador.assistant.app.constants.ConstantsString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loaded bitmaps kept as files on the SD card, one per URL (named by the URL's MD5).
 */
public class ImageFileCache {

	private static final String CACHE_DIR = ConstantsString.APP_IN_SD_PATH + "imagecache";

	/** The saved bitmap of the URL, or null. */
	public Bitmap getImage(String url) {
		File file = new File(CACHE_DIR, fileName(url));
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		File dir = new File(CACHE_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName(url)));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String fileName(String url) {
		return MD5Utils.getInstance().getStringHash(url);
	}
}
