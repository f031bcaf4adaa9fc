/*
 * Binding-info actions for the account security page; loadContacts fetches the data.
 */
package com.dalterio.module.account.contract.safe;

/**
 * 账号安全：绑定信息 Presenter（ContactBridge）
 */
public interface AccountSafePresenter {
    void onStart();
    void onStop();
    void loadContacts();
}
