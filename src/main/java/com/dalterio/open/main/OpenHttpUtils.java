/*
 * Shares one OkHttpClient (15 s connect, 30 s read and write timeouts, plus the server-redirect
 * interceptor) for form GET and POST requests and for OpenDownloadUtils. get puts the parameters
 * in the query string and post sends them as a form body; both reject an unparsable URL before
 * sending. Each response is read fully on the OkHttp thread and handed to the callback on the main
 * thread: onSuccess with the body for a 2xx status, otherwise onFail with the HTTP code, or with
 * TRANSPORT_ERROR when URL parsing or the network fails. init stores the Application the
 * downloader needs.
 */
package com.dalterio.open.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET/POST of form parameters over OkHttp; results reach the callback on the main thread.
 * When the system property "msdk.server" holds a base URL (e.g. http://127.0.0.1:8080), every
 * request is sent to that scheme, host and port instead, keeping its path and query.
 */
public class OpenHttpUtils {

    /** Code passed to onFail when no HTTP answer arrived. */
    private static final int TRANSPORT_ERROR = -1;

    public interface OpenCallBack {
        void onSuccess(String content);

        void onFail(int code, String message);
    }

    private static final OpenHttpUtils instance = new OpenHttpUtils();

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by init and null until then.
     */
    private Application application;

    private OpenHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new ServerInterceptor())
                .build();
    }

    public static OpenHttpUtils getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    Application getApplication() {
        return application;
    }

    OkHttpClient getClient() {
        return client;
    }

    public void get(String url, HashMap<String, String> params, OpenCallBack callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for unparsable input or a scheme other than http or https, so
        // such a URL goes to onFail with TRANSPORT_ERROR and no network call is made.
        if (httpUrl == null) {
            fail(callBack, TRANSPORT_ERROR, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // params must not be null. A null value is sent as an empty string, so {"a": null}
            // becomes "?a=". addQueryParameter percent-encodes names and values.
            builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    public void post(String url, HashMap<String, String> params, OpenCallBack callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callBack, TRANSPORT_ERROR, "bad url: " + url);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // HashMap iteration order is not fixed, so field order in the form body may differ
            // between calls with the same parameters.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        enqueue(new Request.Builder().url(httpUrl).post(body.build()).build(), callBack);
    }

    private void enqueue(Request request, final OpenCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations all arrive here and are reported
                // with code -1.
                fail(callBack, TRANSPORT_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String content = response.body() == null ? "" : response.body().string();
                // Closed after the body has been read, which releases the connection; code,
                // isSuccessful and message stay readable because they do not touch the body.
                response.close();
                if (response.isSuccessful()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(content);
                        }
                    });
                } else {
                    // For example, a 404 with reason "Not Found" gives onFail(404, "http 404 Not
                    // Found").
                    fail(callBack, code, "http " + code + " " + response.message());
                }
            }
        });
    }

    private void fail(final OpenCallBack callBack, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(code, message);
            }
        });
    }

    /** Sends every request to the server named by the system property "msdk.server", when set. */
    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read on every request, so changing the property affects later calls without
            // rebuilding the client.
            String server = System.getProperty("msdk.server");
            // An empty or unparsable property leaves the request unchanged.
            HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
            if (target != null) {
                // Only scheme, host and port change, so a request for path /x?a=1 reaches the
                // configured server with the same path and query.
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
