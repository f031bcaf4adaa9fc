/*
 * Presenter type shared by two binding pages. Only start must be implemented and every other
 * method defaults to doing nothing, so calling a method the presenter does not override gives no
 * response at all.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 绑定手机/邮箱（BindAccountView）与游客绑定（VisitorBindView）的 Presenter；各自只用其中一组方法
 */
public interface BindPresenter {
    void start();

    // BindAccountView
    default void verifyPassword(String pwd) {
    }
    default void sendVerifyCode(String account, String type) {
    }
    default void bind(String account, String code, String token, String type) {
    }
    default void detach() {
    }

    // VisitorBindView
    default void stop() {
    }
    default void bindPhone(String phone, String code, String pwd) {
    }
    default void bindAccount(String account, String pwd) {
    }
    default void bindCode(String phone) {
    }
}
