package com.dalterio.module.account.contract.findpwd;

/**
 * Find password, last step: set the new password with the f_token.
 */
public interface FindPwdSettingPresenter {
    void start();

    void stop();

    /**
     * fToken must come from the earlier verify step; password is the new one.
     */
    void resetPassword(String account, String password, String fToken);
}
