/*
 * Shows the user agreement in an SdkWebViewHolder placed inside the page's content area. Pressing
 * back returns to whichever page the static returnTarget names. RegisterPhoneView sets it to
 * "phone" before opening this page; it is read when back is clicked, so it must hold a page name
 * by then.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.userview.UserBaseView;

public class UserAgreementView extends UserBaseView<UserAgreementView> {

    private RelativeLayout containerLayout;
    private ImageView backButton;
    /**
     * Static page name for the back button, shared by all instances and kept until it is
     * reassigned.
     */
    public static String returnTarget;
    private RelativeLayout webContentLayout;
    private SdkWebViewHolder webViewHolder;
    public UserAgreementView(Activity activity, PageManager dialogController) {
        super(activity, dialogController);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_user_agreement_layout", activity), null);
        backButton = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_user_agreement_back_btn", activity));
        webContentLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_user_agreement_content_rl", activity));
        containerLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_user_agreement_container_rl", activity));
        // MATCH_PARENT in both dimensions, so the web view fills the content area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // One holder is created for each content view and added as a child of the content layout.
        webViewHolder = new SdkWebViewHolder(activity);
        webContentLayout.addView(webViewHolder.getHolderView(),params);
        return contentView;
    }

    @Override
    protected void onContentReady() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage(returnTarget);
            }
        });
        // Loads the agreement URL each time the content becomes ready, not only when the view is
        // created.
        webViewHolder.loadUrl(WebPageConfig.userAgreementUrl);
    }
}
