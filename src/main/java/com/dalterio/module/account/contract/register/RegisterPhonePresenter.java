package com.dalterio.module.account.contract.register;

/**
 * The phone register page's actions: send the SMS code, register with it.
 */
public interface RegisterPhonePresenter {
    void start();

    void stop();

    void sendCode(String phone);

    /**
     * code is the SMS code that sendCode requested for the same phone.
     */
    void register(String phone, String code, String password);
}
