/*
 * Drives phone-number registration: requesting an SMS code, entering the code and a password,
 * accepting the user agreement and submitting, all through a RegisterPhonePresenter that reports
 * back through the RegisterPhoneCallback methods. Each time onContentReady runs, it clears the
 * code and password, masks the password, re-checks the agreement and restores the code button. A
 * 60-second CountDownTimer locks the code button after onCodeSent and unlocks it on finish;
 * release cancels the timer along with the presenter. When loadHelpId is called, an error report
 * is sent, and a help icon appears that opens a web page keyed by the id that comes back.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.dalterio.framework.config.WebPageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonHttpCallback;
import com.dalterio.framework.http.RequestParams;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.account.contract.register.RegisterPhoneCallback;
import com.dalterio.module.account.contract.register.RegisterPhonePresenter;
import com.dalterio.module.presenter.RegisterPresenter;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.track.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneView extends UserBaseView implements RegisterPhoneCallback {
    private ImageButton backButton;
    private ImageButton showPwdButton;
    private ImageButton agreeButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private Button getCodeButton;
    private Button registerButton;
    private Button accountRegisterButton;
    private Button agreeLinkButton;
    private ImageView helpImage;
    /**
     * Set in the constructor to a RegisterPresenter; started in onContentReady and stopped in
     * release.
     */
    private RegisterPhonePresenter presenter;
    private boolean showPwd = false;
    /**
     * Agreement checkbox state; it must be true for registerButton to submit, and it is reset to
     * true each time the page is ready.
     */
    private boolean agreed = true;
    /**
     * Id passed to the help web page; it stays "" until an error report returns an "id".
     */
    private String helpId = "";
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private ImageView pwdIcon;

    public RegisterPhoneView(Activity activity, PageManager dialogController) {
        super(activity, dialogController);
        setPresenter(new RegisterPresenter(this));
    }

    public void setPresenter(RegisterPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_register_phone_layout", activity), null);
        backButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_back_btn", activity));
        showPwdButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_pwd_see_pwd_ibtn", activity));
        agreeButton = (ImageButton) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_agree_ibtn", activity));
        phoneEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_phone_et", activity));
        codeEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_code_et", activity));
        pwdEdit = (EditText) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_pwd_et", activity));
        agreeLinkButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_agree_btn", activity));
        registerButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_register_btn", activity));
        accountRegisterButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_pr_register_btn", activity));
        getCodeButton = (Button) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_code_get_code_btn", activity));
        helpImage = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_need_help", activity));
        phoneIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_phone_img", activity));
        codeIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_code_img", activity));
        pwdIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId("rsdk_user_rp_pwd_img", activity));
        return contentView;
    }

    /**
     * Bound to the main looper, so the timer callbacks always update the code button on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs for 60000 ms and ticks every 1000 ms. A single instance serves every code request:
     * start() in onCodeSent restarts it and cancel() stops it.
     */
    private CountDownTimer codeCountDown = new CountDownTimer(60 * 1000L, 1000L) {
        @Override
        public void onTick(final long l) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows whole seconds left using integer division, e.g. 42700 ms remaining
                    // gives "42 S".
                    getCodeButton.setText(String.valueOf(l / 1000) + " S");
                }
            });

        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the button's idle look so a new code can be requested;
                    // onContentReady also calls onFinish directly to get this reset.
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(Color.parseColor("#999999"));
                    getCodeButton.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_btn_bg_tran", activity));
                    getCodeButton.setText(ResourceUtil.getStringId("rsdk_user_get_phone_code", activity));
                }
            });
        }
    };

    @Override
    public void onCodeSent(String msg) {
        showErrorToast(msg);
        // The countdown starts only once the presenter confirms the code was sent, so a failed
        // request leaves the button clickable.
        codeCountDown.start();
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        // Stays unclickable until onFinish runs, which blocks repeat requests during the
        // countdown.
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
    }

    @Override
    protected void onContentReady() {
        // Every step below runs each time the content becomes ready, so listeners are reassigned
        // and form state is reset on each showing.
        presenter.start();
        // Hidden on each showing so that loadHelpId, which reports only while the icon is hidden,
        // can report again.
        helpImage.setVisibility(View.GONE);
        pwdEdit.getText().clear();
        codeEdit.getText().clear();
        // phoneEdit is not cleared, so the phone number survives a return to this page.
        phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        pwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        showPwd = false;
        // Matches showPwd being false, so the field and its eye icon start masked.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPwdButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));
        agreed = true;
        // stops a running countdown and resets the code button to its initial state
        codeCountDown.cancel();
        // Called directly because cancel does not run onFinish; this posts the reset of the
        // button's text, colour, background and clickability.
        codeCountDown.onFinish();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogController.showPage("login");
            }
        });
        // Asks for a numeric keyboard without replacing the field's key listener.
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // Each focus listener swaps its field's icon between the selected and normal drawable.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_phone_select", activity));
                } else {
                    phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_phone", activity));
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_pwd", activity));
                }
            }
        });
        codeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_verify_select", activity));
                } else {
                    codeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_user_verify", activity));
                }
            }
        });
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in CommonWebActivity, passing the built URL under the
                // "webUrl" extra.
                Intent intent = new Intent();
                // helpId starts as an empty string and is replaced by the "id" from the error
                // report when that response includes one.
                intent.putExtra("webUrl", RequestParams.buildUrlWithId(activity, WebPageConfig.errorPageUrl, helpId));
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });
        showPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same show/hide toggle as the recovery page: it flips showPwd, applies the input
                // type and eye icon, then moves the caret to the end.
                if (showPwd) {
                    showPwd = false;
                } else {
                    showPwd = true;
                }
                if (!showPwd) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwdButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_close", activity));

                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwdButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_eyes_open", activity));
                }
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });
        accountRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackSDKNodeLog(activity,"reg_phone_button_account");
                dialogController.reloadPage("account");
            }
        });
        agreeLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the agreement page to return to "phone" when its back button is pressed;
                // that page reads the static at click time.
                UserAgreementView.returnTarget = "phone";
                dialogController.showPage("agreement");
            }
        });
        // agreed was just reset to true, so at this point the confirmed image is the one shown.
        if (agreed) {
            agreeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_agree_confirm_status", activity));
        } else {
            agreeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_no_agree_status", activity));
        }
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips agreed and its image; the value is read when registerButton is
                // tapped.
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_no_agree_status", activity));
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtil.getDrawableId("rsdk_user_agree_confirm_status", activity));
                }
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty trimmed number is required here, with no format check; the
                // loading indicator is shown once the request has been made.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showErrorToast("请输入您的手机号码！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "reg_phone_button_msn");
                presenter.sendCode(phone);
                showLoading();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks phone, code, password and agreement in that order; the first failure
                // shows a toast and returns without calling the presenter. All three inputs are
                // trimmed, so a password of only spaces counts as empty.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showErrorToast("请输入您的手机号码！");
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showErrorToast("请输入短信验证码！");
                    return;
                }
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请输入您的密码！");
                    return;
                }
                if (!agreed) {
                    showErrorToast("请同意晨光用户协议！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "reg_phone_button_submit");
                presenter.register(phone, code, pwd);
                showLoading();
            }
        });
    }

    @Override
    public void onError(String msg) {
        showErrorToast(msg);
    }

    @Override
    public void loadHelpId(String msg) {
        // Once a successful report has made the icon visible, later calls send nothing until
        // onContentReady hides it again.
        if (View.GONE == helpImage.getVisibility()) {
            Tracker.trackSDKReportError(activity, new JsonHttpCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse apiResponse) {

                    // The icon is shown on a 200 response even when the data is empty or not valid
                    // JSON, in which case helpId keeps its previous value.
                    if (200 == apiResponse.code) {
                        if (!TextUtils.isEmpty(apiResponse.data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(apiResponse.data);
                                if (jsonObject.has("id")) {
                                    helpId = jsonObject.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        helpImage.setVisibility(View.VISIBLE);
                    }
                }

                // A failed report is ignored: the icon stays hidden and helpId keeps its value.
                @Override
                public void onBusinessError(int code, String msg) {

                }
            });

        }
    }

    @Override
    public RegisterPhoneView release() {
        presenter.stop();
        // Cancels the countdown so no more ticks post to the button after release.
        codeCountDown.cancel();
        return (RegisterPhoneView) super.release();
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        // Logs the submit-done event after the base class has closed the dialog.
        Tracker.trackSDKNodeLog(activity,"reg_phone_button_submit_done");
    }

    @Override
    public void showError(String msg) {
        // Defers entirely to the base class.
        super.showError(msg);
    }
}
