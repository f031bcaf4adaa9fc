/*
 * Static wrappers that check a request, optionally log it, send it through the OpenHttpUtils
 * singleton and pass the result to the caller's RSHttpCallback. Transport failures keep their
 * code, but their message gets a fixed prefix. One static flag turns logging on or off for all
 * requests.
 */
package com.dalterio.framework.http;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

public class HttpHelper {

    private static final String emptyParamsMessage = "请求参数不能为空";

    /**
     * Shared by every call and false by default, so nothing is logged until setDebug(true) is
     * called.
     */
    private static boolean debugEnabled = false;

    public static void post(final String url, HashMap<String, String> params, final RSHttpCallback callback) {
        // A missing URL or a null map is reported right away on the calling thread, with code 0
        // and a fixed message, before any request is made. An empty map is still sent.
        if (TextUtils.isEmpty(url) || params == null) {
            callback.onFail(0, emptyParamsMessage);
            return;
        }

        logDebug(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + params.toString());

        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String content) {
                logDebug("<<<<<<<<<<[POST]{Success}: > " + url + "\n" + content);
                callback.onSuccess(content);
            }

            @Override
            public void onFail(int code, String message) {
                logDebug("<<<<<<<<<<[POST]{Fail}: > " + url + "\n" + message);
                // Keeps the transport code but prefixes the message, so callers cannot tell it
                // apart from their own failure text by code alone.
                callback.onFail(code, "网络请求失败:" + message);
            }
        });
    }

    public static void get(final String url, HashMap<String, String> params, final RSHttpCallback callback) {
        if (TextUtils.isEmpty(url) || params == null) {
            callback.onFail(0, emptyParamsMessage);
            return;
        }

        // The logged URL is rebuilt with encoded query values for display only; the request itself
        // receives the map.
        logDebug(">>>>>>>>>>[GET]{Request}: > " + RequestParams.appendQuery(url, params));

        OpenHttpUtils.getInstance().get(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String content) {
                logDebug("<<<<<<<<<<[GET]{Success}: > " + url + "\n" + content);
                callback.onSuccess(content);
            }

            @Override
            public void onFail(int code, String message) {
                logDebug("<<<<<<<<<<[GET]{Fail}: > " + url + "\n" + message);
                callback.onFail(code, "网络请求失败:" + message);
            }
        });
    }

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    private static void logDebug(String log) {
        if (debugEnabled) {
            LogUtil.log("Http", log);
        }
    }
}
