/*
 * Requests for binding or changing a phone or e-mail: sending the confirm, bind and secondary-bind
 * codes, checking a code for a token, and binding or rebinding with a code plus f_token.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 绑定/改绑手机、邮箱 Presenter（AccountBindBridge）
 */
public interface AccountBindPresenter {
    void onStart();
    void onStop();
    void sendVerifyCode(String contact, String channel);
    void bindAccount(String contact, String channel);
    void bindSecondaryAccount(String contact, String channel);
    void verifyCode(String contact, String code, String type);
    void bindContact(String contact, String vcode, String fToken, String channel);
    void changeBinding(String contact, String vcode, String fToken, String channel);
}
