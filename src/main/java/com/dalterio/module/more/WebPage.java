/*
 * Hosts a web view inside the floating menu. Callers set the static url, title and showBackArrow,
 * then build the page. setupViews shapes the header from the instance's copies, creates the web
 * view holder once and loads the page url. onActivityResult passes results on to the holder.
 */
package com.dalterio.module.more;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;

/**
 * 悬浮球菜单内的网页页面 (福利/消息/客服/论坛/扩展项等)
 * url、title、showBackArrow 在构造前设置, 构造时记录下来
 */
public class WebPage extends BaseView {

    public static String url;
    public static String title;
    public static boolean showBackArrow;

    /**
     * Field initializers read the statics when the page is built, so later changes made for
     * another page do not alter this one.
     */
    private String pageUrl = url;
    private String pageTitle = title;
    private boolean pageBackArrow = showBackArrow;

    private FrameLayout container;
    private ViewGroup headerContent;
    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageButton screenButton;

    private SdkWebViewHolder webViewHolder;

    public WebPage(BasePage host) {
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
        return rootView;
    }

    @Override
    protected void setupViews() {
        // 无标题且无返回箭头时不显示标题栏
        headerContent.setVisibility(TextUtils.isEmpty(pageTitle) && !pageBackArrow ? View.GONE : View.VISIBLE);
        titleText.setText(pageTitle);
        // INVISIBLE keeps the arrow's space, so the title does not shift.
        backLayout.setVisibility(pageBackArrow ? View.VISIBLE : View.INVISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through the web view's own history. It leaves the page through
                // host.handleBack(true) only when there is no earlier page.
                if (null != webViewHolder && null != webViewHolder.getSdkWebView() && webViewHolder.getSdkWebView().canGoBack()) {
                    webViewHolder.getSdkWebView().goBack();
                } else {
                    host.handleBack(true);
                }
            }
        });
        // The screen button is always hidden on this page.
        screenButton.setVisibility(View.GONE);

        // The holder is made and added once; later setupViews calls reuse it instead of stacking
        // new web views in the container.
        if (webViewHolder == null) {
            webViewHolder = new SdkWebViewHolder(activity);
            container.addView(webViewHolder.getHolderView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // With no url nothing is loaded. Otherwise the url goes through RequestParams.buildFullUrl
        // and is loaded again on each setupViews.
        if (!TextUtils.isEmpty(pageUrl)) {
            webViewHolder.loadUrl(RequestParams.buildFullUrl(activity, pageUrl));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the holder exists are dropped.
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }
}
