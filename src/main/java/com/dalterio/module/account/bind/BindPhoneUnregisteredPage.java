/*
 * Completes a phone binding when the checked number has no account yet: the page requests an SMS
 * code, the user enters the code and sets a password twice, and the presenter performs the bind.
 * The number comes from the static phone field, which the input page sets before switching here.
 * setupViews builds a tip with the number highlighted and resets all three fields to empty and
 * masked. It then attaches one shared focus listener and one shared text watcher to the three
 * inputs, and finally requests a code. startCountdown locks the send button for sixty seconds, and
 * onBindSuccess passes the number and password to UserManager and then dismisses the page.
 */
package com.dalterio.module.account.bind;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import java.util.Locale;

/**
 * 未绑定手机号，设置密码进行绑定
 */

public class BindPhoneUnregisteredPage extends BaseView implements BindCallback {

    // statics
    static String phone, password;
    // views
    private ImageButton clearButton, eyesButton, confirmEyesButton;
    private RelativeLayout backLayout;
    private TextView titleText, tipsText, settingPwdText;
    private ImageView codeIcon, pwdIcon, confirmIcon;
    private EditText codeInput, pwdInput, confirmInput;
    private Button sendCodeButton, bindButton;
    /**
     * Show-in-clear flags for the password and confirmation fields, each flipped only by its own
     * eye button.
     */
    private boolean pwdVisible, confirmVisible;
    // presenters
    private BindPhonePresenter presenter;
    // others
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts down 60 000 ms in 1 000 ms steps. Each tick shows the whole seconds left by integer
     * division, so 59 400 ms left shows "59 S".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setText(String.format(Locale.getDefault(), "%s S", String.valueOf(millisUntilFinished / 1000)));
                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendCodeButton.setText(ResourceUtil.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    /**
     * One listener serves all three inputs and branches on which view changed focus. Only the code
     * field has a clear button to show or hide; the two password fields only swap their icon.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == codeInput) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_select", activity));
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    codeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
                    clearButton.setVisibility(View.GONE);
                }
            } else if (view == pwdInput) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                }
            } else if (view == confirmInput) {
                if (hasFocus) {
                    confirmIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    confirmIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        }
    };

    /**
     * Shared by all three inputs, so a change in any field rechecks all three and enables bind
     * only when none is empty. For example, code "1234", password "a" and an empty confirmation
     * leave the button disabled. The watcher does not compare the two passwords; the click handler
     * does.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!codeInput.getText().toString().isEmpty()
                    && !pwdInput.getText().toString().isEmpty()
                    && !confirmInput.getText().toString().isEmpty()) {
                bindButton.setEnabled(true);
            } else {
                bindButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };


    /**
     * Creates a BindPresenter with this page as its callback for code, countdown and bind results.
     */
    public BindPhoneUnregisteredPage(BasePage basePage) {
        super(basePage);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_phone_unregistered", activity), null);
        backLayout = view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        tipsText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips", activity));
        codeIcon = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_img", activity));
        sendCodeButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_btn", activity));
        codeInput = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_et", activity));
        clearButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_clear_ibtn", activity));
        settingPwdText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_setting_pwd", activity));
        pwdIcon = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        pwdInput = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        eyesButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        confirmIcon = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_confirm_img", activity));
        confirmInput = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_confirm_et", activity));
        confirmEyesButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_eyes_confirm_ibtn", activity));
        bindButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_bind_btn", activity));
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

        // Each tip string is fetched by setting it on tipsText and reading it back; the finished
        // text replaces both once the two parts are joined around the number.
        tipsText.setText(ResourceUtil.getString("rsdk_fw_bind_phone_unregistered_tips1", activity));
        String tips1 = tipsText.getText().toString();

        tipsText.setText(ResourceUtil.getString("rsdk_fw_bind_phone_unregistered_tips2", activity));
        String tips2 = tipsText.getText().toString();

        // Putting the number between the two parts fixes its position. The span below starts at
        // tips1.length() and ends at (tips1 + phone).length(), so with a 4-character tips1 and an
        // 11-digit number it colours indices 4 up to 15.
        String tips = tips1 + phone + tips2;
        SpannableStringBuilder style = new SpannableStringBuilder(tips);
        // 设置部分文字颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#31A6D2")), tips1.length(), (tips1 + phone).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // 配置给TextView
        tipsText.setText(style);

        settingPwdText.setText(ResourceUtil.getString("rsdk_fw_bind_phone_setting_pwd_hint", activity));

        // The code field gets a numeric keyboard, while both password fields start as masked text.
        codeInput.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER);
        pwdInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
        confirmInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
        // Both flags are reset together with the masked input types and closed eye icons, so flag,
        // icon and field agree when setup finishes.
        pwdVisible = false;
        confirmVisible = false;
        eyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        confirmEyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        // These clears run before the shared watcher is attached below, so they do not go through
        // it.
        codeInput.getText().clear();
        pwdInput.getText().clear();
        confirmInput.getText().clear();

        // The clear button stays hidden until the code field gains focus.
        clearButton.setVisibility(View.GONE);
        codeInput.setOnFocusChangeListener(focusListener);
        pwdInput.setOnFocusChangeListener(focusListener);
        confirmInput.setOnFocusChangeListener(focusListener);
        codeInput.addTextChangedListener(textWatcher);
        pwdInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the code re-runs the shared watcher, which then disables bind.
                codeInput.getText().clear();
            }
        });

        eyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and the new state then sets the input type and icon;
                // the cursor is put back at the end of the text afterwards.
                pwdVisible = !pwdVisible;
                if (!pwdVisible) {
                    pwdInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
                    eyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });

        confirmEyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the password toggle but uses its own flag, so each field's visibility
                // changes on its own.
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    confirmInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
                    confirmEyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    confirmInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyesButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests a code for the number in the static phone field; the presenter reports
                // back through this page's callbacks.
                presenter.sendVerifyCode(phone);
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: code, password, confirmation, then equality. The first
                // failure shows its toast and returns. All values are trimmed, so "abc " and "abc"
                // count as equal.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入短信验证码！");
                    return;
                }

                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请设置登录密码！");
                    return;
                }

                String confirm = confirmInput.getText().toString().trim();
                if (TextUtils.isEmpty(confirm)) {
                    showToast("请再次输入登录密码！");
                    return;
                }

                if (!pwd.equals(confirm)) {
                    showToast("您两次输入的登录密码不一致！");
                    return;
                }
                // Stored in the static field, which onBindSuccess reads when it hands the password
                // to UserManager.
                password = pwd;
                // Unlike the registered page, this call sends the entered code along with the
                // number and the new password.
                presenter.bindPhone(phone, code, password);
            }
        });

        // A code is requested once setup finishes, after all listeners are in place, so the first
        // send needs no tap.
        presenter.sendVerifyCode(phone);
    }

    @Override
    public void startCountdown(String data) {
        // Starts the 60-second timer and disables the send button, so another send has to wait
        // until onFinish enables it again; data is not used.
        countDownTimer.start();
        sendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        sendCodeButton.setEnabled(false);
    }

    @Override
    public void onPhoneChecked(boolean bound, boolean registered, String data) {}

    @Override
    public void onCheckPhoneFailed(String data) {}

    @Override
    public void onBindSuccess(String type, String data) {
        // The type string only selects which tracking event is logged. Any other type still binds
        // locally and dismisses the page.
        if ("PHONE".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_phone_done_index");
        } else if ("ACCOUNT".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_bang_reg_done_index");
        }
        UserManager.getInstance().bindAccount(phone, password);
        host.pageCallback.dismiss();
    }

    @Override
    public void onBindFailed(String type, String data) {
        // On failure the page stays open with all fields kept, so the user can correct them and
        // retry.
        showToast(data);
    }

    @Override
    public void onSendCodeFailed(String data) {
        // Shows the presenter's message without touching the send button or the timer.
        showToast(data);
    }

    @Override
    public void onResume() {
        presenter.start();
    }
}
