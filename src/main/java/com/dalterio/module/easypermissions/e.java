package com.dalterio.module.easypermissions;

import android.Manifest;
import android.content.Context;

/**
 * Whether the phone-state permission (needed to read the IMEI) is granted.
 */
public class e {

    public static boolean d(Context context) {
        return PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
