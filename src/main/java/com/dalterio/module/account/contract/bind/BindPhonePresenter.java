/*
 * Visitor binding actions: check whether a phone or account can be used, send a code to a phone,
 * then bind a phone with code and password or an account with password.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 游客绑定手机/账号 Presenter
 */
public interface BindPhonePresenter {
    void start();
    void stop();
    void attach();
    void detach();
    void checkPhone(String phone, String type);
    void checkAccount(String account, String type);
    void sendVerifyCode(String phone);
    void bindPhone(String phone, String code, String pwd);
    void bindAccount(String account, String pwd);
}
