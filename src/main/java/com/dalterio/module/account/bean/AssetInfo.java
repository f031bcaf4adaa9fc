/*
 * Holds a user's asset values, from balance to score, all as unparsed strings.
 */
package com.dalterio.module.account.bean;

/**
 * 用户资产：余额、VIP 等级与积分
 */
public class AssetInfo {
    public String balance;
    public String totalMoney;
    public String diffMoney;
    public String vipLevel;
    public String upperLevel;
    public String percent;
    public String balanceScore;
}
