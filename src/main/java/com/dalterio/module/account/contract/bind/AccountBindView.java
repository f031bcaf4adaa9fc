/*
 * Results of the bind presenter's requests, one callback per step. onCodeVerified delivers the
 * token, and failures arrive with a type string and a message.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 绑定/改绑手机、邮箱视图（BoundAccountPage）
 */
public interface AccountBindView {
    void setPresenter(AccountBindPresenter presenter);
    void onConfirmCodeSent(String msg);
    void onBindCodeSent(String msg);
    void onSecondaryBindCodeSent(String msg);
    void onCodeVerified(String token, String msg);
    void onContactBound(String msg);
    void onBindingChanged(String msg);
    void onRequestFailed(String type, String msg);
}
