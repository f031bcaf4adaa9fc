/*
 * Completes a phone binding when the checked number already belongs to an account: the user enters
 * that account's password and the page asks the presenter to bind. The number is read from the
 * static phone field, which the input page sets before switching here, and the submitted password
 * is also kept in a static field. setupViews shows the number, resets the password field to empty
 * and masked, and wires the listeners. The bind button calls presenter.bindPhone, and the result
 * comes back through onBindSuccess, which updates UserManager and dismisses the host's page, or
 * through onBindFailed, which shows a toast.
 */
package com.dalterio.module.account.bind;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.BrowserLauncher;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bridge.BindPresenter;
import com.dalterio.module.account.contract.bind.BindCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.track.Tracker;

/**
 * 已绑定手机号，输入密码进行绑定
 */

public class BindPhoneRegisteredPage extends BaseView implements BindCallback {

    // statics
    static String phone, password;
    // views
    private ImageButton eyesButton;
    private RelativeLayout backLayout;
    private TextView titleText, tipsText, phoneText, findPwdText;
    private ImageView pwdIcon;
    private EditText pwdInput;
    private Button bindButton;
    /**
     * True while the password is shown in clear text. The eye button flips this flag and then sets
     * the input type and icon from it, so all three change together.
     */
    private boolean passwordVisible;
    // presenters
    private BindPhonePresenter presenter;

    /**
     * Creates a BindPresenter with this page as its callback, so bind results return through
     * onBindSuccess and onBindFailed.
     */
    public BindPhoneRegisteredPage(BasePage basePage) {
        super(basePage);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_phone_registered", activity), null);
        backLayout = view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        tipsText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips", activity));
        phoneText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_phone_tv", activity));
        pwdIcon = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        pwdInput = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        eyesButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        bindButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_bind_btn", activity));
        findPwdText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_find_pwd_tv", activity));
        return view;
    }

    @Override
    protected void setupViews() {
        // The presenter is started on every setup, and onResume starts it again.
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.handleBack(false);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_bind_phone", activity));
        tipsText.setText(ResourceUtil.getString("rsdk_fw_bind_phone_registered_tips", activity));

        // The label is set from resources and then read back so the number can be appended to it:
        // a label "Account: " and phone "123" give "Account: 123".
        phoneText.setText(ResourceUtil.getString("rsdk_fw_bind_phone_xh_account", activity));
        phoneText.setText(String.format("%s%s", phoneText.getText().toString(), phone));

        // Resets to hidden password input every time the page is set up, so the field starts
        // masked, with its flag and eye icon to match.
        pwdInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
        passwordVisible = false;
        eyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        pwdInput.getText().clear();

        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only the icon tracks focus here; this page has no clear button.
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // As on the input page, enabling depends on the raw length, so a password made
                // only of spaces enables the button and is rejected after trimming when clicked.
                if (charSequence.length() == 0) {
                    bindButton.setEnabled(false);
                } else {
                    bindButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        eyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and the new state then picks the input type:
                // TYPE_TEXT_VARIATION_PASSWORD masks the text and
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows it.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    pwdInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
                    eyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Places the cursor at the end of the existing text after the input type changes,
                // so further typing continues at the end.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });

        findPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the host's page before opening the password-recovery page in a
                // browser, so the binding flow is left rather than kept open behind it.
                host.pageCallback.dismiss();
                BrowserLauncher.openUrl(activity, "https://m.gamesite.example/dist/mine/findPwd");
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed, so leading and trailing spaces are not part of the
                // value sent to the presenter or stored.
                String password = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入您的登录密码！");
                    return;
                }
                // Kept in the static field so that onBindSuccess passes the same value to
                // UserManager when the result arrives.
                BindPhoneRegisteredPage.password = password;

                // This page collects no SMS code, so an empty string goes in the code argument
                // alongside the number and password.
                presenter.bindPhone(phone, "", password);
            }
        });
    }

    @Override
    public void onBindSuccess(String type, String data) {
        // The type string only selects which tracking event is logged. Any other type logs nothing
        // but still binds locally and dismisses the page.
        if ("PHONE".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_phone_done_index");
        } else if ("ACCOUNT".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_reg_done_index");
        }
        // Uses the statics captured at click time; they must still be set when this callback
        // arrives.
        UserManager.getInstance().bindAccount(phone, password);
        host.pageCallback.dismiss();
    }

    @Override
    public void onBindFailed(String type, String data) {
        // On failure the page stays open with the typed password kept, so the user can correct it
        // and tap bind again.
        showToast(data);
    }

    @Override
    public void onResume() {
        presenter.start();
    }

    /**
     * Phone checks, code sending and the countdown belong to the other bind pages, so these
     * callbacks do nothing here.
     */
    @Override
    public void onPhoneChecked(boolean bound, boolean registered, String data) {}

    @Override
    public void onCheckPhoneFailed(String data) {}

    @Override
    public void startCountdown(String data) {}

    @Override
    public void onSendCodeFailed(String data) {}
}
