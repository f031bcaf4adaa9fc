/*
 * Shows a dialog that asks for an activation code, sends the code with the app id to the server,
 * and closes itself once the decrypted reply marks the code active. onCreateView binds the views
 * and routes every dismissal to the caller's onComplete. setUiBeforeShow wires an optional
 * scrolling notice from RemoteConfig, the website and QQ links, and the enter button, which trims
 * the input and calls activate. Back presses and outside taps are disabled, so successful
 * activation is how this code closes the dialog and triggers onComplete.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.RemoteConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.IniReader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.active.ActiveFlow;
import com.dalterio.module.common.api.ActiveRequests;

import org.json.JSONObject;

/**
 * 激活码界面
 */
public class ActivationDialog extends BaseDialog<ActivationDialog> {

    private RelativeLayout contentLayout, noticeLayout;
    private LinearLayout container;
    private TextView noticeText;
    private EditText codeInput;
    private Button enterButton, websiteButton, qqButton;
    /**
     * Website and QQ targets may be empty; their buttons then do nothing when tapped.
     */
    private String appId, websiteUrl, qqUrl;
    /**
     * Receives onComplete when the dialog is dismissed; may be null, in which case nothing is
     * reported.
     */
    private ActiveFlow.ActiveCallback callback;

    public ActivationDialog(Activity context, String appId, String website, String qq, ActiveFlow.ActiveCallback callback) {
        super(context, true);

        this.appId = appId;
        this.websiteUrl = website;
        this.qqUrl = qq;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_active_layout", mContext), null);
        codeInput = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_input_et", mContext));
        enterButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_enter_btn", mContext));
        websiteButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_website_btn", mContext));
        qqButton = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_qq_btn", mContext));
        noticeText = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_notice_tv", mContext));
        container = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_container_ll", mContext));
        noticeLayout = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_notice_rl", mContext));
        contentLayout = view.findViewById(ResourceUtil.getViewId("rsdk_common_al_content_rl", mContext));

        // The back key and outside taps cannot close the dialog, so it stays up until activate
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Runs on every dismissal, including the one activate triggers, so onComplete is the
        // caller's signal that activation succeeded.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null)
                    callback.onComplete();
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The notice bar needs both a title and a URL; if either is empty the bar is hidden and
        // gets no click handler.
        if (!TextUtils.isEmpty(RemoteConfig.topScrollTitle) && !TextUtils.isEmpty(RemoteConfig.topScrollUrl)) {
            noticeLayout.setVisibility(View.VISIBLE);
            // Repeating the title five times gives the marquee a long line to scroll, and
            // setSelected(true) on the next line lets a marquee-ellipsized TextView start moving.
            noticeText.setText(RemoteConfig.topScrollTitle + "     " + RemoteConfig.topScrollTitle + "     " + RemoteConfig.topScrollTitle + "      " + RemoteConfig.topScrollTitle + "     " + RemoteConfig.topScrollTitle);
            noticeText.setSelected(true);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserLauncher.openUrl((Activity) mContext, RemoteConfig.topScrollUrl);
                }
            });
        } else
            noticeLayout.setVisibility(View.GONE);

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(websiteUrl))
                    BrowserLauncher.openUrl((Activity) mContext, websiteUrl);
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(qqUrl))
                    IniReader.openQq(mContext, qqUrl);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a code made only of spaces counts as empty and gets the
                // prompt toast instead of a request.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    BrowserLauncher.showToast(mContext, "请输入您的内测资格码！");
                } else {
                    activate(code);
                }
            }
        });
    }

    /**
     * The reply's data field is encrypted, so it goes through CryptoUtil.decrypt before it is
     * parsed as JSON.
     */
    private void activate(String code) {
        ActiveRequests.activateCode(mContext, appId, code, new JsonHttpCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                try {
                    // Success needs decryption, parsing and an "active" field equal to "1". A
                    // thrown exception at any step, a missing key or another value all fall
                    // through to the failure toast, and the dialog stays open. Example:
                    // {"active":"1"} dismisses; {"active":"0"} shows the toast.
                    JSONObject jObj = new JSONObject(CryptoUtil.decrypt(mContext, response.data));
                    String isActive = jObj.getString("active");
                    if (isActive.equals("1")) {
                        dismiss();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BrowserLauncher.showToast(mContext, "内测资格码激活失败！");
            }

            @Override
            public void onBusinessError(int errorCode, String message) {
                // Business errors show the server's message as given and leave the dialog open for
                // another try.
                BrowserLauncher.showToast(mContext, message);
            }
        });
    }
}
