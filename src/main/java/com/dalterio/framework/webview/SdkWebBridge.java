package com.dalterio.framework.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.log.LogUtil;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.module.api.AccountConfig;

/**
 * Base of the objects the SDK hands to its web pages (SdkWebViewHolder.setWebJSObj). It answers
 * the pages' questions about the SDK; the access token only once setSdkInterfaceSwitch(true) has
 * been called on it. Subclasses post view work to mHandler (the main thread).
 */
public class SdkWebBridge {

    private static final String TAG = "SdkWebBridge";

    protected Context mContext;
    protected Handler mHandler;
    /**
     * False until setSdkInterfaceSwitch(true), so getSDKAccessToken withholds the token by
     * default.
     */
    private boolean sdkInterfaceSwitch;

    public SdkWebBridge(Context context) {
        mContext = context;
        // WebView calls @JavascriptInterface methods on a background thread, so view work goes
        // through this main-thread handler.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setSdkInterfaceSwitch(boolean on) {
        sdkInterfaceSwitch = on;
    }

    protected void printLog(String msg) {
        LogUtil.log(TAG, msg);
    }

    @JavascriptInterface
    public String getSDKAppID() {
        return AppPrefs.getAppId(mContext);
    }

    @JavascriptInterface
    public String getSDKCCHID() {
        return AppPrefs.getChannelId(mContext);
    }

    @JavascriptInterface
    public String getSDKMDID() {
        return AppPrefs.getMdId(mContext);
    }

    @JavascriptInterface
    public String getSDKAccessToken() {
        // When switched off, the page gets an empty string rather than null.
        return sdkInterfaceSwitch ? AppPrefs.getAccessToken(mContext) : "";
    }

    /** The logged-in user's info, still encoded as the login reply gave it. */
    @JavascriptInterface
    public String getUInfo() {
        return AccountConfig.uinfo;
    }

    /** Opens the page at url in the SDK's web dialog. */
    @JavascriptInterface
    public void openTemplate(final String url) {
        // Posted to the main thread because opening the dialog is view work.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BrowserLauncher.openInDialog(mContext, url);
            }
        });
    }
}
