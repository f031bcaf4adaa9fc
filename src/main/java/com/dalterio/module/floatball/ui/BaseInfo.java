package com.dalterio.module.floatball.ui;

/**
 * 悬浮球菜单配置项
 */
public class BaseInfo {
    /** 配置项标识, 如 lt_display / kf_display / msg_display / gf_display / id_display / setting_display */
    public String itemName;
    /** 显示名 */
    public String showName;
    /** 跳转地址 */
    public String targetUrl;
    /** 图标 */
    public String iconUrl;
    /** 选中图标 */
    public String selectedIconUrl;
}
