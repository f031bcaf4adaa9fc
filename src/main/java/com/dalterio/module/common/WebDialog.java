/*
 * Shows a web page at a given URL in a dialog whose back-key behaviour the caller sets, and frees
 * the page's web view on dismissal. onCreateView inflates the frame, applies the cancel rules and
 * installs a dismiss listener. That listener first notifies the optional DismissCallback, then
 * removes and destroys the web view. setUiBeforeShow makes a new SdkWebViewHolder, fills the
 * content layout with it, attaches a WebDialogBridge and loads the URL. With no close button, the
 * dialog ends by the back key when cancelable is true, or when the page calls enClose, or calls
 * goBack with no history left.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

public class WebDialog extends BaseDialog<WebDialog> {

    private SdkWebViewHolder webViewHolder;
    private FrameLayout contentLayout;
    private boolean cancelable;
    private String url;
    /**
     * Null when the three-argument constructor is used; the dismiss listener then only tears down
     * the web view.
     */
    private WebDialog.DismissCallback dismissCallback;

    private final static String jsInterfaceName = "RaStarWeb";

    /**
     * WebDialog
     * @param context
     * @param cancelable 是否支持手动关闭，用户点击系统后退按钮能否关闭
     * @param url
     */
    public WebDialog(Context context, boolean cancelable, String url) {
        super(context, false);
        this.cancelable = cancelable;
        this.url = url;
    }

    public WebDialog(Context context, boolean cancelable, String url, WebDialog.DismissCallback callback){
        super(context, false);
        this.cancelable = cancelable;
        this.url = url;
        this.dismissCallback = callback;
    }

    @Override
    public View onCreateView() {
        View dialogView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_web_dialog", mContext), null);
        contentLayout = (FrameLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_wd_content_fl", mContext));

        // Outside touches never close the dialog. The back key closes it only when cancelable was
        // true.
        setCancelable(cancelable); //设置全局是否可以点击返回键
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The callback runs before the web view is destroyed, so the page still exists
                // while the callback runs.
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
                // The page's web view goes with the dialog; a later show makes a new one.
                if (webViewHolder != null) {
                    contentLayout.removeView(webViewHolder.getHolderView());
                    webViewHolder.getSdkWebView().destroy();
                    webViewHolder = null;
                }
            }
        });

        return dialogView;
    }

    @Override
    public void setUiBeforeShow() {
        // A new holder is made on each call; it replaces the one the dismiss listener cleared.
        webViewHolder = new SdkWebViewHolder(mContext, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewHolder.getHolderView(), params);

        WebDialogBridge webDialogBridge = new WebDialogBridge(mContext);
        webViewHolder.setWebJSObj(jsInterfaceName, webDialogBridge);
        webViewHolder.loadUrl(url);
    }

    /**
     * Script calls arrive on a WebView background thread, so view work is posted through mHandler.
     * The title bar and full-screen calls are accepted and ignored.
     */
    private class WebDialogBridge extends SdkWebBridge implements CommonWebInterface {

        public WebDialogBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //no tile for index
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(String param) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //no tile for index
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showFullScreen() {
            //不支持全屏功能
        }

        @JavascriptInterface
        @Override
        public void showSmallScreen() {
            //不支持全屏功能
        }

        @JavascriptInterface
        @Override
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checks the holder again inside the runnable because a dismiss can clear it
                    // between the script call and this run. When there is no back history, the
                    // dialog closes instead.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        WebDialog.this.dismiss();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When there is no forward history, nothing happens.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
