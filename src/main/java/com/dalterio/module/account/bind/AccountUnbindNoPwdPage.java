/*
 * Shows the notice for unlinking a third-party login from an account that has no password, with a
 * button that leads to setting one. Tapping the button sends the static openId to
 * presenter.process. The presenter replies through onThirdPartyBind, which passes its token to
 * PasswordChangePage through static fields and opens the password page. openId is read only at
 * click time, so a caller has to assign it before the user taps.
 */
package com.dalterio.module.account.bind;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.safe.Presenter;
import com.dalterio.module.account.contract.safe.UnbindView;
import com.dalterio.module.floatball.AccountSafeController;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.AccountSafePresenter;
import com.dalterio.module.webpay.base.BaseView;

public class AccountUnbindNoPwdPage extends BaseView implements UnbindView {

    /**
     * Set by the caller before this page opens.
     */
    public static String openId;

    private RelativeLayout backLayout;
    private TextView titleView;

    /**
     * Stored as a TextView, but createView casts the view to Button, so the layout must hold a
     * Button under this id or the cast throws ClassCastException.
     */
    private TextView setPwdButton;

    private Presenter presenter;

    public AccountUnbindNoPwdPage(AccountSafeController host) {
        super(host);
        setPresenter(new AccountSafePresenter(activity, this));
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_fw_account_relieve_not_set_pwd", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));

        setPwdButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_fw_account_relieve_set_pwd", activity));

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
        // Reuses the linked-accounts title string, the same one the other unbind pages use.
        titleView.setText(ResourceUtil.getString("rsdk_fw_account_associated", activity));

        setPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is whatever openId holds at the moment of the tap, including
                // null.
                presenter.process(openId);
            }
        });
    }

    @Override
    public void onThirdPartyBind(String verifyToken, String action) {
        // Both statics must be set before showPage so the password page sees the token and the
        // "Third" flag when it builds its views.
        PasswordChangePage.verifyToken = verifyToken;
        PasswordChangePage.pageFlag = "Third";
        openPage("change_pwd");
    }

    @Override
    public void onResume() {
        presenter.start();
    }

    /**
     * The cast relies on the host being the AccountSafeController given to the constructor.
     */
    private void openPage(String target) {
        AccountSafeController pageController = (AccountSafeController) host;
        pageController.showPage(target);
    }

    /**
     * All the other view callbacks are empty, so errors or messages from the presenter show no
     * toast on this page.
     */
    @Override
    public void showAccountInfo(AccountInfo accountInfo) {
    }

    @Override
    public void refreshBinding() {
    }

    @Override
    public void showBindInfo(AccountInfo accountInfo) {
    }

    @Override
    public void onVerifyResult(boolean b, String s) {
    }

    @Override
    public void onUnbindComplete() {
    }

    @Override
    public void showInfo(String s) {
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

    @Override
    public void showWarning(String s) {
    }

    @Override
    public void showTip(String s) {

    }
}
