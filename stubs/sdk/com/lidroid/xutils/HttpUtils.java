// Stand-in for the xUtils 2 HTTP client (not served by any registry): one shared Apache httpclient with a
// cookie store (session), requests on a small executor, callbacks posted to the main thread. Plain http only.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final DefaultHttpClient CLIENT = newClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int timeout = 15 * 1000;

    private static DefaultHttpClient newClient() {
        SchemeRegistry schemes = new SchemeRegistry();
        // Only the http scheme is registered, so https URLs fail in this stub, while xUtils
        // HttpUtils also accepts https.
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        return new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpRequestBase request;
        if (method == HttpRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(url);
            post.setEntity(params.getEntity());
            request = post;
        } else {
            request = new HttpGet(url);
        }
        return start(request, null, callBack);
    }

    /**
     * params, autoResume and autoRename are ignored and onLoading is never called, so the file is
     * always fetched whole and overwritten; xUtils can resume, rename and report progress.
     */
    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        return start(new HttpGet(url), new File(target), callBack);
    }

    private <T> HttpHandler<T> start(final HttpRequestBase request, final File target, final RequestCallBack<T> callBack) {
        HttpConnectionParams.setConnectionTimeout(request.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
        final HttpHandler<T> handler = new HttpHandler<T>(request);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                String body = null;
                HttpException error = null;
                try {
                    HttpResponse response = CLIENT.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (target != null && status / 100 == 2) {
                        FileOutputStream out = new FileOutputStream(target);
                        try {
                            entity.writeTo(out);
                        } finally {
                            out.close();
                        }
                        result = target;
                    } else {
                        body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                        result = body;
                    }
                    if (status / 100 != 2) {
                        error = new HttpException(status, response.getStatusLine().getReasonPhrase());
                    }
                } catch (IOException e) {
                    error = new HttpException(0, e.getMessage());
                    body = e.getMessage();
                }
                deliver(main, handler, callBack, result, error, body);
            }
        });
        return handler;
    }

    private static <T> void deliver(Handler main, final HttpHandler<T> handler, final RequestCallBack<T> callBack,
            final Object result, final HttpException error, final String body) {
        main.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (handler.isCancelled()) {
                    callBack.onCancelled();
                } else if (error != null) {
                    callBack.onFailure(error, body);
                } else {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            }
        });
    }
}
