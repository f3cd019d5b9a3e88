// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: image loading into views.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an http(s) URL or a file path off the main thread into an ImageView (any other view: its
 * background), showing the loading drawable meanwhile and the failed drawable on failure. Without a
 * callback the bitmap is set into the view; with one the callback gets it, on the main thread.
 * Bitmaps are kept in memory only (the disk cache path is not used).
 */
public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The uri each view waits for (main thread only), so a reused view shows only its latest uri. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private boolean paused;

    /**
     * Both arguments are ignored in this stub, whereas xUtils 2 uses the path as the root of its
     * disk cache.
     */
    public BitmapUtils(Context context, String diskCachePath) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    /**
     * Only onLoadCompleted and onLoadFailed are called in this stub, plus setDrawable for the
     * loading drawable; xUtils 2 also calls onPreLoad before a load, and onLoadStarted and
     * onLoading while it runs.
     */
    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
            BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultConfig;
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
        pending.remove(container);
        if (TextUtils.isEmpty(uri)) {
            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        final BitmapSize maxSize = config.getBitmapMaxSize();
        final String key = maxSize == null ? uri : uri + "#" + maxSize.getWidth() + "x" + maxSize.getHeight();
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        cb.setDrawable(container, config.getLoadingDrawable());
        pending.put(container, uri);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                awaitResume();
                final Bitmap bitmap = load(uri, maxSize);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            memoryCache.put(key, bitmap);
                        }
                        if (!uri.equals(pending.get(container))) {
                            return;
                        }
                        pending.remove(container);
                        if (bitmap != null) {
                            cb.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                        } else {
                            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    /** Holds back loads not yet started until resume (PauseOnScrollListener). */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    private synchronized void awaitResume() {
        try {
            while (paused) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The decoded image, at most about maxSize when given, or null when it can't be had. */
    private static Bitmap load(String uri, BitmapSize maxSize) {
        try {
            InputStream in;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                if (connection.getResponseCode() >= 300) {
                    connection.disconnect();
                    return null;
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxSize != null) {
                options.inJustDecodeBounds = true;
                options.inSampleSize = 1;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                while (options.outWidth / (options.inSampleSize * 2) >= maxSize.getWidth()
                        && options.outHeight / (options.inSampleSize * 2) >= maxSize.getHeight()) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from) {
            setBitmap(container, bitmap);
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            setDrawable(container, drawable);
        }
    }
}
