/*
 * Shows a payment web page inside the BaseView frame and lets that page drive the native side
 * through a JavaScript bridge. setupViews adds an SdkWebViewHolder to the content frame, registers
 * a PayJsBridge under BRIDGE_NAME, and loads WebPageConfig.payPageUrl after it passes through
 * RequestParams.buildUrlWithAuth. Bridge methods called by the page post their work to mHandler.
 * From there they close the view, show or hide the header, move forward in history, or start
 * WeChat payment or RSDKPayActivity.
 */
package com.dalterio.module.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.pay.RSDKPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayView extends BaseView {

    private static final String TAG = "WebPayView";
    /**
     * Name under which setupViews registers PayJsBridge with the web view holder.
     */
    private static final String BRIDGE_NAME = "RaStarPay";

    private RelativeLayout backLayout;
    private ImageView backImage;
    private TextView titleText;
    private ImageButton screenButton;

    private FrameLayout container;
    private ViewGroup headerContent;

    /**
     * Created in setupViews, so it is null before attach. The back handler, goForward and
     * onActivityResult check it.
     */
    private SdkWebViewHolder webViewHolder;

    public WebPayView(BasePage host) {
        super(host);

    }

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_web_layout", activity), null);
        container = (FrameLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_web_fl", activity));
        headerContent = (ViewGroup) rootView.findViewById(ResourceUtil.getId("rsdk_web_fw_header_content_rl", activity));
        backLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_web_header_back_rl", activity));
        titleText = (TextView) rootView.findViewById(ResourceUtil.getId("rsdk_web_fw_header_title_tv", activity));
        screenButton = (ImageButton) rootView.findViewById(ResourceUtil.getId("rsdk_fw_web_header_screen_ibtn", activity));
        backImage = (ImageView) rootView.findViewById(ResourceUtil.getId("rsdk_fw_web_back_img", activity));
        return rootView;
    }

    @Override
    protected void setupViews() {
        // The header stays hidden until the page calls showTitleBar.
        headerContent.setVisibility(View.GONE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back control walks back through web history first, and leaves the
                // view only when there is no history left.
                if (null != webViewHolder && null != webViewHolder.getSdkWebView() && webViewHolder.getSdkWebView().canGoBack()) {
                    webViewHolder.getSdkWebView().goBack();
                } else {
                    host.handleBack(true);
                }
            }
        });

        screenButton.setVisibility(View.GONE);
        // The holder view fills the content frame. The bridge is registered before loadUrl so the
        // page can reach it once loaded.
        webViewHolder = new SdkWebViewHolder(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(webViewHolder.getHolderView(), params);
        PayJsBridge bridge = new PayJsBridge(activity);
        webViewHolder.setWebJSObj(BRIDGE_NAME, bridge);
        String url = RequestParams.buildUrlWithAuth(activity, WebPageConfig.payPageUrl);
        webViewHolder.loadUrl(url);

        // The hardware back key always leaves the view and skips web history. Key down and key up
        // are both consumed, and only ACTION_UP acts, so one press closes the view once.
        webViewHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        host.handleBack(true);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Passes results on to the holder. Before setupViews there is no holder, and the result is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    private class PayJsBridge extends SdkWebBridge implements CommonWebInterface, PayWebInterface {

        public PayJsBridge(Context context) {
            super(context);
        }

        @Override
        public void openTemplate(String s) {

        }

        @Override
        @JavascriptInterface
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.handleBack(true);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(View.GONE);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goBack() {
            // Leaves the view through host.handleBack, like enClose and payClose, rather than
            // moving back in web history.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.handleBack(true);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Moves forward only when the web view has forward history; otherwise nothing
                    // happens.
                    if (null != webViewHolder && null != webViewHolder.getSdkWebView() && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showFullScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        @JavascriptInterface
        public void showSmallScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        @JavascriptInterface
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    host.handleBack(true);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void paySuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Toasts the result and closes the view. payFail does the same with its own
                    // message.
                    showToast("星币支付成功！");
                    host.handleBack(true);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast("星币支付失败！");
                    host.handleBack(true);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void payWeixin(final String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Expects JSON with string keys payUrl and queryUrl. Empty data toasts a
                    // failure and returns. A missing key or malformed JSON throws into the catch,
                    // so no payment starts.
                    if (TextUtils.isEmpty(data)) {
                        showToast("WeChat pay fail.");
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(data);
                        String payUrl = json.getString("payUrl");
                        // fails when the query url is missing
                        json.getString("queryUrl");
                        if (payUrl.contains("weixin://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(payUrl));
                            if (IniReader.isIntentAvailable(mContext, intent)) {
                                mContext.startActivity(intent);
                            } else {
                                showToast("需安装微信");
                            }

                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Referer", "https://pay.gameportal.example");
                            webViewHolder.getSdkWebView().loadUrl(payUrl, map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("WeChat pay exception.");
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void payUpomp(final String data) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(data)) {
                        showToast("upop pay fail.");
                    } else {
                        // Non-empty data is passed unchanged as payData to RSDKPayActivity,
                        // together with fixed payType and pay_source values.
                        Bundle bundle = new Bundle();
                        bundle.putString("payType", "upopPay");
                        bundle.putString("payData", data);
                        bundle.putString("pay_source","rs_pay");

                        Intent intent = new Intent(mContext, RSDKPayActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);

                    }
                }
            });
        }
    }
}
