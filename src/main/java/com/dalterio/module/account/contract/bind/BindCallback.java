/*
 * Callbacks for a visitor binding a phone or an account. Only setPresenter and the two bind
 * results must be implemented; every other callback defaults to doing nothing, so each page
 * overrides only the group it uses.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 游客绑定手机/账号视图；手机页与账号页各自只用其中一组回调
 */
public interface BindCallback {
    void setPresenter(BindPhonePresenter presenter);
    void onBindSuccess(String type, String msg);
    void onBindFailed(String type, String msg);

    // 手机页
    default void startCountdown(String msg) {
    }
    default void onSendCodeFailed(String msg) {
    }
    default void onPhoneChecked(boolean bound, boolean registered, String msg) {
    }
    default void onCheckPhoneFailed(String msg) {
    }

    // 账号页
    default void onToast(String msg) {
    }
    default void onProgress(String msg) {
    }
    default void onCheckResult(boolean bound, boolean registered, String msg) {
    }
    default void onError(String msg) {
    }
}
