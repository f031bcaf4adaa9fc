/*
 * Shows a two-tab form that lets a visitor bind either a phone number (with verification code and
 * password) or a new account name and password, and hands the checked input to a BindPresenter.
 * createView looks up every widget, then setupViews resets the fields and wires the listeners; the
 * presenter later calls back startCountdown, onBindSuccess or onBindFailure. Both bind buttons
 * store the submitted name and password in lastAccount and lastPassword, which onBindSuccess
 * passes to UserManager after dismissing the page. A 60-second timer keeps the get-code button
 * disabled after the presenter calls startCountdown, and onResume resets it.
 */
package com.dalterio.module.account.bind;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bridge.LegacyBindPresenter;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.login.UserManager;
import com.dalterio.module.track.Tracker;

/**
 * Implements BindView so the presenter can drive the screen; the inherited host supplies back
 * handling and the pageCallback used to dismiss the page after a successful bind.
 */
public class VisitorBindView extends BaseView implements BindView{
    /**
     * One clear button per input field; each is visible only while its field has focus and empties
     * just that field when tapped.
     */
    private ImageButton clearPhoneBtn;
    private ImageButton clearVerifyBtn;
    private ImageButton clearPwdBtn;
    private ImageButton clearAccountBtn;
    private ImageButton clearAccountPwdBtn;
    private ImageButton clearAccountConfirmBtn;
    /**
     * Set just before each presenter bind call and read in onBindSuccess; they hold the trimmed
     * values the user typed, not the account string the presenter reports back.
     */
    private String lastAccount;
    private String lastPassword;

    private BindPresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleText;
    private Button phoneTabBtn;
    private Button accountTabBtn;
    private View tabSelectView;
    private View tabHelpView;

    private LinearLayout phoneLayout;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText phonePwdEdit;
    private Button getCodeBtn;
    private Button phoneBindBtn;

    private ImageView phoneIcon;
    private ImageView verifyIcon;
    private ImageView pwdIcon;



    private LinearLayout accountLayout;
    private EditText accountEdit;
    private EditText accountPwdEdit;
    private EditText accountConfirmEdit;
    private Button accountBindBtn;

    private ImageView accountIcon;
    private ImageView accountPwdIcon;
    private ImageView accountConfirmIcon;


    /**
     * Bound to the main looper, so the timer callbacks post their changes to getCodeBtn onto the
     * UI thread, whichever thread the timer itself runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs for 60 s with a tick every 1 s; it is started only by startCountdown and cancelled by
     * onResume.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division drops the fraction, so 59400 ms left shows "59 S" and the
                    // label counts down in whole seconds.
                    getCodeBtn.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Puts the button back as it was before startCountdown: enabled, grey text and
                    // the localized get-code label.
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setTextColor(Color.parseColor("#666666"));
                    getCodeBtn.setText(ResourceUtil.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };
    /**
     * 1 means the phone tab and 2 the account tab, matching the values the tab buttons pass to
     * switchTab.
     */
    private int currentTab = 1;

    /**
     * Builds its own LegacyBindPresenter over the inherited activity and this view, so a presenter
     * is set once the constructor returns; setPresenter can replace it later.
     */
    public VisitorBindView(BasePage host) {
        super(host);
        this.setPresenter(new LegacyBindPresenter(activity, this));
    }

    /**
     * Replaces the current presenter; setupViews, the click handlers and onResume all use
     * whichever one is stored here.
     */
    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates the bind layout with no parent and resolves each widget by its resource name
     * through ResourceUtil before returning the root. setupViews dereferences all of these fields,
     * so it depends on this method having run first.
     */
    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_account_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        phoneTabBtn = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_tap_p_btn", activity));
        accountTabBtn = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_tap_a_btn", activity));
        tabSelectView = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_tap_select_view", activity));
        tabHelpView = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_tap_help_view", activity));

        phoneLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_ll", activity));
        phoneEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_et", activity));
        phoneIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_img", activity));

        verifyCodeEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_tv", activity));
        getCodeBtn = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_btn", activity));
        verifyIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_img", activity));

        phonePwdEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        pwdIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_img", activity));

        phoneBindBtn = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_bind_btn", activity));

        accountLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_rl", activity));
        accountEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_a_et", activity));
        accountIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_a_img", activity));
        accountPwdEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_p_et", activity));
        accountPwdIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_p_img", activity));
        accountConfirmEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_pa_et", activity));
        accountConfirmIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_pa_img", activity));
        accountBindBtn = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_bind_btn", activity));

        clearPhoneBtn = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_clear_ibtn", activity));
        clearVerifyBtn = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_c_clear_ibtn", activity));
        clearPwdBtn = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_pwd_clear_ibtn", activity));

        clearAccountConfirmBtn = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_pa_clean_ibtn", activity));
        clearAccountBtn = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_a_clear_ibtn", activity));
        clearAccountPwdBtn = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_p_clean_ibtn", activity));
        return view;
    }



    @Override
    protected void setupViews() {
        // The presenter is started on every setup. currentTab goes back to 1 without a call to
        // switchTab, so the visible panel, tab colours and selector position are not changed here.
        presenter.start();
        currentTab = 1;
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(false);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_bind_account", activity));

        // setRawInputType only changes the content type and installs no digit key listener, so a
        // numeric keyboard is requested but other characters are not filtered out.
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);


        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        // Clearing all six fields on each setup means a reopened page never shows earlier input,
        // passwords included.
        phoneEdit.getText().clear();
        verifyCodeEdit.getText().clear();
        phonePwdEdit.getText().clear();
        accountEdit.getText().clear();
        accountPwdEdit.getText().clear();
        accountConfirmEdit.getText().clear();

        // Clear buttons start hidden; only the focus listeners further down make them visible.
        clearPhoneBtn.setVisibility(View.GONE);
        clearVerifyBtn.setVisibility(View.GONE);
        clearPwdBtn.setVisibility(View.GONE);

        clearPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.getText().clear();
            }
        });

        clearVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.getText().clear();
            }
        });

        clearPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phonePwdEdit.getText().clear();
            }
        });
        clearAccountBtn.setVisibility(View.GONE);
        clearAccountPwdBtn.setVisibility(View.GONE);
        clearAccountConfirmBtn.setVisibility(View.GONE);

        clearAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.getText().clear();
            }
        });

        clearAccountPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountPwdEdit.getText().clear();
            }
        });
        clearAccountConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountConfirmEdit.getText().clear();
            }
        });


        // Each tab tap switches panels and logs a tracking node, even when that tab is already the
        // selected one.
        phoneTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
                Tracker.trackSDKNodeLog(activity, "account_bang_phone_index");
            }
        });

        accountTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
                Tracker.trackSDKNodeLog(activity, "account_bang_reg_index");
            }
        });

        // Text class with password variation masks the typed characters in all three password
        // fields.
        phonePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        accountPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        accountConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Trims and checks phone, code and password in that order, stopping with a toast at the
        // first empty one; only when all three are present is the attempt tracked and sent.
        // Trimming also strips surrounding spaces from the password, so " abc " is submitted as
        // "abc".
        phoneBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                String code = verifyCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入手机验证码！");
                    return;
                }
                String pwd = phonePwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入你的密码！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "account_phone_button_bang");
                // Saved before the presenter call so that onBindSuccess can hand exactly these
                // submitted values to UserManager.
                lastAccount = phone;
                lastPassword = pwd;

                presenter.bindPhone(phone, code, pwd);
            }
        });

        // Same pattern as the phone button plus a match check. The comparison runs on trimmed
        // values, so "abc " and "abc" count as equal and "abc" is what gets sent.
        accountBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("请出入您的账号名！");
                    return;
                }
                String pwd = accountPwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入您的密码！");
                    return;
                }
                String pwdConfirm = accountConfirmEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwdConfirm)) {
                    showToast("请再次输入您的密码！");
                    return;
                }
                if (!pwd.equals(pwdConfirm)) {
                    showToast("您两次输入的密码不一致！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "account_reg_button_bang");
                lastAccount = account;
                lastPassword = pwd;

                presenter.bindAccount(account, pwd);

            }
        });


        // Only checks that a phone number is present. The button stays enabled until the presenter
        // calls startCountdown, so each tap before then sends another bindCode request.
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                presenter.bindCode(phone);
            }
        });

        // Each field is paired with its icon and clear button: gaining focus swaps in the selected
        // icon and shows the clear button, losing focus restores the plain icon and hides it.
        // Since one view holds focus at a time, at most one clear button shows after setup.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone_select", activity));
                    clearPhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", activity));
                    clearPhoneBtn.setVisibility(View.GONE);
                }
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_select", activity));
                    clearVerifyBtn.setVisibility(View.VISIBLE);
                } else {
                    verifyIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
                    clearVerifyBtn.setVisibility(View.GONE);
                }
            }
        });

        phonePwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                    clearPwdBtn.setVisibility(View.VISIBLE);
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                    clearPwdBtn.setVisibility(View.GONE);
                }
            }
        });

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user_select", activity));
                    clearAccountBtn.setVisibility(View.VISIBLE);
                } else {
                    accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user", activity));
                    clearAccountBtn.setVisibility(View.GONE);
                }
            }
        });

        // Both password fields on the account tab reuse the phone tab's password icons.
        accountPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountPwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                    clearAccountPwdBtn.setVisibility(View.VISIBLE);
                } else {
                    accountPwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                    clearAccountPwdBtn.setVisibility(View.GONE);
                }
            }
        });

        accountConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountConfirmIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                    clearAccountConfirmBtn.setVisibility(View.VISIBLE);
                } else {
                    accountConfirmIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                    clearAccountConfirmBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called by the presenter; starts the 60 s timer, turns the text blue and disables the button
     * until onFinish or onResume re-enables it.
     */
    @Override
    public void startCountdown(String message) {
        countDownTimer.start();
        getCodeBtn.setTextColor(Color.parseColor("#31A6D2"));
        getCodeBtn.setEnabled(false);
    }

    /**
     * Only "PHONE" and "ACCOUNT" are tracked; any other type skips tracking but still shows the
     * toast, dismisses the page and binds. The toast shows the account argument from the
     * presenter, while UserManager receives lastAccount and lastPassword captured at click time.
     */
    @Override
    public void onBindSuccess(String type, String account) {
        if ("PHONE".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_phone_done");
        } else if ("ACCOUNT".equals(type)) {
            Tracker.trackSDKNodeLog(activity, "account_reg_done");
        }
        showToast(account);
        this.host.pageCallback.dismiss();
        UserManager.getInstance().bindAccount(lastAccount, lastPassword);
    }

    @Override
    public void onBindFailure(String type, String message) {
        showToast(message);
    }

    @Override
    public void onResume() {
        // Stops any running countdown and, as its cancel() skips onFinish, re-enables the button.
        presenter.start();
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    /**
     * Shows one panel, hides the other, colours the chosen tab red and the other grey, then slides
     * tabSelectView between the two views' left positions over 500 ms. TranslateAnimation deltas
     * are offsets from tabSelectView's layout position and fillAfter only keeps the drawn result,
     * so getLeft gives the same values on every call: with left 0 and leftHelp 300, the account
     * tab slides it from 0 to 300 px and the phone tab from 300 back to 0.
     */
    private void switchTab(int tab) {
        this.currentTab = tab;
        int left = tabSelectView.getLeft();
        int leftHelp = tabHelpView.getLeft();
        TranslateAnimation animation;
        if (tab == 1) {
            phoneLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            phoneTabBtn.setTextColor(Color.parseColor("#D61318"));
            accountTabBtn.setTextColor(Color.parseColor("#666666"));
            animation = new TranslateAnimation(leftHelp, left, 0, 0);
        } else {
            phoneLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountTabBtn.setTextColor(Color.parseColor("#D61318"));
            phoneTabBtn.setTextColor(Color.parseColor("#666666"));
            phoneTabBtn.setTextColor(Color.parseColor("#666666"));
            animation = new TranslateAnimation(left, leftHelp, 0, 0);
        }
        animation.setDuration(500);
        animation.setFillAfter(true);
        tabSelectView.startAnimation(animation);
    }
}
