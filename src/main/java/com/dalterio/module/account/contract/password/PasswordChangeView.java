/*
 * Password change callbacks: the token and message after verification, a message after the change,
 * or an error text.
 */
package com.dalterio.module.account.contract.password;

/**
 * 修改密码视图
 */
public interface PasswordChangeView {
    void setPresenter(PasswordChangePresenter presenter);
    void onPasswordVerified(String token, String message);
    void showSuccess(String message);
    void showError(String msg);
}
