package com.dalterio.open.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /** The IMEI, or "" when it may not be read (no permission, or Android 10 and later). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without permission this throws a SecurityException, which the catch turns into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
