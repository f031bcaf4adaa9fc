/*
 * Hosts a web page at a given URL inside a dialog and tears down its web view when the dialog is
 * dismissed. onCreateView inflates the frame and installs the dismiss listener. setUiBeforeShow
 * builds a new SdkWebViewHolder, adds it full size to the content layout, exposes a
 * CustomServiceBridge to page scripts and loads the URL. The webViewHolder field is shared by the
 * close button path, the bridge, handleActivityResult and the dismiss listener, and it is null
 * whenever no page is live. Through the bridge a page can close the dialog or move through its own
 * history.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

public class CustomServiceWebDialog extends BaseDialog<CustomServiceWebDialog> {

    /**
     * Null before the first setUiBeforeShow and after each dismiss. Each reader in this class
     * checks for null before using it.
     */
    private SdkWebViewHolder webViewHolder;
    private RelativeLayout containerLayout;
    private RelativeLayout contentLayout;
    private ImageButton closeButton;
    private boolean cancelable;
    private String url;

    /**
     * Name passed with the bridge to setWebJSObj; page scripts reach the bridge under this name.
     */
    private final static String jsInterfaceName = "RaStarWeb";

    public CustomServiceWebDialog(Context context, boolean cancelable, String url) {
        super(context, false);
        this.cancelable = cancelable;
        this.url = url;
    }

    @Override
    public View onCreateView() {
        View dialogView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_custom_service_web_layout", mContext), null);
        containerLayout = (RelativeLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_wl_container_rl", mContext));
        closeButton = (ImageButton) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_wl_close_btn", mContext));
        contentLayout = (RelativeLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_wl_content_rl", mContext));

        // The back key may close the dialog, but a touch outside it never does.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing fires the dismiss listener above, which removes and destroys the web
                // view.
                CustomServiceWebDialog.this.dismiss();
            }
        });

        webViewHolder = new SdkWebViewHolder(mContext, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent params make the page fill the content layout.
        contentLayout.addView(webViewHolder.getHolderView(), params);

        CustomServiceBridge customServiceBridge = new CustomServiceBridge(mContext);
        webViewHolder.setWebJSObj(jsInterfaceName, customServiceBridge);
        webViewHolder.loadUrl(url);
    }

    /**
     * Hands an activity result to the live page's holder. After a dismiss the holder is null and
     * the result is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(webViewHolder!=null){
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Methods marked JavascriptInterface are called by page script on a WebView background thread,
     * not the UI thread, so each one that touches views posts its work through mHandler. The title
     * bar and screen-size calls are accepted and do nothing here.
     */
    private class CustomServiceBridge extends SdkWebBridge implements CommonWebInterface {

        public CustomServiceBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CustomServiceWebDialog.this.dismiss();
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
                    // The holder is checked again inside the runnable because a dismiss can null
                    // it between the script call and this run. When there is no back history, the
                    // dialog itself closes.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        CustomServiceWebDialog.this.dismiss();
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

}
