/*
 * Holds one game entry's five string fields (id, name, category, icon and download URL) behind
 * plain getters and setters; DisplayConfig.parse fills one instance per app_game_N object when
 * display_type is "2".
 */
package com.dalterio.module.promo.model;

/**
 * No field is validated or given a default, so each getter returns exactly what its setter last
 * stored, or null if it never ran.
 */
public class GameItem {
    private String appId;
    private String appName;
    private String categoryName;
    private String appIcon;
    /**
     * Filled from the "dow_url" key.
     */
    private String downloadUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
