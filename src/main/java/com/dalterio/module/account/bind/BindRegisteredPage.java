/*
 * Asks for the password of an account that already exists, then submits the account name and that
 * password to the presenter for binding. The account name arrives through the package-level static
 * accountName, which BindAccountPage sets before this page is shown. setupViews shows that name in
 * a label and resets the password field to masked and empty. The Bind click stores the trimmed
 * password in a static and calls bindAccount. On success the same name and password go to
 * UserManager and the host's page callback is dismissed, while a failure only shows the
 * presenter's message.
 */
package com.dalterio.module.account.bind;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
 * 绑定已注册的账号，输入登录密码
 */

public class BindRegisteredPage extends BaseView implements BindCallback {

    /**
     * Written by BindAccountPage.onCheckResult; being static, it outlives any one page instance
     * and holds whatever name was checked last.
     */
    static String accountName;
    /**
     * Set on each Bind click and read back in onBindSuccess, so UserManager receives the value
     * that was submitted, not whatever the field holds when the answer arrives.
     */
    private static String password;

    private BindPhonePresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView;
    private TextView accountView;
    private TextView findPwdView;
    private EditText passwordInput;
    private ImageButton eyeButton;
    private ImageView pwdIcon;
    private Button bindButton;

    /**
     * Records which input type the eye button last applied; true means the password is shown in
     * plain text.
     */
    private boolean passwordVisible = false;

    /**
     * The presenter is created here, but it is attached only in setupViews and again in
     * onResume.
     */
    public BindRegisteredPage(BasePage host) {
        super(host);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Resolves the layout and each widget by resource name; each id must exist in this layout
        // for the casts and the later calls in setupViews to work.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_account_registered", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips", activity));
        accountView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_account_tv", activity));
        pwdIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        eyeButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        bindButton = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_bind_btn", activity));
        findPwdView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_find_pwd_tv", activity));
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
        tipsView.setText(ResourceUtil.getString("rsdk_fw_bind_account_registered_tips", activity));
        // The label is built in two steps: the prefix string is set, read back from the view and
        // joined with accountName; a null accountName prints as "null" through %s.
        accountView.setText(ResourceUtil.getString("rsdk_fw_bind_phone_xh_account", activity));
        accountView.setText(String.format("%s%s", accountView.getText().toString(), accountName));

        // Forces masked input on every setup so that a previous "visible" toggle does not carry
        // over; passwordVisible and the eye icon are reset with it.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        passwordInput.getText().clear();

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw length, so spaces enable Bind, but the click trims them and stops
                // with a toast.
                if (s.length() == 0) {
                    bindButton.setEnabled(false);
                } else {
                    bindButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        eyeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag first, then applies the matching input type and eye image; e.g.
                // starting masked, one click sets passwordVisible to true and switches to the
                // visible-password variation with the open-eye image.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        findPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the host's pages before opening a fixed web address through
                // BrowserLauncher.
                host.pageCallback.dismiss();

                BrowserLauncher.openUrl(activity, "http://m.publisher.example/dist/mine/findPwd");
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local shadows the static field; only a trimmed, non-empty value is stored
                // and sent, paired with the static accountName.
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入您的登录密码！");
                    return;
                }

                BindRegisteredPage.password = password;
                presenter.bindAccount(accountName, BindRegisteredPage.password);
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
        // The type string picks the tracking node: PHONE and ACCOUNT each log their own, and any
        // other value logs nothing but still completes the binding below.
        if ("PHONE".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_phone_done_index");
        } else if ("ACCOUNT".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_reg_done_index");
        }
        // Uses the statics captured at click time, then dismisses through the host's page
        // callback, which ends the flow.
        UserManager.getInstance().bindAccount(accountName, password);
        host.pageCallback.dismiss();
    }

    @Override
    public void onBindFailed(String type, String msg) {
        // The entered password stays in the field, so the user can correct it and press Bind
        // again.
        showToast(msg);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onResume() {
        // Re-attaches the presenter when the page resumes; the fields and statics are left as they
        // are.
        presenter.attach();
    }
}
