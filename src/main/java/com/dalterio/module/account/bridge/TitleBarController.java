/*
 * Presenter for binding a phone or e-mail behind a BindView; it sends no requests itself and
 * delegates to two helpers. Sending codes and binding go to one AccountBindBridge built in the
 * constructor, and a small adapter maps its callbacks onto the BindView. Password checking builds
 * a new PasswordChangePresenterImpl for each call. bind needs the f_token that onPasswordVerified
 * delivered, and start and detach start and stop the bridge.
 */
package com.dalterio.module.account.bridge;

import android.app.Activity;

import com.dalterio.module.account.contract.bind.AccountBindPresenter;
import com.dalterio.module.account.contract.bind.AccountBindView;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;

/**
 * 绑定手机/邮箱（BindAccountView）：校验密码换取 f_token，再由 AccountBindBridge 发"bind"验证码并绑定
 */
public class TitleBarController implements BindPresenter {

    private Activity activity;
    private BindView view;
    private AccountBindBridge bindBridge;

    public TitleBarController(Activity activity, final BindView view) {
        this.activity = activity;
        this.view = view;
        // Only three bridge callbacks are forwarded to the page: bind code sent, contact bound and
        // request failed. The others are left empty, so any confirm-code, secondary-code,
        // code-check or rebinding result from the bridge is dropped.
        this.bindBridge = new AccountBindBridge(activity, new AccountBindView() {
            @Override
            public void setPresenter(AccountBindPresenter presenter) {
            }

            @Override
            public void onConfirmCodeSent(String msg) {
            }

            @Override
            public void onBindCodeSent(String msg) {
                view.onCodeSent(msg);
            }

            @Override
            public void onSecondaryBindCodeSent(String msg) {
            }

            @Override
            public void onCodeVerified(String token, String msg) {
            }

            @Override
            public void onContactBound(String msg) {
                view.onBindSuccess(msg);
            }

            @Override
            public void onBindingChanged(String msg) {
            }

            @Override
            public void onRequestFailed(String type, String msg) {
                // The bridge's failure type passes through unchanged as the page's title argument.
                view.onFailed(type, msg);
            }
        });
    }

    @Override
    public void start() {
        bindBridge.onStart();
    }

    /**
     * 与修改密码页同一校验（PasswordChangePresenterImpl），失败按 "verify" 报给页面
     */
    @Override
    public void verifyPassword(String pwd) {
        // Each call builds a new presenter with no state of its own. Its success supplies the
        // f_token that bind later needs.
        new PasswordChangePresenterImpl(activity, new PasswordChangeView() {
            @Override
            public void setPresenter(PasswordChangePresenter presenter) {
            }

            @Override
            public void onPasswordVerified(String token, String message) {
                view.onPasswordVerified(token, message);
            }

            @Override
            public void showSuccess(String message) {
            }

            @Override
            public void showError(String msg) {
                view.onFailed("verify", msg);
            }
        }).verifyPassword(pwd);
    }

    @Override
    public void sendVerifyCode(String account, String type) {
        // The bridge's success for this call arrives as onBindCodeSent, which the adapter above
        // turns into the page's onCodeSent.
        bindBridge.bindAccount(account, type);
    }

    @Override
    public void bind(String account, String code, String token, String type) {
        // The arguments go through in the same order: account, code, f_token, type.
        bindBridge.bindContact(account, code, token, type);
    }

    @Override
    public void detach() {
        // Stops the bridge started in start.
        bindBridge.onStop();
    }
}
