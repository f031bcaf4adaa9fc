/*
 * Holds one order as eleven plain string fields: amount, order number, name and extra, the role
 * and server it is for, and two h5 values. Each field starts null and has only a getter and a
 * setter, which store any string as given, null or empty included, without checking or converting
 * it.
 */
package com.dalterio.sdk.model;

/**
 * One order of the SDK's own pay flow, filled from the game's pay map.
 */
public class OrderInfo {
    /**
     * The amount stays a string, so its format is whatever the caller set; nothing here parses it
     * or checks its range.
     */
    private String money;
    private String orderNo;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Like every other field, the two h5 values are only stored and handed back; nothing in this
     * class reads them.
     */
    private String h5Rand;
    private String h5AccessToken;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getH5Rand() {
        return h5Rand;
    }

    public void setH5Rand(String h5Rand) {
        this.h5Rand = h5Rand;
    }

    public String getH5AccessToken() {
        return h5AccessToken;
    }

    public void setH5AccessToken(String h5AccessToken) {
        this.h5AccessToken = h5AccessToken;
    }
}
