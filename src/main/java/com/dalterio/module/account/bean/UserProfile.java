/*
 * Holds a user's avatar and nickname as plain strings.
 */
package com.dalterio.module.account.bean;

/**
 * 用户基本信息：头像与昵称
 */
public class UserProfile {
    public String avatar;
    public String nickname;
}
