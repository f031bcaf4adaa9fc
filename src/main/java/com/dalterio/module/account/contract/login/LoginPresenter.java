package com.dalterio.module.account.contract.login;

/**
 * The login panel's actions: password login, one-click (guest) login and QQ/WeChat login.
 */
public interface LoginPresenter {
    void start();

    void stop();

    void submitPasswordLogin(String account, String password);

    /**
     * Takes no arguments; the one-click account belongs to the device.
     */
    void guestLogin();

    void thirdPartyLogin(String accountType, String account, String token);
}
