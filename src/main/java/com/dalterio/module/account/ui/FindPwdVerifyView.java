/*
 * Runs the code-verification step of password recovery for the contact chosen earlier.
 * onContentReady masks the contact for display according to contactType and labels the send
 * button. The send button asks the presenter to send an e-mail or mobile code. The onCodeSent
 * callbacks then disable it and run a 60-second countdown. The next button submits the account
 * name, contact, code and type to verifyFindPassword. On success the token, contact and name are
 * copied into FindPwdSettingView's static fields and the "pwdSet" page is reloaded. The countdown
 * is cancelled on back, on success and in releaseView.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.login.contract.FindPwdContract;
import com.dalterio.module.presenter.FindPasswordPresenter;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.track.Tracker;

/**
 * Verification step of password recovery. contactType, contact and accountName are static and must
 * be set by the previous page before this one is shown.
 */
public class FindPwdVerifyView extends UserBaseView implements FindPwdContract.View {
    public static String contactType;
    public static String contact;
    public static String accountName;
    private ImageButton backButton;
    private TextView boundTip;
    private EditText codeInput;
    private ImageView codeImage;
    private Button getCodeButton;
    private Button nextButton;
    /**
     * Bound to the main looper; the countdown callbacks post their button updates through it so
     * they run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //mvp
    private FindPwdContract.Presenter presenter;

    @Override
    public Object release() {
        return releaseView();
    }

    public FindPwdVerifyView(Activity activity, PageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new FindPasswordPresenter(this));
    }

    public void setPresenter(FindPwdContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_verify_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpv_back_ibtn", activity));
        boundTip = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpv_had_bound_tv", activity));
        codeInput = (EditText) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpv_code_et", activity));
        getCodeButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpv_code_get_code_btn", activity));
        nextButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpv_next_btn", activity));
        codeImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_user_fpv_code_img", activity));
        return contentView;
    }

    @Override
    protected void onContentReady() {
        presenter.start();//初始化
        // Asks for a number keyboard for the code.
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//不显示全屏输入界面
        //输入框焦点切换监听
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeImage.setImageResource(ResourceUtil.getDrawable("rsdk_user_verify_select", activity));
                } else {
                    codeImage.setImageResource(ResourceUtil.getDrawable("rsdk_user_verify", activity));
                }
            }
        });
        // contactType must not be null here, or equals throws. Only "email" and "mobile" change
        // the tip and button text.
        if (contactType.equals("email")) {
            String hideAccount;
            try {
                //邮箱前3位和@后面的前几个字符以外的字符【隐藏】
                //(\\w{3})(\\w+)(@\\w+),前3个字符，之后的字符，@之后的字符，将中间字符串隐藏：$1***$3
                hideAccount = contact.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
            } catch (Exception e) {
                e.printStackTrace();
                // If masking throws, for example because contact is null, the contact is shown as
                // it is.
                hideAccount = contact;
            }
            boundTip.setText(activity.getString(ResourceUtil.getStringId("rsdk_user_had_bound_email", activity)) + " " + hideAccount);
            getCodeButton.setText(ResourceUtil.getString("rsdk_user_get_email_code", activity));
        }
        if (contactType.equals("mobile")) {
            String hidePhone;
            try {
                //手机号码【第4位到第7位】隐藏
                hidePhone = contact.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");

            } catch (Exception e) {
                e.printStackTrace();
                hidePhone = contact;
            }
            boundTip.setText(activity.getString(ResourceUtil.getStringId("rsdk_user_had_bound_phone", activity)) + " " + hidePhone);
            getCodeButton.setText(ResourceUtil.getString("rsdk_user_get_verify_code", activity));

        }
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled before leaving, so it cannot later update this page's
                // button.
                countDownTimer.cancel();
                dialogController.showPage("pwdSelect");
            }
        });

        //获取验证码和重新发送按钮
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks are separate; for a contactType other than "email" or "mobile",
                // nothing is sent and no loading is shown.
                if (contactType.equals("email")) {
                    Tracker.trackSDKNodeLog(activity, "forget_mail_button_msn");
                    presenter.sendFindPasswordEmailCode(contact);
                    showLoading();
                }
                if (contactType.equals("mobile")) {
                    Tracker.trackSDKNodeLog(activity, "forget_phone_button_msn");
                    presenter.sendFindPasswordMobileCode(contact);
                    showLoading();
                }
            }
        });


        //下一步，重置密码效验验证码
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showErrorToast("请输入您的验证码！");
                    return;
                }
                // Only the tracking event depends on contactType here; the request below is sent
                // for any type.
                if (contactType.equals("mobile")) {
                    Tracker.trackSDKNodeLog(activity, "forget_phone_button_submit");
                }
                if (contactType.equals("email")) {
                    Tracker.trackSDKNodeLog(activity, "forget_mail_button_submit");
                }
                // The account name entered on the first page, and the phone or e-mail it is bound to.
                presenter.verifyFindPassword(FindPwdMainView.accountName, FindPwdVerifyView.contact, code, contactType);
                showLoading();
            }
        });

    }


    /**
     * Called once the mobile code has been sent: shows the message, disables the button and starts
     * the countdown; onCodeSentMail does the same.
     */
    @Override
    public void onCodeSentPhone(String msg) {
        showErrorToast(msg);
        getCodeButton.setEnabled(false);
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        // While counting down, the button has a transparent background and colored text; onFinish
        // restores the grey text and the transparent button background.
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
        countDownTimer.start();
    }

    @Override
    public void onCodeSentMail(String msg) {
        showErrorToast(msg);
        getCodeButton.setEnabled(false);
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
        countDownTimer.start();
    }

    /**
     * Copies this class's own static contact and accountName, not FindPwdMainView.accountName,
     * together with the token into the settings page before reloading it.
     */
    @Override
    public void onResetSuccess(String fToken, String msg) {
        showErrorToast(msg);
        //设置参数值
        FindPwdSettingView.fToken = fToken;
        FindPwdSettingView.contact = contact;
        FindPwdSettingView.userName = accountName;
        //取消倒计时
        countDownTimer.cancel();
        //切换页面
        dialogController.reloadPage("pwdSet");
    }

    @Override
    public void onError(String msg) {
        showErrorToast(msg);
    }

    /**
     * Counts 60 seconds in one-second ticks; the remaining time arrives in milliseconds and is
     * shown in whole seconds, e.g. 42500 becomes "42 S".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(final long l) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setText((l / 1000L) + " S");
                }
            });

        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again and gets back the label for the
            // current contactType.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(Color.parseColor("#999999"));
                    getCodeButton.setBackgroundResource(ResourceUtil.getDrawable("rsdk_btn_bg_tran", activity));
                    if (contactType.equals("email")) {
                        getCodeButton.setText(ResourceUtil.getString("rsdk_user_get_email_code", activity));
                    }
                    if (contactType.equals("mobile")) {
                        getCodeButton.setText(ResourceUtil.getString("rsdk_user_get_verify_code", activity));
                    }
                }
            });

        }
    };

    /**
     * Stops the presenter and cancels the countdown so no tick touches the button after release,
     * then releases through the base class.
     */
    public FindPwdVerifyView releaseView() {
        presenter.stop();
        countDownTimer.cancel();
        return (FindPwdVerifyView) super.release();

    }


}
