/*
 * Lets the user set a new password for an account that is not yet registered, then submits the
 * account name and password for binding. The name comes from the static accountName set by
 * BindAccountPage. setupViews highlights that name inside the tip text and resets both password
 * fields to masked and empty. One shared focus listener and one shared text watcher serve the
 * password and confirmation fields, and the watcher enables Bind once both contain text and
 * disables it when either becomes empty. A click checks both values and that they match before
 * calling bindAccount, and onBindSuccess records the pair with UserManager and dismisses the
 * host's page callback.
 */
package com.dalterio.module.account.bind;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bridge.BindPresenter;
import com.dalterio.module.account.contract.bind.BindCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.track.Tracker;

/**
 * 绑定未注册的账号，设置登录密码
 */

public class BindUnregisteredPage extends BaseView implements BindCallback {

    /**
     * Set by BindAccountPage.onCheckResult before this page is requested; read in setupViews for
     * the tip text and again for the bind call and UserManager.
     */
    static String accountName;
    /**
     * Holds the password sent with the latest Bind click; being static, it persists across
     * instances until the next click overwrites it.
     */
    static String password;

    private BindPhonePresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView;
    private EditText passwordInput;
    private ImageButton eyeButton;
    private ImageButton confirmEyeButton;
    private EditText confirmInput;
    private ImageView pwdIcon;
    private ImageView confirmIcon;
    private Button bindButton;

    /**
     * Each eye button has its own flag, so the two fields can be shown or masked independently.
     */
    private boolean passwordVisible = false;
    private boolean confirmVisible = false;

    public BindUnregisteredPage(BasePage host) {
        super(host);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Each resource name must exist in this layout, and each cast assumes the matching widget
        // type.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_account_unregistered", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips", activity));
        pwdIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        eyeButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        confirmIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_confirm_img", activity));
        confirmInput = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_confirm_et", activity));
        confirmEyeButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_eyes_confirm_ibtn", activity));
        bindButton = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_bind_btn", activity));
        return view;
    }

    @Override
    protected void setupViews() {
        presenter.attach();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(false);
            }
        });

        titleView.setText(ResourceUtil.getString("rsdk_fw_bind_account", activity));

        // The tip is assembled from two strings with the account name between them; the view's
        // text holds each part in turn until the finished text replaces it.
        tipsView.setText(ResourceUtil.getString("rsdk_fw_bind_account_unregistered_tips1", activity));
        String start = tipsView.getText().toString();
        tipsView.setText(ResourceUtil.getString("rsdk_fw_bind_account_unregistered_tips2", activity));
        // For example, with a first part of length 4 and accountName "abc", the span below runs
        // from index 4 to 7 and covers exactly the name; a null accountName concatenates as
        // "null", and those four characters are highlighted instead.
        String text = start + accountName + tipsView.getText().toString();

        // 账号名高亮显示
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#31A6D2"));
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the colour, while text
        // inserted at its end does not.
        spannableString.setSpan(blueSpan, start.length(), (start + accountName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsView.setText(spannableString);

        // Both fields are masked, their flags and eye images reset and their text cleared on each
        // setup, so no toggle state carries into a new setup.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        confirmVisible = false;
        eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        confirmEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        passwordInput.getText().clear();
        confirmInput.getText().clear();

        // One listener instance serves both fields and tells them apart by comparing the view it
        // receives.
        passwordInput.setOnFocusChangeListener(focusListener);
        confirmInput.setOnFocusChangeListener(focusListener);

        // Registering one watcher on both fields means an edit in either field re-checks both.
        passwordInput.addTextChangedListener(watcher);
        confirmInput.addTextChangedListener(watcher);

        eyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end after the input type change.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        confirmEyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle as above, applied only to the confirmation field, its own flag and
                // its own eye image.
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty password, empty confirmation, then mismatch, and each
                // shows its own toast and stops; e.g. "abc" and "abc " pass because both are
                // trimmed, while "abc" and "abd" stop at the mismatch.
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请设置登录密码！");
                    return;
                }

                String confirmPwd = confirmInput.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPwd)) {
                    showToast("请再次输入登录密码！");
                    return;
                }

                if (!password.equals(confirmPwd)) {
                    showToast("您两次输入的登录密码不一致！");
                    return;
                }

                // Only a matching, non-empty pair reaches this point; the static keeps it for
                // onBindSuccess.
                BindUnregisteredPage.password = password;
                presenter.bindAccount(accountName, BindUnregisteredPage.password);
            }
        });
    }

    @Override
    public void onToast(String msg) {

    }

    @Override
    public void onProgress(String msg) {

    }

    @Override
    public void onCheckResult(boolean error, boolean registered, String msg) {

    }

    @Override
    public void onBindSuccess(String type, String msg) {
        // PHONE and ACCOUNT types log different tracking nodes; any other type skips logging but
        // still records the binding and dismisses.
        if ("PHONE".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_phone_done_index");
        } else if ("ACCOUNT".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_reg_done_index");
        }
        // Passes the static name and password from the submitting click to UserManager, then
        // dismisses the host's page callback.
        UserManager.getInstance().bindAccount(accountName, password);
        host.pageCallback.dismiss();
    }

    @Override
    public void onBindFailed(String type, String msg) {
        // Both fields keep their text, so the user can retry without typing them again.
        showToast(msg);
    }

    @Override
    public void onError(String error) {

    }

    /**
     * Created as an instance field, so it exists before setupViews registers it; it reads the
     * field references only when focus changes.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus on either field switches only that field's icon; focus changes on any other
            // view are ignored.
            if (v == passwordInput) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                }
            } else if (v == confirmInput) {
                if (hasFocus) {
                    confirmIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    confirmIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Ignores the changed text s and reads both fields, so typing in the password field
            // while the confirmation is empty keeps Bind disabled; it tests raw emptiness, so
            // spaces enable Bind and are caught by the trimmed checks in the click handler.
            if (passwordInput.getText().toString().isEmpty() || confirmInput.getText().toString().isEmpty()) {
                bindButton.setEnabled(false);
            } else {
                bindButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onResume() {
        // Re-attaches the presenter on resume without resetting the fields.
        presenter.attach();
    }

}
