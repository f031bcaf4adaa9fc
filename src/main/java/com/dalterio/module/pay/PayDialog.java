/*
 * Hosts a payment web page inside a dialog that cannot be cancelled by touch or the system, and
 * turns calls from that page's JavaScript into results on the caller's RSActionCallback.
 * onCreateView inflates the layout and finds the content frame. setUiBeforeShow then puts a web
 * view in that frame, registers PayJsBridge under BRIDGE_NAME and loads the URL, so onCreateView
 * must run first. The page ends a payment through bridge methods that post work through the
 * bridge's handler, report success, failure or cancel, and dismiss the dialog. WeChat requests
 * open an app or reload the web view, and UnionPay requests hand the callback to RSDKPayActivity.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ToastUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.common.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends BaseDialog<PayDialog> {
    /**
     * Global name under which the bridge object is exposed to the page, so the page's scripts must
     * call their methods on this name.
     */
    private static final String BRIDGE_NAME="RaStarPay";

    private String url;
    private FrameLayout contentLayout;

    private RSActionCallback callback;
    private SdkWebViewHolder webViewHolder;

    /**
     * The callback may be null, and every report to it in this dialog is null-checked first.
     */
    public PayDialog(Activity activity,String url,RSActionCallback callback){
        super(activity,false);
        this.url=url;
        this.callback=callback;
    }


    @Override
    public View onCreateView() {
        // The layout and the view id are resolved from string names at runtime, so the compiler
        // cannot catch a renamed resource.
        int layoutId= ResourceUtil.getLayoutId("rsdk_pay_dialog_layout",mContext);

        View layoutView= LayoutInflater.from(mContext).inflate(layoutId,null);
        contentLayout=(FrameLayout) layoutView.findViewById(ResourceUtil.getId("rsdk_pay_dl_content_fl",mContext));

        return layoutView;
    }

    @Override
    public void setUiBeforeShow() {
        // With both kinds of cancel turned off, the user can leave only through the back-key
        // confirmation below or through the page's bridge calls, and each of those reports an
        // outcome before dismissing.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN opens the confirmation, so one back press gives one dialog
                // rather than one for the press and one for the release. Returning true consumes
                // the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    BrowserLauncher.showConfirmDialog(mContext, "您确定要退出支付吗？", true, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {

                            if (callback!=null){
                                callback.onCancel("支付被取消！");
                            }

                            // Confirming reports a cancel and closes the payment. Declining does
                            // nothing, so the payment page stays open.
                            dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    return true;
                }
                return false;
            }
        });

        // Adds the holder's view to the frame found in onCreateView, so contentLayout must already
        // be set. The bridge is registered before loadUrl so that it is in place when the page
        // loads.
        webViewHolder=new SdkWebViewHolder(mContext,true);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewHolder.getHolderView(),lp);
        PayJsBridge javaJsBridge=new PayJsBridge(mContext);
        webViewHolder.setWebJSObj(BRIDGE_NAME,javaJsBridge);
        webViewHolder.loadUrl(url);
    }

    /**
     * JavaScript interface methods are invoked off the UI thread. For that reason, every body that
     * touches the callback, the dialog or the web view is posted through the inherited mHandler
     * instead of running directly.
     */
    private class PayJsBridge extends SdkWebBridge implements CommonWebInterface,PayWebInterface{
        public PayJsBridge(Context context) {
            super(context);
        }

        /**
         * Layout requests from the page, such as small or full screen, are accepted and have no
         * effect.
         */
        @JavascriptInterface
        @Override
        public void showSmallScreen() {

        }

        @JavascriptInterface
        @Override
        public void showFullScreen() {

        }

        /**
         * Treated as a cancel by the user: onCancel is reported, then the dialog closes.
         */
        @JavascriptInterface
        @Override
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (callback!=null){
                        callback.onCancel("支付被取消！");
                    }
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * Steps back through the web history when it can, and on the first page acts like a
         * cancel. For example, after moving from page A to page B, the first goBack returns to A
         * and the second reports onCancel and closes the dialog.
         */
        @JavascriptInterface
        @Override
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        if (callback!=null){
                            callback.onCancel("支付被取消！");
                        }
                        dismiss();
                    }
                }
            });
        }

        /**
         * Without a forward entry in the history, this does nothing.
         */
        @JavascriptInterface
        @Override
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (webViewHolder != null) {
                        if (webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                            webViewHolder.getSdkWebView().goForward();
                        }
                    }
                }
            });
        }

        /**
         * Unlike enClose, this close is reported as a failure, with the same message that payFail
         * uses.
         */
        @JavascriptInterface
        @Override
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (callback!=null){
                        callback.onFailed("支付失败！");
                    }

                    dismiss();
                }
            });
        }

        /**
         * Success carries an empty Bundle, so no payment details are passed back to the caller.
         */
        @JavascriptInterface
        @Override
        public void paySuccess() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (callback!=null){
                        callback.onSuccess(new Bundle());
                    }
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payFail() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (callback!=null){
                        callback.onFailed("支付失败！");
                    }
                    dismiss();
                }
            });
        }

        /**
         * data must be JSON with both payUrl and queryUrl. getString throws when either is
         * missing, and the catch below then shows a toast without telling the callback.
         */
        @JavascriptInterface
        @Override
        public void payWeixin(final String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (TextUtils.isEmpty(data)) {
                        showToast("WeChat pay fail.");
                    } else {
                        try {
                            JSONObject dataJson=new JSONObject(data);
                            String payUrl=dataJson.getString("payUrl");
                            String queryUrl=dataJson.getString("queryUrl");

                            // A weixin: URL is opened as an external app through ACTION_VIEW. Any
                            // other URL, such as an https page, is reloaded in this same web view
                            // with a Referer header. Either way the dialog stays open and no
                            // result is reported here.
                            if (payUrl.contains("weixin://")){
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(payUrl));
                                // startActivity is reached only when this check passes, so a
                                // device without a handler gets a toast instead of a launch.
                                if (IniReader.isIntentAvailable(mContext,intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    showToast("需安装微信");
                                }
                            } else {
                                Map<String,String> header=new HashMap<>();
                                header.put("Referer","https://pay.example");
                                webViewHolder.getSdkWebView().loadUrl(payUrl,header);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("WeChat pay exception.");
                        }
                    }

                }
            });
        }

        /**
         * The page's data string is passed unchanged as the UnionPay pay data, with the game-pay
         * source, so that RSDKPayActivity reports the outcome to this dialog's callback.
         */
        @JavascriptInterface
        @Override
        public void payUpomp(final String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(data)) {
                        showToast("upop pay fail.");
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putString(RSDKPayActivity.PAY_TYPE_KEY,RSDKPayActivity.UPOP_PAY_TYPE);
                        bundle.putString(RSDKPayActivity.PAY_DATA_KEY,data);
                        bundle.putString(RSDKPayActivity.PAY_SOURCE_KEY,RSDKPayActivity.GAME_PAY_SOURCE);

                        Intent intent=new Intent(mContext,RSDKPayActivity.class);
                        intent.putExtras(bundle);

                        // Must be assigned before startActivity, because the activity reads this
                        // static field from onCreate onward and a callback cannot travel in the
                        // Intent. After this, the dialog dismisses without reporting, and the
                        // activity owns the result.
                        RSDKPayActivity.callback=callback;

                        mContext.startActivity(intent);
                        dismiss();
                    }
                }
            });
        }
    }

    private void showToast(String msg){
        ToastUtil.show(mContext,msg);
    }
}
