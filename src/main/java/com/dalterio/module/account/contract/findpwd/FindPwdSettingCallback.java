package com.dalterio.module.account.contract.findpwd;

/**
 * What the new-password presenter calls back on the find-password setting page.
 */
public interface FindPwdSettingCallback {
    void onPasswordChanged(String msg);

    /**
     * Receives only the message to show; no error code is passed.
     */
    void onError(String msg);
}
