package com.dalterio.module.account.contract.switching;

/**
 * What the switch presenter calls back on the account switch panel.
 */
public interface SwitchView {
    /**
     * closeDialog and showError are the only outcomes the panel hears.
     */
    void closeDialog();

    void showError(String error);
}
