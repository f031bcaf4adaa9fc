/*
 * Shows the result page after a third-party login has been unlinked. Both the back button and the
 * confirm button return to the linked-accounts page. Returning pops three entries from the
 * controller's pageStack and then calls showPage, so the stack must hold at least three pages
 * beneath the one shown next. The presenter is created and started as on the other pages, but
 * every view callback here is empty.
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

public class AccountUnbindSuccessPage extends BaseView implements UnbindView {

    private RelativeLayout backLayout;
    private TextView titleView;

    private TextView confirmButton;

    private Presenter presenter;

    public AccountUnbindSuccessPage(AccountSafeController host) {
        super(host);
        setPresenter(new AccountSafePresenter(activity, this));
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_fw_account_relieve_success", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));

        // Stored as a TextView but cast to Button, so the layout must hold a Button under this id.
        confirmButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_fw_account_relieve_confirm", activity));

        return contentView;
    }

    @Override
    protected void setupViews() {
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not go through host.handleBack as on the other pages. It takes the
                // same route as the confirm button, so both leave the stack in the same state.
                popToAssociated();
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_account_associated", activity));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popToAssociated();
            }
        });
    }

    // Drops the three pages of the unbind flow before showing the associated accounts page again
    private void popToAssociated() {
        ((AccountSafeController) host).pageStack.pop();
        ((AccountSafeController) host).pageStack.pop();
        ((AccountSafeController) host).pageStack.pop();
        // The pops run before showPage, so the linked-accounts page opens over the shortened stack
        // rather than on top of the finished unbind flow.
        openPage("account_associated");
    }

    @Override
    public void onResume() {
        presenter.start();
    }

    /**
     * The cast relies on the host being an AccountSafeController, which the constructor's
     * parameter type ensures.
     */
    private void openPage(String target) {
        AccountSafeController pageController = (AccountSafeController) host;
        pageController.showPage(target);
    }

    /**
     * No presenter result changes this page, so all view callbacks are empty.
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
    public void onThirdPartyBind(String s, String s1) {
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
