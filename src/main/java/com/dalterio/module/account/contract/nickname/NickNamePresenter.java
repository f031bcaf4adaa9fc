/*
 * Nickname page actions: saveNickName sends one name, and start and stop bracket its use.
 */
package com.dalterio.module.account.contract.nickname;

/**
 * 昵称设置 Presenter
 */
public interface NickNamePresenter {
    void start();
    void stop();
    void saveNickName(String nickName);
}
