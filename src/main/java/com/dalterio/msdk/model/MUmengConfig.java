/*
 * Sets the static isShowQQ and isShowWX flags from sjoys_umeng.ini, but only when the file has a
 * UMAppKey entry. Each flag is set when both its id and key exist and are non-blank after
 * trimming.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import com.dalterio.framework.util.PropertiesUtils;

import java.util.Properties;

/**
 * @Description sjoys_umeng.ini
 */
public class MUmengConfig {

    /**
     * Both start false and are never set back to false here, so repeated calls can only turn them
     * on.
     */
    public static boolean isShowQQ;
    public static boolean isShowWX;

    public static void initPlatformUmengConfig(Context context) {
        Properties mProperties = PropertiesUtils.loadProperties(context, "sjoys_umeng.ini");
        if (mProperties != null && mProperties.containsKey("UMAppKey")) {
            if (mProperties.containsKey("QQAppId")&&mProperties.containsKey("QQAppKey")) {
                String QQAppId = mProperties.getProperty("QQAppId");
                String QQAppKey = mProperties.getProperty("QQAppKey");
                // trim() makes a value of only spaces count as missing.
                if (!QQAppId.trim().isEmpty() && !QQAppKey.trim().isEmpty()){
                    isShowQQ = true;
                }
            }
            if (mProperties.containsKey("WXAppId")&&mProperties.containsKey("WXAppKey")) {
                String WXAppId = mProperties.getProperty("WXAppId");
                String WXAppKey = mProperties.getProperty("WXAppKey");
                if (!WXAppId.trim().isEmpty() && !WXAppKey.trim().isEmpty()){
                    isShowWX = true;
                }
            }
        }
    }
}
