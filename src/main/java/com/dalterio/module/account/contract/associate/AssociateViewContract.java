/*
 * Callbacks a third-party link page receives: account and binding data, the password state from a
 * release check, bind and unbind outcomes, and separate message callbacks for plain messages,
 * warnings, errors and network failures.
 */
package com.dalterio.module.account.contract.associate;

import com.dalterio.module.account.model.AccountInfo;

/**
 * 第三方账号关联视图
 */
public interface AssociateViewContract {
    void setPresenter(AssociatePresenter presenter);
    void showBindInfo(AccountInfo accountInfo);
    void refreshBinding();
    void onRelieveResult(boolean isEmpty, String pwd);
    void showError(String msg);
    void showMessage(String msg);
    void showWarning(String msg);
    void onAccountInfoLoaded(AccountInfo accountInfo);
    void onBindSuccess(String msg);
    void onBindFailed(String type, String msg);
    void onUnbindSuccess();
    void onUnbindFailed(String msg);
    void onNetworkError(String msg);
}
