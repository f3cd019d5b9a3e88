package com.rallador.assistant.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Recently loaded bitmaps by URL, up to an eighth of the app's memory; the least recently used
 * go first.
 */
public class ImageMemoryCache {

	private final LruCache<String, Bitmap> mCache;

	public ImageMemoryCache(Context context) {
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		mCache = new LruCache<String, Bitmap>(1024 * 1024 * memoryClass / 8) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		return mCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			mCache.put(url, bitmap);
		}
	}
}
