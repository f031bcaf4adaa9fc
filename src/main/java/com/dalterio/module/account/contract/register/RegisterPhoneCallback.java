package com.dalterio.module.account.contract.register;

/**
 * What the phone-register presenter calls back on the phone register page.
 */
public interface RegisterPhoneCallback {
    void onCodeSent(String msg);

    /**
     * onError and showError are separate methods, not aliases; each presenter picks one.
     */
    void onError(String msg);

    void loadHelpId(String msg);

    void closeDialog();

    void showError(String msg);
}
