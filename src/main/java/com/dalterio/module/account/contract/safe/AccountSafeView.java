/*
 * Binding-info callbacks: the loaded AccountInfo with its bound contacts, or a failure message.
 */
package com.dalterio.module.account.contract.safe;

import com.dalterio.module.account.model.AccountInfo;

/**
 * 账号安全：绑定信息视图（AccountSafeMainPage）
 */
public interface AccountSafeView {
    void setPresenter(AccountSafePresenter presenter);
    void onBindInfoLoaded(AccountInfo accountInfo);
    void onBindInfoFailed(String msg);
}
