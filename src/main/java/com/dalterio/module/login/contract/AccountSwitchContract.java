package com.dalterio.module.login.contract;

/**
 * The switch panel's presenter type under the name SubmitPresenter implements.
 */
public interface AccountSwitchContract {
    /**
     * Adds nothing of its own. It only gives the account switch presenter a name under this
     * contract.
     */
    interface SwitchPresenter extends com.dalterio.module.account.contract.switching.SwitchPresenter {
    }
}
