/*
 * Collects an account name from the user, asks the presenter whether it is registered, and routes
 * to one of two follow-up pages. The presenter is created in the constructor and attached in
 * setupViews and onResume. createView has to run before setupViews, because setupViews uses the
 * views it finds. The Next click stores the trimmed name in the account field and calls
 * checkAccount. The answer comes back through onCheckResult, which copies that name into a
 * package-level static on the target page class before asking the host to show that page.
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

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bridge.BindPresenter;
import com.dalterio.module.account.contract.bind.BindCallback;
import com.dalterio.module.account.contract.bind.BindPhonePresenter;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

/**
 * 绑定账号
 */

public class BindAccountPage extends BaseView implements BindCallback {

    /**
     * Created with this page as its callback, so check results from checkAccount arrive in
     * onCheckResult.
     */
    private BindPhonePresenter presenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView;
    private TextView bindPhoneView;
    private EditText accountInput;
    private ImageButton clearButton;
    private ImageView userIcon;
    private Button nextButton;

    /**
     * Holds the last name sent to checkAccount; onCheckResult hands on this value, not the field's
     * current text, so edits made while the check is pending are not passed to the next page.
     */
    private String account;

    public BindAccountPage(BasePage host) {
        super(host);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Layout and view ids are looked up by name through ResourceUtil at runtime, so each
        // string must match a resource, and each cast assumes the found view has the stated widget
        // type.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_bind_account", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_tips", activity));
        userIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_img", activity));
        accountInput = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_et", activity));
        clearButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_p_p_clear_ibtn", activity));
        nextButton = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_next_btn", activity));
        bindPhoneView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_ba_a_bind_phone_tv", activity));
        return view;
    }

    @Override
    protected void setupViews() {
        // Attached first, so the presenter is attached before any listener below can call it.
        presenter.attach();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(false);
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_bind_account", activity));
        tipsView.setText(ResourceUtil.getString("rsdk_fw_bind_account_tips", activity));

        // A text field with the URI variation, so the keyboard offers letters and digits.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // This clear happens before the watcher below is added, so it does not run the enable
        // check; the Next button's state before the first keystroke comes from the layout.
        accountInput.getText().clear();
        clearButton.setVisibility(View.GONE);

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps in the selected user icon and shows the clear button; losing
                // focus reverses both, so the clear button is visible only while the field has
                // focus.
                if (hasFocus) {
                    userIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user_select", activity));
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    userIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user", activity));
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the raw length, so text of only spaces enables Next; the click handler
                // trims it and shows a toast instead, e.g. two spaces enable the button but never
                // reach the presenter.
                if (s.length() == 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.getText().clear();
            }
        });

        bindPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a tracking node, then asks the host to switch to the phone-binding page;
                // the cast requires the host to be an AccountSafeController.
                Tracker.trackSDKNodeLog(activity, "account_reg_button_phone");
                ((AccountSafeController) host).showPage("visitor_bind_phone");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("请出入您的账号名！");
                    return;
                }

                // The local variable shadows this field, hence the qualified name; storing it
                // before the request lets onCheckResult hand the same name on.
                BindAccountPage.this.account = account;
                presenter.checkAccount(BindAccountPage.this.account, "account");
            }
        });
    }

    @Override
    public void onToast(String msg) {
        showToast(msg);
    }

    @Override
    public void onProgress(String msg) {

    }

    @Override
    public void onCheckResult(boolean error, boolean registered, String msg) {
        // An error shows the message and stays on this page; otherwise registered chooses between
        // the password page for an existing account and the set-password page for a new one, each
        // shown through the host by its page key.
        if (error) {
            showToast(msg);
        } else {
            if (registered) {
                // Set before showPage, because the registered page's setupViews reads this static
                // to build its account label.
                BindRegisteredPage.accountName = this.account;
                ((AccountSafeController) host).showPage("visitor_bind_account_registered");
            } else {
                BindUnregisteredPage.accountName = this.account;
                ((AccountSafeController) host).showPage("visitor_bind_account_unregistered");
            }
        }
    }

    @Override
    public void onBindSuccess(String type, String msg) {

    }

    @Override
    public void onBindFailed(String type, String msg) {

    }

    @Override
    public void onError(String error) {

    }

    /**
     * Only attaches the presenter again; the entered account is cleared by setupViews, not here.
     */
    @Override
    public void onResume() {
        presenter.attach();
    }

}
