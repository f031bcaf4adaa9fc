/*
 * Avatar page actions: refresh loads the choices and selectAvatar saves the chosen URL.
 */
package com.dalterio.module.account.contract.avatar;

/**
 * 头像设置 Presenter
 */
public interface AvatarPresenter {
    void start();
    void stop();
    void refresh();
    void selectAvatar(String avatarUrl);
}
