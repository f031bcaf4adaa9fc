package com.dalterio.msdk.platform;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.util.PropertiesUtils;

import java.util.Properties;

/**
 * Which platform the game runs on: the SDK's own (RaStar) unless sjoys_com.ini names a channel
 * platform class under "platform_class".
 */
public class PlatformHelper {

    public static String getChannelPlatform(Context context) {
        // A null context reads as no channel. The file is loaded again on every call.
        Properties properties = context == null ? null : PropertiesUtils.loadProperties(context, "sjoys_com.ini");
        return properties == null ? null : properties.getProperty("platform_class");
    }

    public static boolean isRaStarPlatform(Context context) {
        // A missing or empty platform_class means the SDK's own platform.
        return TextUtils.isEmpty(getChannelPlatform(context));
    }
}
