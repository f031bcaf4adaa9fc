/*
 * Loads sjoys_com.ini into a MacBean; when MacBean.initBean returns null, a bean with splash and
 * exit shown and logging off is used instead, so the result is never null.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import com.dalterio.framework.util.PropertiesUtils;

import java.util.Properties;

public class MacConfig {

    private static String CONFIG_FILE_NAME = "sjoys_com.ini";

    public static MacBean initConfig(Context context){
        Properties mProperties = PropertiesUtils.loadProperties(context, CONFIG_FILE_NAME);
        MacBean bean = MacBean.initBean(context, mProperties);
        if (bean == null){
            bean = new MacBean();
            bean.setShowSplash(1);//默认显示闪屏
            bean.setShowExit(1);//默认显示退出
            bean.setLoggerSwitch(0);//默认不显示log
        }
        return bean;
    }

}
