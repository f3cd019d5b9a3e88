// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project: HTTP on HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests off the main thread and calls back on the main thread. GET replies are cached in
 * memory for the current expiry (60 s unless configured; 0: no caching).
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static long defaultExpiry = 60 * 1000;

    private long currentExpiry = defaultExpiry;
    private int timeout = 15 * 1000;

    /** Connect and read timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** How long the GET replies of the following requests are cached, in milliseconds. */
    public HttpUtils configCurrentHttpCacheExpiry(long currentExpiry) {
        this.currentExpiry = currentExpiry;
        return this;
    }

    /** Sets the default cache expiry, and the current one with it. */
    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        HttpUtils.defaultExpiry = defaultExpiry;
        this.currentExpiry = defaultExpiry;
        return this;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        EXECUTOR.execute(new HttpHandler<T>(method, url, params, callBack, timeout, currentExpiry));
    }
}
