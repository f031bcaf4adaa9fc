/*
 * Runs a three-step account binding screen: the user confirms their password, then enters an email
 * or phone number with a verification code, and finally sees a success panel. createView inflates
 * the layout and looks up each widget by resource name. setupViews chooses the starting step from
 * the static flowStage and wires listeners that check the input and hand it to the presenter. The
 * presenter answers through the BindView callbacks, which switch which of the three panels is
 * visible and call updateStep to redraw the progress bar. The token from the password step is kept
 * in the static verifyToken and sent with the bind request.
 */
package com.dalterio.module.account.bind;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.util.DisplayUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.account.bridge.TitleBarController;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

/**
 * Exactly one of verifyLayout, bindLayout and successLayout is made visible at each step change.
 * Every step change is paired with an updateStep call so that the progress bar matches the visible
 * panel.
 */
public class BindAccountView extends BaseView implements BindView {

    /**
     * The only value tested is "email", in setupViews and in the listeners. Any other value,
     * including "phone", gets the phone-number input, hint and icon. Because the field is static,
     * all instances share it.
     */
    public static String accountType;
    /**
     * This is set by onPasswordVerified and passed to presenter.bind. It is cleared when a normal
     * flow starts, after a successful bind and in onDestroy. The "Third" entry path keeps whatever
     * value it already holds.
     */
    public static String verifyToken;
    /**
     * Only the value "Third" has an effect: setupViews then skips the password step and sets this
     * field back to null, so the shortcut applies to one opening only.
     */
    public static String flowStage;
    private BindPresenter presenter;

    /**
     * The countdown callbacks post their widget updates through this handler, so the button text
     * always changes on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /*标题控件*/
    private RelativeLayout headerBackLayout;
    private TextView headerTitle;

    /*进度条控件*/
    private LinearLayout processLayout;
    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private View stepOneLine;
    private View stepTwoLine;
    private TextView checkText;
    private TextView modifyText;
    private TextView successText;

    /*密码控件*/
    private LinearLayout verifyLayout;
    private EditText passwordInput;
    private Button passwordNextButton;
    private ImageView passwordIcon;
    private ImageButton passwordClearButton;

    /*绑定控件*/
    private LinearLayout bindLayout;
    private EditText accountInput;
    private EditText codeInput;
    private Button nextButton;
    private ImageView accountIcon;
    private ImageView verifyIcon;
    private ImageButton accountClearButton;
    private ImageButton verifyClearButton;
    private Button verifyCodeButton;

    /*成功控件*/
    private LinearLayout successLayout;
    private Button successConfirmButton;

    /**
     * The presenter is set here, before setupViews calls presenter.start(), so start() never sees
     * a null presenter.
     */
    public BindAccountView(BasePage host) {
        super(host);
        //创建presenter并关联到本视图
        setPresenter(new TitleBarController(this.activity, this));
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Every widget below is found by its string resource name through ResourceUtil rather than
        // by a generated R id. A renamed layout id therefore fails only at runtime, when
        // findViewById returns null.
        View rootView = LayoutInflater.from(this.activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_as_bind_layout", this.activity), null);
        //标题控件
        headerBackLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", this.activity));
        headerTitle = rootView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", this.activity));

        //进度条控件
        processLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_process_ll", this.activity));
        stepOneText = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_one_tap_tv", this.activity));
        stepTwoText = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_two_tap_tv", this.activity));
        stepThreeText = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_three_tap_tv", this.activity));
        stepOneLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_one_process_ll", this.activity));
        stepTwoLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_two_process_ll", this.activity));
        stepOneLine = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_one_process_view", this.activity));
        stepTwoLine = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_two_process_view", this.activity));
        checkText = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_check_tv", this.activity));
        modifyText = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_modify_tv", this.activity));
        successText = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_success_tv", this.activity));

        //密码控件
        verifyLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_v_ll", this.activity));
        passwordInput = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_v_tv", this.activity));
        passwordNextButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_v_next_btn", this.activity));
        passwordIcon = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_v_img", this.activity));
        passwordClearButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_v_clear_ibtn", this.activity));

        //绑定控件
        bindLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_ll", this.activity));
        accountInput = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_p_et", this.activity));
        // This is the verification-code field of the bind panel. Its resource name differs in form
        // from its neighbours, so it must match the layout exactly as written.
        codeInput = rootView.findViewById(ResourceUtil.getId("rsdk_fw_fw_as_b_b_c_tv", this.activity));
        nextButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_c_next_btn", this.activity));
        accountIcon = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_p_img", this.activity));
        verifyIcon = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_c_img", this.activity));
        accountClearButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_p_clear_ibtn", this.activity));
        verifyClearButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_c_clear_ibtn", this.activity));
        verifyCodeButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_b_c_btn", this.activity));

        //成功控件
        successLayout = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_s_ll", this.activity));
        successConfirmButton = rootView.findViewById(ResourceUtil.getId("rsdk_fw_as_b_s_confirm_btn", this.activity));

        return rootView;
    }

    /**
     * This method dereferences widgets that createView assigns, so it depends on createView having
     * run first. presenter.start() is called before any listener is attached.
     */
    @Override
    protected void setupViews() {
        presenter.start();

        headerBackLayout.setVisibility(View.VISIBLE);
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the success confirm button both leave through
                // host.handleBack(true).
                host.handleBack(true);
            }
        });

        // This masks the typed password. The account and code fields are configured separately
        // further down.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With the "Third" path, the view opens directly on the bind panel at step 2 and relies on
        // a verifyToken already held in the static field. On any other path the stale token is
        // dropped and the view starts at the password step.
        if ("Third".equals(flowStage)){
            // flowStage is consumed here, so the next instance built starts at step 1 unless
            // flowStage is set to "Third" again.
            flowStage = null;
            verifyLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            updateStep(2);
        }else {
            verifyToken = null;
            verifyLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            updateStep(1);
        }
        // All clear buttons start hidden. Each one is shown only while its field has focus, as the
        // focus listeners below enforce.
        passwordClearButton.setVisibility(View.GONE);
        accountClearButton.setVisibility(View.GONE);
        verifyClearButton.setVisibility(View.GONE);

        // setRawInputType asks for a numeric keyboard but does not install a digit-only key
        // listener, so the field text is not limited to digits.
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // The field type, title, step-two label, icon and hint all depend on this choice, which is
        // fixed for the life of the view.
        if (accountType.equals("email")){
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            headerTitle.setText(ResourceUtil.getString("rsdk_fw_bind_email", this.activity));
            modifyText.setText(ResourceUtil.getString("rsdk_fw_bind_email", this.activity));
            accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email", this.activity));
            accountInput.setHint("请输入邮箱");
            codeInput.setHint("请输入验证码");
        }else {
            // The phone branch also uses setRawInputType, so it offers a numeric keyboard without
            // filtering what may be entered.
            accountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            headerTitle.setText(ResourceUtil.getString("rsdk_fw_bind_phone", this.activity));
            modifyText.setText(ResourceUtil.getString("rsdk_fw_bind_phone", this.activity));
            accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", this.activity));
            accountInput.setHint("请输入手机号");
            codeInput.setHint("请输入验证码");
        }

        // Each clear button empties only its own field and leaves focus and icons unchanged.
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.getText().clear();
            }
        });
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.getText().clear();
            }
        });
        verifyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.getText().clear();
            }
        });

        // Focus switches the icon to its "_select" drawable and shows the clear button. Losing
        // focus restores the plain drawable and hides the button.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    passwordIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd_select", activity));
                    passwordClearButton.setVisibility(View.VISIBLE);
                }else {
                    passwordIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_pwd", activity));
                    passwordClearButton.setVisibility(View.GONE);
                }
            }
        });
        // The icon pair follows accountType in the same way as setupViews: "email" uses the email
        // drawables and anything else uses the phone drawables.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    accountClearButton.setVisibility(View.VISIBLE);
                    if (accountType.equals("email")){
                        accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email_select", activity));
                    }else {
                        accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone_select", activity));
                    }
                }else {
                    if (accountType.equals("email")){
                        accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email", activity));
                    }else {
                        accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", activity));
                    }
                    accountClearButton.setVisibility(View.GONE);
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    verifyIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_select", activity));
                    verifyClearButton.setVisibility(View.VISIBLE);
                }else {
                    verifyIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
                    verifyClearButton.setVisibility(View.GONE);
                }
            }
        });

        // On this button, surrounding whitespace is trimmed first, so a password of only spaces
        // counts as empty and only raises the toast. The presenter's result arrives later through
        // onPasswordVerified or onFailed.
        passwordNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)){
                    showToast("请输入您的密码！");
                    return;
                }
                // The loading overlay is shown after the request is handed off. The callbacks
                // remove it, as described on onFailed and onBindSuccess.
                presenter.verifyPassword(password);
                showLoading();
            }
        });

        // This button checks the account first and then the code, and shows only the first
        // missing-field message. For example, if both fields are blank, only the account message
        // appears.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    if (accountType.equals("email")){
                        showToast("请输入您的邮箱！");
                    }else {
                        showToast("请输入您的手机号！");
                    }
                    return;
                }
                final String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    if (accountType.equals("email")){
                        showToast("请输入您的邮箱验证码！");
                    }else {
                        showToast("请输入您的手机验证码");
                    }
                    return;
                }
                // verifyToken comes from the password step, or from the static field on the
                // "Third" path. This view does not check it for null before the call.
                presenter.bind(account, code, verifyToken, accountType);
                showLoading();
            }
        });

        // Only the account field is required to request a code. The code field is not read here.
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)){
                    if (accountType.equals("email")){
                        showToast("请输入您的邮箱！");
                    }else {
                        showToast("请输入您的手机号！");
                    }
                    return;
                }
                // On success, onCodeSent disables this button and starts the 60-second countdown,
                // which stops repeat requests until it finishes.
                presenter.sendVerifyCode(account, accountType);
                showLoading();
            }
        });

        successConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
    }

    /**
     * The title is not shown. showToast hides the loading overlay, here as in onPasswordVerified
     * and onCodeSent; onBindSuccess calls hideLoading.
     */
    @Override
    public void onFailed(String title, String msg) {
        showToast(msg);
    }

    /**
     * The token is stored before the panel switch so that the bind button can send it. The loading
     * overlay is left to showToast, as noted on onFailed.
     */
    @Override
    public void onPasswordVerified(String token, String msg) {
        showToast(msg);
        // Overwriting the token here means a second successful password check replaces the first
        // token.
        verifyToken = token;
        verifyLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        updateStep(2);
    }

    /**
     * 获取验证码按钮的倒计时
     */
    private CountDownTimer countdownTimer = new CountDownTimer(60000, 1000) {
        // The timer runs for 60000 ms and ticks every 1000 ms. Each tick shows the remaining whole
        // seconds.
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division truncates. For example, 59400 ms left becomes 59400 / 1000
                    // = 59 and displays "59 S".
                    verifyCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        // When the countdown ends, the button is re-enabled and restored to its normal colour and
        // "get code" text.
        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setTextColor(Color.parseColor("#666666"));
                    verifyCodeButton.setText(ResourceUtil.getString("rsdk_fw_get_verify_code",activity));
                }
            });
        }
    };
    /**
     * The countdown runs only after the presenter confirms the code was sent. A failed send goes
     * to onFailed and leaves the button enabled.
     */
    @Override
    public void onCodeSent(String msg) {
        showToast(msg);
        // The disabled button gets a different text colour while the timer runs. onFinish sets it
        // back to #666666.
        verifyCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        verifyCodeButton.setEnabled(false);
        countdownTimer.start();
    }

    @Override
    public void onBindSuccess(String msg) {
        // Any value other than "phone" is logged as an email bind, the opposite default to
        // setupViews, which treats anything other than "email" as phone.
        if ("phone".equals(accountType)){
            Tracker.trackSDKNodeLog(activity,"account_safe_phone_done_index");
        }else {
            Tracker.trackSDKNodeLog(activity,"account_safe_email_done_index");
        }
        hideLoading();
        verifyLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateStep(3);
        // The token is single-use: it is cleared once the bind succeeds. The line after this one
        // casts host to AccountSafeController, so this callback requires that the host be of that
        // type, otherwise a ClassCastException is thrown.
        verifyToken = null;

        ((AccountSafeController)host).clearToRootPending = true;
    }

    @Override
    public void onDestroy() {
        // The statics are cleared so the next instance starts clean. flowStage is reset too, in
        // case the view was torn down before setupViews consumed it.
        verifyToken = null;
        flowStage = null;
        // Detaching the presenter and cancelling the timer stop later results and ticks from
        // touching widgets of a view that is gone.
        presenter.detach();
        countdownTimer.cancel();
    }

    /**
     * Redraws the three-dot progress bar. The current step's dot is enlarged, the dots up to it
     * use the selected background and the later dots use the normal one. Values other than 1, 2
     * and 3 change nothing except the final requestLayout.
     */
    private void updateStep(int step){
        // Dot sizes depend on orientation: 18 and 23 dp in portrait, and 13 and 16 dp in
        // landscape. Each is converted to pixels through DisplayUtil.dip2px.
        int screenOrientation = this.activity.getResources().getConfiguration().orientation;
        int normalSize; //小号
        int selectedSize; //大号
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT){
            normalSize = DisplayUtil.dip2px(this.activity, 18.0f);
            selectedSize = DisplayUtil.dip2px(this.activity, 23.0f);
        }else {
            normalSize = DisplayUtil.dip2px(this.activity, 13.0f);
            selectedSize = DisplayUtil.dip2px(this.activity, 16.0f);
        }
        // At step 1, only the first dot is selected and large. Only the first labels get the
        // highlight colour, and among the connectors only stepOneLayout is visible.
        if (step == 1){
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", this.activity));
            // The LayoutParams object is changed in place rather than set again with
            // setLayoutParams. The new size takes effect only through the requestLayout at the
            // end.
            ViewGroup.LayoutParams oneParams = stepOneText.getLayoutParams();
            oneParams.height = selectedSize;
            oneParams.width = selectedSize;
            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", this.activity));
            ViewGroup.LayoutParams twoParams = stepTwoText.getLayoutParams();
            twoParams.height = normalSize;
            twoParams.width = normalSize;
            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", this.activity));
            ViewGroup.LayoutParams threeParams = stepThreeText.getLayoutParams();
            threeParams.height = normalSize;
            threeParams.width = normalSize;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#999999"));
            successText.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneLine.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.GONE);
        }else if (step == 2){
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams oneParams = stepOneText.getLayoutParams();
            oneParams.height = normalSize;
            oneParams.width = normalSize;
            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams twoParams = stepTwoText.getLayoutParams();
            twoParams.height = selectedSize;
            twoParams.width = selectedSize;
            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", this.activity));
            ViewGroup.LayoutParams threeParams = stepThreeText.getLayoutParams();
            threeParams.height = normalSize;
            threeParams.width = normalSize;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successText.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoLine.setVisibility(View.GONE);
        }else if (step == 3){
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams oneParams = stepOneText.getLayoutParams();
            oneParams.height = normalSize;
            oneParams.width = normalSize;
            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams twoParams = stepTwoText.getLayoutParams();
            twoParams.height = normalSize;
            twoParams.width = normalSize;
            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", this.activity));
            ViewGroup.LayoutParams threeParams = stepThreeText.getLayoutParams();
            threeParams.height = selectedSize;
            threeParams.width = selectedSize;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successText.setTextColor(Color.parseColor("#D61318"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.VISIBLE);
        }
        // This request is needed because the dot sizes were changed by mutating LayoutParams
        // directly. Without it, the dots could keep their old sizes until something else triggered
        // a layout pass.
        processLayout.requestLayout();
    }
}
