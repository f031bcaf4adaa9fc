package com.dalterio.framework.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up for the SDK's pages (JavaScript on, links stay inside); the caller adds the
 * holder view to its layout. A page's file input opens the system picker; the host forwards its
 * onActivityResult to handleOnActivityResult to hand the picked file back to the page.
 */
public class SdkWebViewHolder {

    /**
     * Marks the file chooser's result in handleOnActivityResult. The host's own request codes must
     * differ from it.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5d01;

    /** Page events for the host, on the main thread. */
    public interface StatusCallback {
        void onPageStartLoad();

        void onPageFinish();

        void onRequestFocus();
    }

    private final Context mContext;
    private final WebView mWebView;
    private StatusCallback mStatusCallback;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SdkWebViewHolder(Context context) {
        // Opaque by default.
        this(context, false);
    }

    /**
     * @param transparent the page is drawn over the host's own background (for pages in dialogs)
     */
    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebViewHolder(Context context, boolean transparent) {
        mContext = context;
        mWebView = new WebView(context);
        if (transparent) {
            // Without this, the WebView's own background would hide the host's.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages that use localStorage or sessionStorage need this.
        settings.setDomStorageEnabled(true);
        // Having a WebViewClient keeps link navigation inside this WebView rather than passing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The status callback may be set late or never, so each use is null-checked.
                if (mStatusCallback != null) {
                    mStatusCallback.onPageStartLoad();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mStatusCallback != null) {
                    mStatusCallback.onPageFinish();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onRequestFocus(WebView view) {
                if (mStatusCallback != null) {
                    mStatusCallback.onRequestFocus();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // startActivityForResult needs an Activity. Returning false tells WebView no
                // chooser was shown, and the callback is not kept.
                if (!(mContext instanceof Activity)) {
                    return false;
                }
                // An earlier request still waiting is answered with null first, since WebView
                // waits for each callback to be answered before it opens another chooser.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                try {
                    ((Activity) mContext).startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    // No app can pick files. The callback is dropped, since a false return means
                    // this class must not answer it.
                    mFilePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Both getters return the same WebView.
     */
    public View getHolderView() {
        return mWebView;
    }

    public WebView getSdkWebView() {
        return mWebView;
    }

    /** Exposes obj to the page's JavaScript as window.name (before loadUrl, for the first page). */
    @SuppressLint("JavascriptInterface")
    public void setWebJSObj(String name, Object obj) {
        // A name already in use is replaced. The object takes effect from the next page load.
        mWebView.addJavascriptInterface(obj, name);
    }

    public void setStatusCallback(StatusCallback callback) {
        mStatusCallback = callback;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host may forward every result. parseResult gives
        // null on cancel, which tells the page nothing was picked. The callback is then cleared so
        // it is answered only once.
        if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }
}
