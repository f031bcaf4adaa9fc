/*
 * Reads the app's own version name and code from PackageManager, returning "" or -1 instead of
 * throwing when the lookup fails.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    /**
     * Flag 0 requests no extra package data, since only the version fields are read.
     */
    private static PackageInfo packageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            // -1 tells callers that the lookup failed.
            return -1;
        }
    }
}
