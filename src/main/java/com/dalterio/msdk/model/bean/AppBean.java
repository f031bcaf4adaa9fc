/*
 * Holds the values MAppConfig reads from sjoys_app.ini, with plain getters and setters that do no
 * checking.
 */
package com.dalterio.msdk.model.bean;

/**
 * @Description 应用配置参数
 */
public class AppBean {

    private String app_id;
    private String cch_id;
    private String md_id;
    private String sdk_version;
    /**
     * Can be null, since MAppConfig requires an online version code only when a debug value is
     * present.
     */
    private String online_version;
    /**
     * MAppConfig sets this true only for the string "1".
     */
    private boolean debug;
    /**
     * This and the next two fields stay strings; MAppConfig fills each with "0" when blank, but
     * only if a debug value was present, so they can also be null.
     */
    private String sdk_floatwindow_lacation;
    private String requestPermissions;
    private String autoRegisterVisitor;


    /**
     * The misspelled name is matched by the setter and by MAppConfig, so a rename must change all
     * three.
     */
    public String getSdk_floatwindow_lacation() {
        return sdk_floatwindow_lacation;
    }

    public void setSdk_floatwindow_lacation(String sdk_floatwindow_lacation) {
        this.sdk_floatwindow_lacation = sdk_floatwindow_lacation;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getCch_id() {
        return cch_id;
    }

    public void setCch_id(String cch_id) {
        this.cch_id = cch_id;
    }

    public String getMd_id() {
        return md_id;
    }

    public void setMd_id(String md_id) {
        this.md_id = md_id;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getOnline_version() {
        return online_version;
    }

    public void setOnline_version(String online_version) {
        this.online_version = online_version;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getRequestPermissions() {
        return requestPermissions;
    }

    public void setRequestPermissions(String requestPermissions) {
        this.requestPermissions = requestPermissions;
    }

    public String getAutoRegisterVisitor() {
        return autoRegisterVisitor;
    }

    public void setAutoRegisterVisitor(String autoRegisterVisitor) {
        this.autoRegisterVisitor = autoRegisterVisitor;
    }
}
