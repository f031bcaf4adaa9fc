/*
 * Shows the password-recovery channels for an account, letting the user choose between a masked
 * phone number and a masked email address. onContentReady reads the static phone, email and
 * accountName fields, shows only the options whose value is non-empty and masks each one before
 * display. Tapping an option copies the contact type, the unmasked contact and the account name
 * into FindPwdVerifyView's static fields and then reloads the "pwdCheck" page, so those statics
 * carry the choice to the next page.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.track.Tracker;

/**
 * Password-recovery page that offers phone or email as the channel. Its static phone, email and
 * accountName must be set before the page is shown, because onContentReady reads them once to decide
 * which options appear.
 */
public class FindPwdSelectView extends UserBaseView<FindPwdSelectView>{
    private ImageButton backButton;
    private RelativeLayout phoneTypeLayout;
    private RelativeLayout emailTypeLayout;
    /**
     * Static, so one value is shared by every instance and stays set after the page closes; null
     * or empty hides the phone option.
     */
    public static String phone;
    public static String email;
    public static String accountName;
    private TextView phoneText;
    private TextView emailText;

    public FindPwdSelectView(Activity activity, PageManager dialogController) {
        super(activity, dialogController);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_find_pwd_select_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_back_ibtn", activity));
        phoneTypeLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_phone_type_rl", activity));
        emailTypeLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_email_type_rl", activity));
        phoneText=(TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_phone_tv", activity));
        emailText=(TextView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_fps_email_tv", activity));
        return contentView;
    }

    @Override
    protected void onContentReady() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage("pwdMain");
            }
        });
        if(!TextUtils.isEmpty(phone)){
            phoneTypeLayout.setVisibility(View.VISIBLE);
            // hide the middle four digits of the phone number
            String phoneRule = "$1****$2";
            String pf = null;
            try {
                // Example: "13812345678" matches as "138", "1234" and "5678" and becomes
                // "138****5678". The pattern is not anchored, so fewer than eleven consecutive
                // digits gives no match and the number is shown unchanged.
                pf = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", phoneRule);
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the raw number is shown, so the label is never left empty.
                pf = phone;
            }
            phoneText.setText(pf);
            phoneTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindPwdVerifyView.contactType = "mobile";
                    // The unmasked number is handed on, not the masked text shown in the label.
                    FindPwdVerifyView.contact = phone;
                    FindPwdVerifyView.accountName = accountName;
                    Tracker.trackSDKNodeLog(activity, "forget_type_button_phone");
                    dialogController.reloadPage("pwdCheck");
                }
            });
        }else {
            phoneTypeLayout.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(email)){
            emailTypeLayout.setVisibility(View.VISIBLE);
            // keep the first three characters and the domain of the address
            String mailRule = "$1***$3";
            String emailTemp = null;
            try {
                emailTemp = email.replaceAll("(\\w{3})(\\w+)(@\\w+)", mailRule);
            } catch (Exception e) {
                e.printStackTrace();
                emailTemp = email;
            }
            emailText.setText(emailTemp);
            emailTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindPwdVerifyView.contactType = "email";
                    FindPwdVerifyView.contact = email;
                    // Both paths pass the account name on.
                    FindPwdVerifyView.accountName = accountName;
                    Tracker.trackSDKNodeLog(activity, "forget_type_button_mail");
                    dialogController.reloadPage("pwdCheck");
                }
            });
        }else {
            emailTypeLayout.setVisibility(View.GONE);
        }

        // When only the phone option remains, its gravity is set to centre so it sits alone in the
        // middle; the cast needs the option's parent to be a LinearLayout.
        if(!TextUtils.isEmpty(phone)&&TextUtils.isEmpty(email)){
            emailTypeLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) phoneTypeLayout.getLayoutParams();
            params.gravity= Gravity.CENTER;
        }
        // Mirror of the phone-only case for an email-only account. When both values are set,
        // neither block runs; when both are empty, both options stay hidden.
        if(!TextUtils.isEmpty(email)&&TextUtils.isEmpty(phone)){
            phoneTypeLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) emailTypeLayout.getLayoutParams();
            params.gravity= Gravity.CENTER;
        }
    }
}
