/*
 * Runs a three-step flow on one page for binding or changing a phone or email contact: step one
 * confirms the current contact with a code, step two takes the new contact and its code, and step
 * three shows success. createView must run before setupViews, which fills in texts and listeners
 * from the static contact, contactType, verifyType and action fields that must be set beforehand.
 * Button clicks call the presenter, and the presenter reports back through the AccountBindView
 * callbacks, which swap the three layouts and call updateSteps. Two 60-second timers lock each
 * send-code button after a code is sent, and onResume unlocks both.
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
import com.dalterio.module.account.contract.bind.AccountBindPresenter;
import com.dalterio.module.account.contract.bind.AccountBindView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.account.bridge.AccountBindBridge;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.login.AccountCache;
import com.dalterio.module.api.AccountConfig;
import com.dalterio.module.account.model.AccountInfo;

public class BoundAccountPage extends BaseView implements AccountBindView {

    private String verifyToken = "1";
    /**
     * These four fields are static, so they are shared by every instance and must be set before
     * setupViews runs. setupViews calls equals on verifyType, action and contactType, so each must
     * be non-null by then. contact is the existing contact that receives the step-one code.
     */
    public static String contact;
    public static String contactType;
    public static String verifyType;
    public static String action;
    /**
     * Set when the step-two code is requested and read by onContactBound. It holds the field's
     * value at send time, not at save time.
     */
    private String pendingContact;

    /**
     * The timer callbacks post their button changes through this main-looper handler, so the views
     * are always touched on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccountBindPresenter presenter;
    private LinearLayout processLayout, stepOneProcessLayout, stepTwoProcessLayout;
    private TextView stepOneText, stepTwoText, stepThreeText, checkText, modifyText, successStepText;
    private View stepOneProcessView, stepTwoProcessView;

    private LinearLayout verifyLayout;
    private TextView maskedContactText;
    private EditText verifyInput;
    private Button verifyNextButton;
    private Button verifySendButton;
    private ImageView verifyTypeIcon;
    private ImageButton verifyClearButton;

    private LinearLayout contactLayout;
    private TextView headerTitle;
    private EditText contactInput;
    private EditText contactCodeInput;
    private Button sendContactCodeButton;
    private Button contactSaveButton;
    private ImageView contactTypeIcon;
    private ImageButton contactClearButton;
    private ImageView verifyCodeIcon;
    private ImageView contactCodeIcon;
    private ImageButton contactCodeClearButton;

    private LinearLayout successLayout;
    private TextView successText;
    private Button successConfirmButton;
    private RelativeLayout headerBack;

    /**
     * Passes this page as the view to the bridge, so every presenter result comes back through the
     * callbacks below.
     */
    public BoundAccountPage(AccountSafeController host) {
        super(host);
        setPresenter(new AccountBindBridge(activity, this));
    }

    @Override
    public void setPresenter(AccountBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by name at run time. A name missing from the layout
        // leaves its field null, and setupViews would then fail on it.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_as_change_bound_layout", activity), null);
        headerBack = view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        headerTitle = view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        processLayout = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_process_ll", activity));
        stepOneText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_one_tap_tv", activity));
        stepTwoText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_two_tap_tv", activity));
        stepThreeText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_three_tap_tv", activity));
        stepOneProcessLayout = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_one_process_ll", activity));
        stepTwoProcessLayout = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_two_process_ll", activity));
        stepOneProcessView = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_one_process_view", activity));
        stepTwoProcessView = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_step_two_process_view", activity));
        checkText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_check_tv", activity));
        modifyText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_modify_tv", activity));
        successStepText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_b_success_tv", activity));

        verifyLayout = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_ll", activity));
        maskedContactText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_p_tv", activity));
        verifyInput = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_c_tv", activity));
        verifyNextButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_next_btn", activity));
        verifyCodeIcon = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_c_img", activity));
        verifyTypeIcon = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_type_img", activity));
        verifyClearButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_clear_ibtn", activity));
        verifySendButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_c_btn", activity));

        contactLayout = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_ll", activity));
        contactInput = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_p_et", activity));
        contactCodeInput = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_c_tv", activity));
        contactTypeIcon = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_type_img", activity));
        contactCodeIcon = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_c_img", activity));
        sendContactCodeButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_c_btn", activity));
        contactSaveButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_v_save_btn", activity));
        contactClearButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_p_clear_ibtn", activity));
        contactCodeClearButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_c_c_clear_ibtn", activity));

        successLayout = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_s_ll", activity));
        successText = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_s_tv", activity));
        successConfirmButton = view.findViewById(ResourceUtil.getId("rsdk_fw_as_cb_s_confirm_btn", activity));

        return view;
    }

    /**
     * Cooldown for the step-one send button: 60 s total with a tick every second. Integer division
     * truncates the label, so 42700 ms left shows "42 S". onFinish enables the button again and
     * restores its label.
     */
    private CountDownTimer verifyCountdown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (verifySendButton != null) {
                        String remainTime = String.valueOf(millisUntilFinished / 1000);
                        verifySendButton.setText(remainTime + " S");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (verifySendButton != null) {
                        verifySendButton.setEnabled(true);
                        verifySendButton.setTextColor(Color.parseColor("#666666"));
                        verifySendButton.setText(ResourceUtil.getString("rsdk_fw_get_verify_code", activity));
                    }
                }
            });
        }
    };

    /**
     * Cooldown for the step-two send button. It follows the same pattern as verifyCountdown and is
     * started by both onBindCodeSent and onSecondaryBindCodeSent.
     */
    private CountDownTimer contactCountdown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String remainTime = String.valueOf(millisUntilFinished / 1000);
                    sendContactCodeButton.setText(remainTime + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendContactCodeButton.setEnabled(true);
                    sendContactCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendContactCodeButton.setText(ResourceUtil.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    @Override
    public void onConfirmCodeSent(String message) {
        showToast(message);
        verifySendButton.setTextColor(Color.parseColor("#31A6D2"));
        verifySendButton.setEnabled(false);
        verifyCountdown.start();
    }

    @Override
    public void onBindCodeSent(String message) {
        showToast(message);
        sendContactCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        sendContactCodeButton.setEnabled(false);
        contactCountdown.start();
    }

    /**
     * Has the same effect as onBindCodeSent: toast, disable the button, then start the
     * shared contact timer.
     */
    @Override
    public void onSecondaryBindCodeSent(String message) {
        showToast(message);
        sendContactCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        sendContactCodeButton.setEnabled(false);
        contactCountdown.start();
    }

    /**
     * Moves to step two. The token argument is stored as verifyToken, which is later passed to bindContact
     * or changeBinding, so it must be a value those calls accept. It replaces the default "1".
     */
    @Override
    public void onCodeVerified(String token, String message) {
        verifyToken = token;
        showToast(message);
        // Only the contact layout stays visible, and the indicator moves to step two.
        verifyLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        updateSteps(2);
    }

    @Override
    public void onBindingChanged(String message) {
        showToast(message);
        verifyLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateSteps(3);
    }

    @Override
    public void onContactBound(String message) {
        showToast(message);
        verifyLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateSteps(3);
        ((AccountSafeController) host).refreshPending = true;
        // Only phone bindings are written back. An email binding, or a phone binding with no
        // cached account, changes neither the cache nor AccountConfig.
        if ("phone".equals(contactType)) {
            AccountInfo accountInfo = AccountCache.loadAccount(activity);
            if (accountInfo != null) {
                // store the newly bound phone in the cached account and config
                accountInfo.setPhone(pendingContact);
                // Both config fields take the value captured when the code was requested. The
                // cache is saved only after setPhone has updated the loaded object.
                AccountConfig.phone = pendingContact;
                AccountConfig.bindPhone = pendingContact;
                AccountCache.saveAccount(activity, accountInfo);
            }
        }
    }

    @Override
    public void onRequestFailed(String type, String message) {
        showToast(message);
    }

    @Override
    protected void setupViews() {
        presenter.onStart();
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });

        verifyLayout.setVisibility(View.VISIBLE);
        contactLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        updateSteps(1);
        verifyClearButton.setVisibility(View.GONE);
        contactClearButton.setVisibility(View.GONE);
        contactCodeClearButton.setVisibility(View.GONE);

        // setRawInputType brings up a numeric keyboard for both code fields.
        verifyInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        contactCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // Any verifyType other than "email" is treated as a phone.
        if (verifyType.equals("email")) {
            String maskedEmail = contact;
            try {
                maskedEmail = contact.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            verifyTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email", activity));
            verifyInput.setHint("请输入验证码");
            maskedContactText.setText(maskedEmail);
        } else {
            String maskedPhone = contact;
            try {
                // Masks 11 consecutive digits: "13812345678" becomes "138****5678". Shorter
                // numbers do not match and are shown unchanged.
                maskedPhone = contact.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            verifyTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", activity));
            verifyInput.setHint("请输入验证码");
            maskedContactText.setText(maskedPhone);
        }

        // Any action other than "bind" is treated as changing an existing binding, which sets
        // different titles and a different success text.
        if (action.equals("bind")) {
            if (contactType.equals("email")) {
                headerTitle.setText(ResourceUtil.getString("rsdk_fw_bind_email", activity));
                modifyText.setText(ResourceUtil.getString("rsdk_fw_bind_email", activity));
                successText.setText(ResourceUtil.getString("rsdk_fw_bound_success", activity));
            } else {
                headerTitle.setText(ResourceUtil.getString("rsdk_fw_bind_phone", activity));
                modifyText.setText(ResourceUtil.getString("rsdk_fw_bind_phone", activity));
                successText.setText(ResourceUtil.getString("rsdk_fw_bound_success", activity));
            }
        } else {
            if (contactType.equals("email")) {
                headerTitle.setText(ResourceUtil.getString("rsdk_fw_change_bound_email", activity));
                modifyText.setText(ResourceUtil.getString("rsdk_fw_change_bound_email", activity));
                successText.setText(ResourceUtil.getString("rsdk_fw_email_change_bound_success", activity));
            } else {
                headerTitle.setText(ResourceUtil.getString("rsdk_fw_change_bound_phone", activity));
                modifyText.setText(ResourceUtil.getString("rsdk_fw_change_bound_phone", activity));
                successText.setText(ResourceUtil.getString("rsdk_fw_phone_change_bound_success", activity));
            }
        }

        // The contact field's icon, hint and keyboard follow contactType. Email gets a text
        // keyboard in URI variant, and anything else gets a number keyboard.
        if (contactType.equals("email")) {
            verifyCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
            contactTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email", activity));
            contactCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
            contactInput.setHint("请输入邮箱地址");
            contactCodeInput.setHint("请输入验证码");
            contactInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        } else {
            verifyCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
            contactTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", activity));
            contactCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
            contactInput.setHint("请输入手机号");
            contactCodeInput.setHint("请输入验证码");
            contactInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Clear buttons only empty their own field. They become visible only while that field has
        // focus, through the focus listeners below.
        verifyClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyInput.getText().clear();
            }
        });
        contactClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactInput.getText().clear();
            }
        });
        contactCodeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactCodeInput.getText().clear();
            }
        });

        // Each focus listener switches its icon to the "_select" drawable and shows the clear
        // button while focused, then reverses both when focus leaves.
        verifyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_select", activity));
                    verifyClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
                    verifyClearButton.setVisibility(View.GONE);
                }
            }
        });

        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contactClearButton.setVisibility(View.VISIBLE);
                    // The icon pair follows contactType, so email and phone each keep their own
                    // normal and selected drawables.
                    if (contactType.equals("email")) {
                        contactTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email_select", activity));
                    } else {
                        contactTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone_select", activity));
                    }
                } else {
                    contactClearButton.setVisibility(View.GONE);
                    if (contactType.equals("email")) {
                        contactTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_email", activity));
                    } else {
                        contactTypeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", activity));
                    }
                }
            }
        });

        contactCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contactCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_select", activity));
                    contactCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    contactCodeIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify", activity));
                    contactCodeClearButton.setVisibility(View.GONE);
                }
            }
        });

        verifySendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes to the existing contact from the static fields, not to anything
                // typed on this page. The button is disabled only later, in onConfirmCodeSent.
                presenter.sendVerifyCode(contact, verifyType);
                showLoading();
            }
        });

        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            // Checks only that the code is not blank. The presenter checks it against the existing
            // contact, and success arrives in onCodeVerified.
            @Override
            public void onClick(View v) {
                String code = verifyInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入您的验证码！");
                    return;
                }
                presenter.verifyCode(contact, code, verifyType);
                showLoading();
            }
        });

        sendContactCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed contact is remembered here so onContactBound can save it to the cache
                // after the bind succeeds.
                pendingContact = contactInput.getText().toString().trim();
                // Only a blank entry is rejected here. Any check of the phone or email format is
                // left to the presenter.
                if (TextUtils.isEmpty(pendingContact)) {
                    if (contactType.equals("email")) {
                        showToast("请输入您的邮箱地址！");
                    } else {
                        showToast("请输入您的手机号！");
                    }
                    return;
                }
                // The same action split as in the save button decides which presenter call sends
                // the code, bindAccount or bindSecondaryAccount.
                if (action.equals("bind")) {
                    presenter.bindAccount(pendingContact, contactType);
                } else {
                    presenter.bindSecondaryAccount(pendingContact, contactType);
                }
                showLoading();
            }
        });

        contactSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable shadows the static contact field, so the existing contact
                // used in step one keeps its value.
                String contact = contactInput.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    if (contactType.equals("email")) {
                        showToast("请输入您的邮箱地址！");
                    } else {
                        showToast("请输入您的手机号！");
                    }
                    return;
                }

                String verifyCode = contactCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入您的验证码！");
                    return;
                }

                // verifyToken holds the value last passed to onCodeVerified, or "1" if that was
                // never called.
                if (action.equals("bind")) {
                    // Success for bind arrives in onContactBound, and success for change arrives
                    // in onBindingChanged.
                    presenter.bindContact(contact, verifyCode, verifyToken, contactType);
                } else {
                    presenter.changeBinding(contact, verifyCode, verifyToken, contactType);
                }
                showLoading();
            }
        });

        successConfirmButton.setOnClickListener(new View.OnClickListener() {
            // Stops both cooldowns before leaving, so neither one goes on ticking against this
            // page after it closes.
            @Override
            public void onClick(View v) {
                if (verifyCountdown != null) {
                    verifyCountdown.cancel();
                }
                if (contactCountdown != null) {
                    contactCountdown.cancel();
                }
                host.handleBack(true);
            }
        });
    }

    /**
     * Each resume starts the presenter again and cancels both cooldowns; as cancel() skips onFinish,
     * it is called here, so the send buttons are enabled again.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
        verifyCountdown.cancel();
        verifyCountdown.onFinish();
        contactCountdown.cancel();
        contactCountdown.onFinish();
    }

    private void updateSteps(int step) {
        // Sizes are converted from dp to pixels: 18 dp normal and 23 dp selected in portrait, 13
        // dp and 15 dp otherwise.
        int normalSize, selectedSize;
        if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            normalSize = DisplayUtil.dip2px(activity, 18);
            selectedSize = DisplayUtil.dip2px(activity, 23);
        } else {
            normalSize = DisplayUtil.dip2px(activity, 13);
            selectedSize = DisplayUtil.dip2px(activity, 15);
        }

        // The current step's circle is drawn at the selected size. Earlier steps keep the selected
        // background at normal size, and later steps use the normal background. A step value
        // outside 1 to 3 changes nothing except the final requestLayout.
        if (step == 1) {
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams params = stepOneText.getLayoutParams();
            params.height = selectedSize;
            params.width = selectedSize;

            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            params = stepTwoText.getLayoutParams();
            params.height = normalSize;
            params.width = normalSize;

            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            params = stepThreeText.getLayoutParams();
            params.height = normalSize;
            params.width = normalSize;

            // A label gets the highlight colour once its step is reached, and stays grey while its
            // step is still ahead.
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#999999"));
            successStepText.setTextColor(Color.parseColor("#999999"));

            // These layout and view pairs switch the connector between each pair of steps, so the
            // in-progress form shows only up to the current step and the done form shows for each
            // step passed.
            stepOneProcessLayout.setVisibility(View.VISIBLE);
            stepOneProcessView.setVisibility(View.GONE);
            stepTwoProcessLayout.setVisibility(View.GONE);
            stepTwoProcessView.setVisibility(View.GONE);
        } else if (step == 2) {
            // At step two, step one shrinks back to normal size but keeps the selected background.
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams params = stepOneText.getLayoutParams();
            params.height = normalSize;
            params.width = normalSize;

            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            params = stepTwoText.getLayoutParams();
            params.height = selectedSize;
            params.width = selectedSize;

            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            params = stepThreeText.getLayoutParams();
            params.height = normalSize;
            params.width = normalSize;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successStepText.setTextColor(Color.parseColor("#999999"));

            stepOneProcessLayout.setVisibility(View.GONE);
            stepOneProcessView.setVisibility(View.VISIBLE);
            stepTwoProcessLayout.setVisibility(View.VISIBLE);
            stepTwoProcessView.setVisibility(View.GONE);
        } else if (step == 3) {
            // At step three, all three circles share the selected background, and only the third
            // is enlarged.
            stepOneText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams params = stepOneText.getLayoutParams();
            params.height = normalSize;
            params.width = normalSize;

            stepTwoText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            params = stepTwoText.getLayoutParams();
            params.height = normalSize;
            params.width = normalSize;

            stepThreeText.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            params = stepThreeText.getLayoutParams();
            params.height = selectedSize;
            params.width = selectedSize;

            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successStepText.setTextColor(Color.parseColor("#D61318"));

            stepOneProcessLayout.setVisibility(View.GONE);
            stepOneProcessView.setVisibility(View.VISIBLE);
            stepTwoProcessLayout.setVisibility(View.GONE);
            stepTwoProcessView.setVisibility(View.VISIBLE);
        }

        // The LayoutParams above were changed in place, which alone does not trigger a new layout.
        // requestLayout makes the new sizes take effect.
        processLayout.requestLayout();
    }

}
