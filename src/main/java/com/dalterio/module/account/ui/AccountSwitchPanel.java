/*
 * Shows a quick re-login screen for accounts saved on the device. It reads the stored list from
 * AccountStore, shows the first entry's user name, and lets the user pick another entry from a
 * popup anchored under the name line. Submitting passes the shown name and the selected account's
 * stored password to the presenter. With no saved account, or when the popup leaves the store
 * empty, it reloads the "login" page instead. The presenter is started when content is ready and
 * stopped in releaseView, which release() also goes through.
 */
package com.dalterio.module.account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.util.DisplayUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.login.AccountPopupWindow;
import com.dalterio.module.login.PageManager;
import com.dalterio.module.account.contract.switching.SwitchPresenter;
import com.dalterio.module.account.contract.switching.SwitchView;
import com.dalterio.module.api.AccountStore;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.account.presenter.SwitchPresenterImpl;
import com.dalterio.module.userview.UserBaseView;
import com.dalterio.module.track.Tracker;

import java.util.ArrayList;

/**
 * 功能: 切换账号登录界面
 */
public class AccountSwitchPanel extends UserBaseView implements SwitchView {

    private Button otherLoginButton;
    private TextView userNameText;
    private ImageButton arrowButton;
    private Button submitButton;
    private View nameLine;

    private AccountPopupWindow accountPopup;

    /**
     * Snapshot of the stored accounts taken in onContentReady; the popup is given this same list.
     */
    private ArrayList<AccountInfo> accounts;
    /**
     * The account whose password is submitted. It starts as the first stored account, is replaced
     * by the popup callbacks, and stays null when nothing is stored.
     */
    private AccountInfo selectedAccount;
    private SwitchPresenter presenter;

    /**
     * Builds the default presenter with this panel as its view; setPresenter replaces it, and
     * start and stop act on whichever presenter is set at that moment.
     */
    public AccountSwitchPanel(Activity activity, PageManager manager) {
        super(activity, manager);
        setPresenter(new SwitchPresenterImpl(this));
    }


    public void setPresenter(SwitchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layoutView = inflater.inflate(ResourceUtil.getLayoutId("rsdk_user_login_switch_layout", activity), null);
        arrowButton = (ImageButton) layoutView.findViewById(ResourceUtil.getId("rsdk_user_ls_extends_ibtn", activity));
        submitButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_ls_login_btn", activity));
        otherLoginButton = (Button) layoutView.findViewById(ResourceUtil.getId("rsdk_user_lw_other_login_btn", activity));
        userNameText = (TextView) layoutView.findViewById(ResourceUtil.getId("rsdk_user_ls_user_name_tv", activity));
        nameLine = layoutView.findViewById(ResourceUtil.getId("rsdk_user_ls_name_line", activity));
        return layoutView;
    }

    @Override
    protected void onContentReady() {
        presenter.start();

        accounts = AccountStore.getAccounts(activity);
        // Reset before the check so that, when nothing is stored, the submit button falls through
        // to reloading the login page.
        selectedAccount = null;
        if (accounts != null && !accounts.isEmpty()) {
            selectedAccount = accounts.get(0);
            userNameText.setText(selectedAccount.getUserName());
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on every click from the list loaded above, sized to the
                    // width of the name underline.
                    accountPopup = new AccountPopupWindow(activity, nameLine.getWidth(), accounts,
                            false, new AccountPopupWindow.AccountPopupListener() {
                        @Override
                        public void onAccountSelected(AccountInfo account) {
                            userNameText.setText(account.getUserName());
                            selectedAccount = account;
                        }

                        @Override
                        public void onDismissed() {
                            // Reads the store again rather than the local list, since removals
                            // made in the popup may have emptied it and left nothing to switch to.
                            if (AccountStore.getAccounts(activity) == null || AccountStore.getAccounts(activity).isEmpty()) {
                                dialogController.reloadPage("login");
                            }
                        }

                        @Override
                        public void onAccountRemoved(AccountInfo account) {

                            // Shows the account the popup hands back after a removal and makes it
                            // the one whose password is submitted.
                            selectedAccount = account;
                            userNameText.setText(selectedAccount.getUserName());
                        }
                    });
                    // Anchors the popup to the name line, with offsets of 15 dp converted to
                    // pixels and 0.
                    accountPopup.show(nameLine, DisplayUtil.dip2px(activity, 15.0F), 0);
                }
            });
        } else {
            // 弹窗使用存储的账户信息，没有存储账户信息强制跳转到登录页面
            dialogController.reloadPage("login");
        }

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackSDKNodeLog(activity, "change_button_other");
                dialogController.reloadPage("login");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read from the text view, while the password comes from
                // selectedAccount; the popup callbacks set both together so they stay in step.
                String userName = userNameText.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showErrorToast("请输入您的用户名！");
                    return;
                }
                Tracker.trackSDKNodeLog(activity, "change_button_submit");
                // Without a selection there is no stored password to send, so the user is returned
                // to the full login page.
                if (selectedAccount != null) {
                    presenter.submitLogin(userName, selectedAccount.getPassword());
                    showLoading();
                } else {
                    dialogController.reloadPage("login");
                }
            }
        });
    }

    /**
     * Stops the presenter before the base release and casts the base result to this type;
     * release() delegates here so either entry point stops it.
     */
    public AccountSwitchPanel releaseView() {
        presenter.stop();
        return (AccountSwitchPanel) super.release();
    }

    @Override
    public Object release() {
        return releaseView();
    }

    @Override
    public void closeDialog() {
        // Logs the completion event only after the base class has closed the dialog.
        super.closeDialog();
        Tracker.trackSDKNodeLog(activity, "change_button_submit_done");
    }
}
