/*
 * Loads a bitmap for a network URL or a local file path. A still-held copy in the soft-reference
 * map is returned at once; otherwise the bitmap is decoded on a new thread and handed back through
 * a callback on the caller's thread. Network images are looked up in the memory cache, then the
 * file cache, and only then downloaded. A downloaded image is written to both caches.
 */
package com.rallador.assistant.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载图片
 * 
 */
public class AsyncImageLoader {
	/**
	 * Keyed by the exact imageUrl string. The soft references let the garbage collector free
	 * bitmaps under memory pressure, and a cleared entry simply causes a reload.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	Context context = null;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	public AsyncImageLoader(Context context) {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		this.context = context;
		memoryCache = new ImageMemoryCache(context);

		fileCache = new ImageFileCache();
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		Bitmap result = null;
		// Null, the empty string and the literal words NULL and null all count as no image: null
		// is returned and the callback never fires.
		if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("NULL") || imageUrl.equals("null")) {
			return result;
		}
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// The referent may already have been collected; in that case control falls through to
			// a fresh load.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// A Handler built with no Looper argument binds to the calling thread's Looper, so this
		// method must be called from a thread that has one, such as the UI thread.
		final LoadHandler handler = new LoadHandler(callback);

		new Thread() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = null;
					// Any string starting with http, including https, goes through the cache
					// chain. Every other string is treated as a file path.
					if (imageUrl.startsWith("http")) {
						bitmap = getBitmap(imageUrl);
					} else {
						bitmap = loadImageFromSDCard(imageUrl);
					}
					// A null result is stored as well, so the next call finds an empty reference
					// and tries again.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Always null on this path, so the caller must take the image from the callback.
		return result;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable);
	}

	protected Bitmap loadImageFromUrl(String imageUrl) throws Exception {
		URL url = new URL(imageUrl);
		InputStream in = url.openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}

	}

	protected Bitmap loadImageFromSDCard(String imageUrl) throws Exception {
		Bitmap bitmap = null;
		File f = new File(imageUrl);
		if (f.exists()) {
			bitmap = BitmapFactory.decodeFile(imageUrl);
		}
		return bitmap;
	}

	/**
	 * A bitmap found in the file cache is promoted into the memory cache. A bitmap that is
	 * downloaded is saved to both caches, and only when decoding produced one.
	 */
	public Bitmap getBitmap(String url) throws Exception {
		Bitmap bitmap = null;
		bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = fileCache.getImage(url);
			if (bitmap == null) {
				bitmap = loadImageFromUrl(url);
				if (bitmap != null) {
					fileCache.saveBitmap(bitmap, url);
					memoryCache.addBitmapToCache(url, bitmap);
				}
			} else {
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	static class LoadHandler extends Handler {
		private ImageCallback callback = null;

		public LoadHandler(ImageCallback callback) {

			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {

			// Runs on the thread whose Looper the handler was created with, so the callback can
			// touch views when that is the UI thread.
			callback.imageLoaded((Bitmap) msg.obj);
		}
	}

}
