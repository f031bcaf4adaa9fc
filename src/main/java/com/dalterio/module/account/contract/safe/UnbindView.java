/*
 * Callbacks for the security and unbind pages: account and binding data, the password-state
 * result, the verified token for a third-party step, and unbind completion. It also has six
 * message callbacks, each taking one string.
 */
package com.dalterio.module.account.contract.safe;

import com.dalterio.module.account.model.AccountInfo;

/**
 * 账号安全与第三方解绑视图
 */
public interface UnbindView {
    void setPresenter(Presenter presenter);
    void showAccountInfo(AccountInfo accountInfo);
    void refreshBinding();
    void showBindInfo(AccountInfo accountInfo);
    void onVerifyResult(boolean isEmpty, String pwd);
    void onThirdPartyBind(String verifyToken, String msg);
    void onUnbindComplete();
    void showInfo(String msg);
    void showMessage(String msg);
    void showNotice(String msg);
    void showError(String msg);
    void showWarning(String msg);
    void showTip(String msg);
}
