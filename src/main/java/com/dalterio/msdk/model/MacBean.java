package com.dalterio.msdk.model;

import android.content.Context;

import java.util.Properties;

/**
 * @Description sjoys_com.ini: splash, exit screen and log switches (1 on, 0 off)
 */
public class MacBean {

    private int ShowSplash;
    private int ShowExit;
    private int LoggerSwitch;

    /**
     * Null when the file could not be read; a missing or non-number key takes its default
     * (splash and exit on, log off).
     */
    public static MacBean initBean(Context context, Properties properties) {
        if (properties == null) {
            return null;
        }
        MacBean bean = new MacBean();
        // Any integer is kept as read, not only 0 and 1.
        bean.setShowSplash(readInt(properties, "showSplash", 1));
        bean.setShowExit(readInt(properties, "showExit", 1));
        bean.setLoggerSwitch(readInt(properties, "loggerSwitch", 0));
        return bean;
    }

    private static int readInt(Properties properties, String key, int def) {
        try {
            // A missing key reads as "", which fails to parse and gives the default. Spaces are
            // trimmed, so " 0 " gives 0 and "on" gives the default.
            return Integer.parseInt(properties.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getShowSplash() {
        return ShowSplash;
    }

    public void setShowSplash(int showSplash) {
        ShowSplash = showSplash;
    }

    public int getShowExit() {
        return ShowExit;
    }

    public void setShowExit(int showExit) {
        ShowExit = showExit;
    }

    public int getLoggerSwitch() {
        return LoggerSwitch;
    }

    public void setLoggerSwitch(int loggerSwitch) {
        LoggerSwitch = loggerSwitch;
    }
}
