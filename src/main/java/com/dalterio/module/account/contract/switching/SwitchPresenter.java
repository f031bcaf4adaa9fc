package com.dalterio.module.account.contract.switching;

/**
 * The account switch panel's action: log in with a saved account.
 */
public interface SwitchPresenter {
    void start();

    void stop();

    /**
     * The name and password are those of an entry saved on the device.
     */
    void submitLogin(String userName, String password);
}
