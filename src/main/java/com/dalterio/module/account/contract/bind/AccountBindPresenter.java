package com.dalterio.module.account.contract.bind;

/**
 * 绑定/改绑手机、邮箱 Presenter（AccountBindBridge）
 */
public interface AccountBindPresenter {
    void onStart();
    void onStop();
    void sendVerifyCode(String code, String channel);
    void bindAccount(String code, String channel);
    void bindSecondaryAccount(String code, String channel);
    void verifyCode(String account, String code, String uid);
    void bindContact(String code, String account, String uid, String channel);
    void changeBinding(String oldContact, String newContact, String code, String channel);
}
