// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request of HttpUtils on HttpURLConnection, run off the main thread; the outcome is posted to
 * the main thread. GET replies are kept in memory for the expiry given (0: not kept) and served
 * from there, with resultFormCache set, until they expire.
 */
public class HttpHandler<T> implements Runnable {
    /**
     * Unlike xUtils, whose HTTP cache is a size-bounded LRU memory cache, this map has no size
     * limit, and an expired entry is dropped only when its own key is looked up again.
     */
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final int timeout;
    private final long expiry;

    /**
     * In xUtils, HttpHandler is an async task that can be cancelled and is built from an HTTP
     * client, context and charset; this stub is a plain Runnable that opens its own
     * HttpURLConnection and cannot be cancelled.
     */
    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
            int timeout, long expiry) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.callBack = callBack;
        this.timeout = timeout;
        this.expiry = expiry;
    }

    @Override
    public void run() {
        StringBuilder requestUrl = new StringBuilder(url);
        for (String[] param : params.queryParams) {
            char last = requestUrl.charAt(requestUrl.length() - 1);
            requestUrl.append(requestUrl.indexOf("?") < 0 ? "?" : last == '?' || last == '&' ? "" : "&");
            requestUrl.append(encode(param[0])).append('=').append(encode(param[1]));
        }
        String key = requestUrl.toString();
        if (method == HttpMethod.GET) {
            String cached = cached(key);
            if (cached != null) {
                success(cached, 0, true);
                return;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(key).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                writeBody(connection);
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                String message = connection.getResponseMessage();
                failure(new HttpException(code, message), message);
                return;
            }
            String result = new String(readAll(connection.getInputStream()), charset(connection.getContentType()));
            if (method == HttpMethod.GET && expiry > 0) {
                synchronized (CACHE) {
                    CACHE.put(key, new Object[] { result, System.currentTimeMillis() + expiry });
                }
            }
            success(result, code, false);
        } catch (IOException e) {
            failure(new HttpException(e), e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String cached(String key) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(key);
            if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
                CACHE.remove(key);
                entry = null;
            }
            return entry == null ? null : (String) entry[0];
        }
    }

    private void writeBody(HttpURLConnection connection) throws IOException {
        if (!params.multipart) {
            StringBuilder form = new StringBuilder();
            for (Object[] param : params.bodyParams) {
                form.append(form.length() == 0 ? "" : "&").append(encode((String) param[0])).append('=')
                        .append(encode((String) param[1]));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return;
        }
        String boundary = "xutils" + Long.toHexString(System.nanoTime());
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Object[] param : params.bodyParams) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                out.write(readAll(new FileInputStream(file)));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(param[1]);
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private void success(String result, int statusCode, boolean fromCache) {
        @SuppressWarnings("unchecked")
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result, statusCode, fromCache);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void failure(final HttpException error, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static String charset(String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return at < 0 ? "UTF-8" : contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
