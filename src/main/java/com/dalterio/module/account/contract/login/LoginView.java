package com.dalterio.module.account.contract.login;

/**
 * What the login presenter calls back on the login panel.
 */
public interface LoginView {
    void closeDialog();

    void showError(String errorStr);

    /**
     * Takes a help id, not a message to show, unlike showError.
     */
    void loadHelpId(String helpId);
}
