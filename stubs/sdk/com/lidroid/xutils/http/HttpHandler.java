// Stand-in for the xUtils 2 HTTP client (not served by any registry): handle of a running request.
package com.lidroid.xutils.http;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpHandler<T> {
    private final HttpRequestBase request;
    private volatile boolean cancelled;

    public HttpHandler(HttpRequestBase request) {
        this.request = request;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        request.abort();
    }
}
