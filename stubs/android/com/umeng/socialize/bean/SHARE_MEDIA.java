/*
 * Stand-in for the Umeng social SDK's platform names.
 */
package com.umeng.socialize.bean;

/**
 * Only two values, unlike Umeng's enum, which lists many more platforms.
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
