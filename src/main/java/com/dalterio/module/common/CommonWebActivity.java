/*
 * Full-screen page that loads the URL from the webUrl extra into an SdkWebViewHolder inside the
 * content area, below a title bar with back and close buttons. onCreate reads the extra and sets
 * the layout. initViews must run before initWebView, because the status callback and the bridge
 * use the views it looks up. Back, whether from the button, the system key or page script, steps
 * through web history and finishes the activity once there is none. Page script reaches the
 * activity through a bridge registered as RaStarWeb, which can close the page, toggle the title
 * bar and navigate.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * 通用H5页面
 */
public class CommonWebActivity extends Activity {

    /**
     * Intent extra key that callers use to pass the page URL.
     */
    public static final String EXTRA_WEB_URL = "webUrl";
    /**
     * Name that page script uses to reach the WebJsBridge instance.
     */
    private static final String JS_BRIDGE_NAME = "RaStarWeb";

    private Activity activity;
    private SdkWebViewHolder webViewHolder;

    private RelativeLayout titleBar;
    private ImageButton backButton, closeButton;
    private TextView titleText;
    private RelativeLayout contentLayout;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        url = getIntent().getStringExtra(EXTRA_WEB_URL);
        setContentView(ResourceUtil.getLayoutId("rsdk_common_web_layout", activity));
        initViews();
        initWebView();
    }

    private void initViews() {
        titleBar = findViewById(ResourceUtil.getViewId("rsdk_common_wl_header_rl", activity));
        backButton = findViewById(ResourceUtil.getViewId("rsdk_common_wl_back_btn", activity));
        titleText = findViewById(ResourceUtil.getViewId("rsdk_common_wl_title_tv", activity));
        closeButton = findViewById(ResourceUtil.getViewId("rsdk_common_wl_close_btn", activity));
        contentLayout = findViewById(ResourceUtil.getViewId("rsdk_common_wl_content_rl", activity));

        // The bar starts visible; page script can hide it, or show it again with a title, through
        // the bridge.
        titleBar.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back while web history has an earlier page, and finishes the activity from
                // the first page.
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    webViewHolder.getSdkWebView().goBack();
                } else {
                    finish();
                }
            }
        });
        // Close always finishes, skipping any remaining web history.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        webViewHolder = new SdkWebViewHolder(activity, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The holder's view fills the whole content area.
        contentLayout.addView(webViewHolder.getHolderView(), params);

        WebJsBridge bridge = new WebJsBridge(activity);
        webViewHolder.setWebJSObj(JS_BRIDGE_NAME, bridge);
        // All three events run the same check, so the back button shows only when there is an
        // earlier page and stays hidden on the first page, where close is the way out.
        webViewHolder.setStatusCallback(new SdkWebViewHolder.StatusCallback() {
            @Override
            public void onPageStartLoad() {
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinish() {
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFocus() {
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
        });
        webViewHolder.loadUrl(url);
    }

    /**
     * Every result is forwarded to the holder; the activity handles none itself and does not call
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same rule as the header back button: web history first, then finish.
     */
    @Override
    public void onBackPressed() {
        if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
            webViewHolder.getSdkWebView().goBack();
        } else {
            finish();
        }
    }

    private class WebJsBridge extends SdkWebBridge implements CommonWebInterface {

        public WebJsBridge(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void showFullScreen() {
        }

        @Override
        @JavascriptInterface
        public void showSmallScreen() {
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            // Posted so finish runs through mHandler rather than on the script's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            // title is final so the posted Runnable can read it; a null title leaves the text view
            // empty.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same history-then-finish rule as the header back button, run through
                    // mHandler.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when there is no forward history.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });

        }

        /**
         * Each getter logs the value it returns and then passes the SdkWebBridge result back
         * unchanged.
         */
        @JavascriptInterface
        @Override
        public String getSDKAppID() {
            printLog("getSDKAppID ===>" + super.getSDKAppID());
            return super.getSDKAppID();
        }

        @JavascriptInterface
        @Override
        public String getSDKCCHID() {
            printLog("getSDKCCHID ===>" + super.getSDKCCHID());
            return super.getSDKCCHID();
        }

        @JavascriptInterface
        @Override
        public String getSDKMDID() {
            printLog("getSDKMDID ===>" + super.getSDKMDID());
            return super.getSDKMDID();
        }

        @JavascriptInterface
        @Override
        public String getSDKAccessToken() {
            // Turns the interface switch on before returning the token; unlike the other getters,
            // its log line leaves the value out.
            setSdkInterfaceSwitch(true);
            printLog("getSDKAccessToken ===>");
            return super.getSDKAccessToken();
        }

        @Override
        @JavascriptInterface
        public String getUInfo() {
            printLog("getUInfo ===>" + super.getUInfo());
            return super.getUInfo();
        }
    }
}
