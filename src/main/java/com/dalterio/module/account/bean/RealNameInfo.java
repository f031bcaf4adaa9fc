/*
 * Holds real-name verification values as plain strings, with no checks.
 */
package com.dalterio.module.account.bean;

/**
 * 实名认证信息
 */
public class RealNameInfo {
    public String realName;
    public String idCard;
    public String age;
}
