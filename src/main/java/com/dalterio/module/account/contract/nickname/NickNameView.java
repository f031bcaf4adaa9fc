/*
 * Nickname page callbacks: the saved name with the server message, or an error.
 */
package com.dalterio.module.account.contract.nickname;

/**
 * 昵称设置视图
 */
public interface NickNameView {
    void setPresenter(NickNamePresenter presenter);
    void onNameSaved(String message, String nickName);
    void showError(String msg);
}
