/*
 * Plain holder for one promo tag's display name, target URL and icon URL; DisplayConfig.parse
 * builds three of these from tag_1 to tag_3 when display_type is "1", with no validation.
 */
package com.dalterio.module.promo.model;

public class PromoItem {
    private String displayName;
    private String targetUrl;
    private String iconUrl;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
