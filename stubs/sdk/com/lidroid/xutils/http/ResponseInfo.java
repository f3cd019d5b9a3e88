// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

/** A reply: its body, its HTTP status (0 when it came from the cache) and whether it came from the cache. */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final boolean resultFormCache;

    ResponseInfo(T result, int statusCode, boolean resultFormCache) {
        this.result = result;
        this.statusCode = statusCode;
        this.resultFormCache = resultFormCache;
    }
}
