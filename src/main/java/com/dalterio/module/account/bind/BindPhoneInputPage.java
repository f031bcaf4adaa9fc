/*
 * Runs the first step of binding a phone number to a guest account: the user types a number, the
 * page asks the presenter to check it, and the presenter's answer decides which page comes next.
 * The view is inflated in createView and wired in setupViews, which starts the presenter before it
 * attaches any listener. When a check succeeds, the submitted number is written into the static
 * phone field of the registered or unregistered page before the host switches to that page,
 * because those pages read the number from there. Of the BindCallback methods, only onPhoneChecked
 * and onCheckPhoneFailed do anything here; the others are empty.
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

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bridge.BindPresenter;
import com.dalterio.module.account.contract.bind.BindCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

/**
 * 游客输入手机号界面
 */

public class BindPhoneInputPage extends BaseView implements BindCallback {

    // views
    private ImageButton clearButton;
    private RelativeLayout backLayout;
    private TextView titleText, tipsText, bindAccountText;
    private ImageView phoneIcon;
    private EditText phoneInput;
    private Button nextButton;
    // presenters
    private BindPhonePresenter presenter;
    // others
    private String phone;

    /**
     * Creates a BindPresenter with this page as its callback, so check results come back through
     * onPhoneChecked and onCheckPhoneFailed.
     */
    public BindPhoneInputPage(BasePage basePage) {
        super(basePage);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by resource name through ResourceUtil, so each string
        // here must match a name defined in the layout resources.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_phone", activity), null);
        backLayout = view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        tipsText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips", activity));
        phoneIcon = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_img", activity));
        phoneInput = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_et", activity));
        clearButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_clear_ibtn", activity));
        nextButton = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_next_btn", activity));
        bindAccountText = view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_bind_account_tv", activity));
        return view;
    }

    @Override
    protected void setupViews() {
        // The presenter is started on every setup, and onResume starts it again when the page
        // comes back.
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.handleBack(false);
            }
        });
        titleText.setText(ResourceUtil.getString("rsdk_fw_bind_phone", activity));
        tipsText.setText(ResourceUtil.getString("rsdk_fw_bind_phone_tips", activity));

        // setRawInputType only asks for a numeric keyboard and does not install a digits-only key
        // listener, so this call does not restrict what the field may contain.
        phoneInput.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // The field is cleared before the text watcher below is attached, so this clear does not
        // change the next button's enabled state.
        phoneInput.getText().clear();
        clearButton.setVisibility(View.GONE);

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button follows focus, not content: it shows whenever the field is
                // focused, even when the field is empty.
                if (hasFocus) {
                    phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone_select", activity));
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_phone", activity));
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Next is enabled as soon as the field holds any character, including only spaces;
                // the click handler trims the text and turns "   " into an empty string, which it
                // rejects with a toast.
                if (charSequence.length() == 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires onTextChanged with length 0, which disables the next button.
                phoneInput.getText().clear();
            }
        });

        bindAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(activity, "account_phone_button_reg");
                // The host must be an AccountSafeController or this cast throws; the target page
                // is chosen by the name passed to showPage.
                AccountSafeController controller = (AccountSafeController) host;
                controller.showPage("visitor_bind_account");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is trimmed, so input made only of spaces becomes empty and is stopped
                // here before the presenter is called.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                    return;
                }
                BindPhoneInputPage.this.phone = phone;

                // Passes the stored number and the literal "mobile" to the presenter; the answer
                // comes back later through onPhoneChecked or onCheckPhoneFailed.
                presenter.checkPhone(BindPhoneInputPage.this.phone, "mobile");
            }
        });
    }

    @Override
    public void onBindSuccess(String type, String data) {}

    @Override
    public void startCountdown(String data) {}

    @Override
    public void onBindFailed(String type, String data) {}

    @Override
    public void onSendCodeFailed(String data) {}

    @Override
    public void onPhoneChecked(boolean bound, boolean registered, String data) {
        // A number that is already bound ends the flow: the presenter's message is shown and the
        // page stays open.
        if (bound) {
            showToast(data);
            return;
        }
        // registered selects the next page: an existing account goes to the password page, and any
        // other number goes to the page that sends a code and sets a password. Each branch sets
        // the target page's static phone field before showPage, because that page reads the number
        // from there.
        if (registered) {
            BindPhoneRegisteredPage.phone = phone;
            AccountSafeController controller = (AccountSafeController) host;
            controller.showPage("visitor_bind_phone_registered");
        } else {
            BindPhoneUnregisteredPage.phone = phone;
            AccountSafeController controller = (AccountSafeController) host;
            controller.showPage("visitor_bind_phone_unregistered");
        }
    }

    @Override
    public void onCheckPhoneFailed(String data) {
        showToast(data);
    }

    /**
     * Restarts the presenter whenever the host resumes this page.
     */
    @Override
    public void onResume() {
        presenter.start();
    }
}
