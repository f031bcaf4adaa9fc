/*
 * View type shared by two binding pages, where every callback except setPresenter defaults to
 * doing nothing. The two onBindSuccess overloads differ only in arity, so an implementer must
 * override the one its presenter actually calls.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 绑定手机/邮箱（BindAccountView）与游客绑定（VisitorBindView）视图；各自只用其中一组回调
 */
public interface BindView {
    void setPresenter(BindPresenter presenter);

    // BindAccountView
    default void onFailed(String title, String msg) {
    }
    default void onPasswordVerified(String token, String msg) {
    }
    default void onCodeSent(String msg) {
    }
    default void onBindSuccess(String msg) {
    }
    default void onDestroy() {
    }

    // VisitorBindView
    default void startCountdown(String msg) {
    }
    default void onBindSuccess(String type, String account) {
    }
    default void onBindFailure(String type, String msg) {
    }
}
