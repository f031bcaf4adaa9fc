/*
 * Shows the account security screen, with rows for phone binding, linked third-party logins and
 * real-name verification, and sends taps on those rows to other pages through the controller's
 * showPage. setupViews wires the rows, clears any cached account info, asks the presenter to
 * refresh and shows loading. The presenter answers through showAccountInfo, which sets the red-dot
 * tips and hides loading, or through showInfo, which toasts and sets the tips from the tapped
 * flags alone. The tips depend on two LoginStateFlags fields that this class only ever sets to
 * true when a row is tapped. Pages opened from here get their inputs through static fields, which
 * are set just before openPage.
 */
package com.dalterio.module.account.bind;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.safe.Presenter;
import com.dalterio.module.account.contract.safe.UnbindView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountSafePresenter;
import com.dalterio.module.session.LoginStateFlags;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

import com.dalterio.msdk.model.MUmengConfig;

public class AccountSafePage extends BaseView implements UnbindView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private RelativeLayout phoneLayout;
    private RelativeLayout associatedLayout;
    private RelativeLayout verifyLayout;
    private ImageView phoneTipsImage;
    private ImageView verifyTipsImage;

    private Presenter presenter;

    /**
     * Last account info from the presenter. It is reset to null on each setupViews and stays null
     * until showAccountInfo receives a non-null value.
     */
    private AccountInfo accountInfo;

    public AccountSafePage(AccountSafeController pageController) {
        super(pageController);
        setPresenter(new AccountSafePresenter(activity, this));
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_fw_account_safe", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        phoneLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_phone_rl", activity));
        verifyLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_verify_rl", activity));
        associatedLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_as_ml_associated_rl", activity));
        phoneTipsImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_as_phone_tips_img", activity));
        verifyTipsImage = (ImageView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_as_verify_tips_img", activity));

        return contentView;
    }

    @Override
    protected void setupViews() {
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_account_safe", activity));

        // The linked-accounts row shows when either the WeChat or the QQ flag is on. For example,
        // QQ on and WeChat off still shows it, and only both off hides it.
        if (MUmengConfig.isShowWX || MUmengConfig.isShowQQ) {
            associatedLayout.setVisibility(View.VISIBLE);
        } else {
            associatedLayout.setVisibility(View.GONE);
        }

        // These checks only hide tips. Showing a tip waits for showAccountInfo or showInfo, so
        // until data arrives each tip keeps the visibility set in the layout.
        if (LoginStateFlags.phoneRowOpened) {
            phoneTipsImage.setVisibility(View.GONE);
        }
        if (LoginStateFlags.realNameRowOpened) {
            verifyTipsImage.setVisibility(View.GONE);
        }

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the branch, so the phone tip stays hidden on later
                // refreshes even if the user leaves the bind or change flow unfinished.
                LoginStateFlags.phoneRowOpened = true;
                Tracker.trackSDKNodeLog(activity, "account_safe_button_phone");
                // With no account info yet (still loading, or a null result) or an empty phone,
                // the tap starts the bind flow. A known phone opens the change-binding page, whose
                // inputs must be in BoundAccountPage's static fields before showPage runs.
                if (null == accountInfo || TextUtils.isEmpty(accountInfo.phone)) {
                    BindAccountView.accountType = "phone";
                    presenter.bindPhone();
                } else {
                    BoundAccountPage.contactType = "phone";
                    BoundAccountPage.verifyType = "phone";
                    BoundAccountPage.contact = accountInfo.phone;
                    BoundAccountPage.action = "change_bind";
                    openPage("safe_change_bound");
                }
            }
        });
        associatedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("account_associated");
            }
        });
        verifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginStateFlags.realNameRowOpened = true;
                Tracker.trackSDKNodeLog(activity, "account_safe_button_real");
                openPage("id");
            }
        });

        // Cleared before refresh so a tap during loading takes the bind path instead of using info
        // left from an earlier visit.
        accountInfo = null;
        presenter.refresh();
        showLoading();
    }

    @Override
    public void showAccountInfo(AccountInfo accountInfo) {
        if (null != accountInfo) {
            this.accountInfo = accountInfo;
            // A tip shows only when its field is empty and its row was never tapped. For example,
            // an empty phone with phoneRowOpened false shows the phone tip, but the same empty
            // phone after a tap hides it.
            if (TextUtils.isEmpty(accountInfo.phone) && !LoginStateFlags.phoneRowOpened) {
                phoneTipsImage.setVisibility(View.VISIBLE);
            } else {
                phoneTipsImage.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(accountInfo.realName) && !LoginStateFlags.realNameRowOpened) {
                verifyTipsImage.setVisibility(View.VISIBLE);
            } else {
                verifyTipsImage.setVisibility(View.GONE);
            }
            // The safetyComplete flag is set only when both phone and email are present. It is never
            // cleared here.
            if (!TextUtils.isEmpty(accountInfo.phone) && !TextUtils.isEmpty(accountInfo.email)) {
                LoginStateFlags.safetyComplete = true;
            }
        }
        // Runs even when the result is null, so the loading indicator started in setupViews is
        // dismissed either way.
        hideLoading();
    }

    @Override
    public void onVerifyResult(boolean found, String extra) {
        // A negative result opens the bind page. A positive one hands the extra string back to
        // presenter.process for the next step.
        if (!found) {
            openPage("safe_bind");
        } else {
            presenter.process(extra);
        }
    }

    @Override
    public void onThirdPartyBind(String verifyToken, String action) {
        // Both statics must be set before showPage so the bind page reads this token and the
        // "Third" stage when it sets up.
        BindAccountView.verifyToken = verifyToken;
        BindAccountView.flowStage = "Third";
        openPage("safe_bind");
    }

    @Override
    public void showInfo(String s) {
        // The "no binding info" message is not shown to the user
        if ("该用户暂无绑定信息".equals(s)) {
            showToast(null);
        } else {
            showToast(s);
        }
        // With no account info to go by, each tip follows only its tapped flag, so an untapped row
        // shows its tip whether or not that field is filled.
        if (LoginStateFlags.realNameRowOpened) {
            verifyTipsImage.setVisibility(View.GONE);
        } else {
            verifyTipsImage.setVisibility(View.VISIBLE);
        }
        if (LoginStateFlags.phoneRowOpened) {
            phoneTipsImage.setVisibility(View.GONE);
        } else {
            phoneTipsImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showWarning(String s) {
        // Null or empty messages are dropped instead of being toasted.
        if (!TextUtils.isEmpty(s)) {
            showToast(s);
        }
    }

    @Override
    public void showTip(String s) {
        if (!TextUtils.isEmpty(s)) {
            showToast(s);
        }
    }

    @Override
    public void onResume() {
        presenter.start();
    }

    private void openPage(String target) {
        // The cast relies on the host given to the constructor being an AccountSafeController.
        // showPage picks the page by its string key.
        AccountSafeController pageController = (AccountSafeController) host;
        pageController.showPage(target);
    }

    /**
     * The remaining view callbacks do nothing on this page.
     */
    @Override
    public void refreshBinding() {

    }

    @Override
    public void showBindInfo(AccountInfo accountInfo) {

    }

    @Override
    public void onUnbindComplete() {

    }

    @Override
    public void showMessage(String s) {

    }

    @Override
    public void showNotice(String s) {

    }

    @Override
    public void showError(String s) {

    }
}
