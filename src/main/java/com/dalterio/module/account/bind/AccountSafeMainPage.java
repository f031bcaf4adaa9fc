/*
 * Shows the account-safety menu with a phone row, an email row and a real-name row, each with a
 * tip icon. setupViews wires the rows, clears accountInfo, asks the presenter to load contacts and
 * shows a loading state. The presenter is given this page as its AccountSafeView, and the load
 * result comes back through onBindInfoLoaded or onBindInfoFailed. Those methods set each tip from
 * the loaded fields and the static LoginStateFlags. Clicks hand data to the next page by writing
 * static fields on BindAccountView or AccountSafeSelectPage, then ask the AccountSafeController
 * host to show a page by name.
 */
package com.dalterio.module.account.bind;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bridge.ContactBridge;
import com.dalterio.module.account.contract.safe.AccountSafePresenter;
import com.dalterio.module.account.contract.safe.AccountSafeView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

/**
 * 账户安全
 */
public class AccountSafeMainPage extends BaseView implements AccountSafeView {

    private RelativeLayout backRow;
    private TextView titleView;

    private ImageView phoneTips;
    private ImageView emailTips;
    private ImageView verifyTips;

    private RelativeLayout phoneRow;
    private RelativeLayout emailRow;
    private RelativeLayout verifyRow;

    /**
     * Created in the constructor as a ContactBridge; setPresenter can replace it, and setupViews
     * and onResume call it without a null check.
     */
    private AccountSafePresenter presenter;
    /**
     * Holds the last non-null info from onBindInfoLoaded. While it is null, the phone and email
     * rows route to the bind page.
     */
    private AccountInfo accountInfo;

    public AccountSafeMainPage(AccountSafeController host) {
        super(host);
        setPresenter(new ContactBridge(activity, this));
    }

    @Override
    public void setPresenter(AccountSafePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Every view is found by resource name through ResourceUtil at runtime. The header back
        // row and title ids are the same names AccountSafeSelectPage looks up.
        View layout = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayout("rsdk_fw_as_main_layout", activity), null);
        backRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) layout.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));

        phoneRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_phone_rl", activity));
        emailRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_email_rl", activity));
        verifyRow = (RelativeLayout) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_verify_rl", activity));
        phoneTips = (ImageView) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_phone_tips_img", activity));
        emailTips = (ImageView) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_email_tips_img", activity));
        verifyTips = (ImageView) layout.findViewById(ResourceUtil.getId("rsdk_fw_as_verify_tips_img", activity));
        return layout;
    }

    /**
     * Account data arrives later through onBindInfoLoaded. Until then the tips reflect only the
     * static LoginStateFlags, and clicks see a null accountInfo.
     */
    @Override
    protected void setupViews() {
        // onStart runs here and again on every onResume, while loadContacts runs only from
        // setupViews.
        presenter.onStart();
        backRow.setVisibility(View.VISIBLE);
        backRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_account_safe", activity));
        // Rows already tapped lose their tip at once. The other tips keep the layout's default
        // visibility until a load result arrives.
        if (LoginStateFlags.phoneRowOpened){
            phoneTips.setVisibility(View.GONE);
        }
        if (LoginStateFlags.emailRowOpened){
            emailTips.setVisibility(View.GONE);
        }
        if (LoginStateFlags.realNameRowOpened){
            verifyTips.setVisibility(View.GONE);
        }
        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this row sets phoneRowOpened, which is the flag that hides the phone tip
                // here, in onBindInfoLoaded and in onBindInfoFailed.
                LoginStateFlags.phoneRowOpened = true;
                Tracker.trackSDKNodeLog(activity, "account_safe_button_phone");
                if (accountInfo == null || (TextUtils.isEmpty(accountInfo.phone) && TextUtils.isEmpty(accountInfo.email))) {
                    BindAccountView.accountType = "phone";
                    goTo("safe_bind");
                } else {
                    AccountSafeSelectPage.boundAccount = accountInfo;
                    AccountSafeSelectPage.selectedType = "phone";
                    goTo("safe_select");
                }
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this row sets emailRowOpened, which is the flag that hides the email tip.
                LoginStateFlags.emailRowOpened = true;
                Tracker.trackSDKNodeLog(activity, "account_safe_button_mail");
                // The test is the same as on the phone row, so the only difference between the
                // rows is the type string passed on, here "email".
                if (accountInfo == null || (TextUtils.isEmpty(accountInfo.phone) && TextUtils.isEmpty(accountInfo.email))) {
                    BindAccountView.accountType = "email";
                    goTo("safe_bind");
                } else {
                    AccountSafeSelectPage.boundAccount = accountInfo;
                    AccountSafeSelectPage.selectedType = "email";
                    goTo("safe_select");
                }
            }
        });
        verifyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this row sets realNameRowOpened, which is the flag that hides the real-name
                // tip. This row always opens "id", whatever account data is present.
                LoginStateFlags.realNameRowOpened = true;
                Tracker.trackSDKNodeLog(activity, "account_safe_button_real");
                goTo("id");
            }
        });
        // Cleared before loadContacts() so stale data from an earlier visit never routes a click; it
        // stays null until onBindInfoLoaded receives a non-null info.
        accountInfo = null;
        presenter.loadContacts();
        // hideLoading is called from onBindInfoLoaded.
        showLoading();
    }

    @Override
    public void onBindInfoLoaded(AccountInfo info) {
        // A null info leaves accountInfo and every tip unchanged but still hides the loading
        // state.
        if (info != null) {
            accountInfo = info;
            // For example, phone "" with phoneRowOpened false shows the tip. A non-empty phone
            // hides the tip whatever the flag says.
            if (TextUtils.isEmpty(info.phone) && !LoginStateFlags.phoneRowOpened){
                phoneTips.setVisibility(View.VISIBLE);
            } else {
                phoneTips.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.email) && !LoginStateFlags.emailRowOpened){
                emailTips.setVisibility(View.VISIBLE);
            } else {
                emailTips.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(info.realName) && !LoginStateFlags.realNameRowOpened){
                verifyTips.setVisibility(View.VISIBLE);
            } else {
                verifyTips.setVisibility(View.GONE);
            }
            // safetyComplete is set only when phone, real name and email are all present, and nothing
            // here ever clears it.
            if (!TextUtils.isEmpty(info.phone) && !TextUtils.isEmpty(info.realName) && !TextUtils.isEmpty(info.email)) {
                LoginStateFlags.safetyComplete = true;
            }
        }
        hideLoading();
    }

    @Override
    public void onBindInfoFailed(String msg) {
        // No field data is available here, so each tip follows only its flag. accountInfo stays
        // null, so the phone and email rows route to the bind page.
        showToast(msg);
        if (LoginStateFlags.realNameRowOpened){
            verifyTips.setVisibility(View.GONE);
        } else {
            verifyTips.setVisibility(View.VISIBLE);
        }
        if (LoginStateFlags.phoneRowOpened){
            phoneTips.setVisibility(View.GONE);
        } else {
            phoneTips.setVisibility(View.VISIBLE);
        }
        if (LoginStateFlags.emailRowOpened){
            emailTips.setVisibility(View.GONE);
        } else {
            emailTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        presenter.onStart();
    }

    /**
     * Casts host back to AccountSafeController, the type the constructor received. "safe_bind",
     * "safe_select" and "id" are page keys that controller resolves.
     */
    private void goTo(String page) {
        ((AccountSafeController) host).showPage(page);
    }

}
