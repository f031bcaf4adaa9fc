/*
 * Returns device details: manufacturer, model and OS release from Build, the ANDROID_ID setting,
 * and the Wi-Fi MAC address through WifiManager, with a fixed fallback for the MAC.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidID(Context context) {
        // Can return null when the setting is absent; no fallback is applied here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Wi-Fi MAC address; "02:00:00:00:00:00" when the system does not give it out. */
    public static String getMacAddress(Context context) {
        try {
            // Taken from the application context so the system service is not tied to an Activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            // Any failure, including a missing permission or a null service, falls through to the
            // fixed default below.
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
