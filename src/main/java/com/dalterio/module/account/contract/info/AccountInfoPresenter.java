/*
 * Account home page requests: asset, sign-in, base, extra and binding info, plus checking whether
 * a password is set and verifying one.
 */
package com.dalterio.module.account.contract.info;

/**
 * 账号主页 Presenter（AccountInfoBridge）
 */
public interface AccountInfoPresenter {
    void onStart();
    void onStop();
    void loadAssetInfo();
    void checkSignIn();
    void signIn();
    void loadBaseInfo();
    void loadExtraInfo();
    void loadBindInfo();
    void checkPasswordEmpty();
    void verifyPassword(String password);
}
