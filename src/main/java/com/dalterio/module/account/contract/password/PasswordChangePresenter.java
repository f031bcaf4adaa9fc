/*
 * Password change steps: verifyPassword yields a token that changePassword must then be given.
 */
package com.dalterio.module.account.contract.password;

/**
 * 修改密码 Presenter
 */
public interface PasswordChangePresenter {
    void start();
    void stop();
    void verifyPassword(String pwd);
    void changePassword(String pwd, String token);
}
