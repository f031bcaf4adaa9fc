package com.dalterio.module.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalterio.msdk.impl.MsdkManager;

/**
 * Asks for the SDK's runtime permissions (phone state for the IMEI, storage for the device-id file
 * and the log switch) with Activity.requestPermissions; init goes on when the answer comes.
 */
public class PermissionHelper {

    /**
     * Results with any other code are ignored here, so this code must differ from the host
     * activity's own request codes.
     */
    private static final int REQUEST_CODE = 0x5e1;

    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private MsdkManager manager;

    public PermissionHelper(MsdkManager manager, Activity activity) {
        this.manager = manager;
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every entry of PERMISSIONS is granted. It returns false at the first one that
     * is not.
     */
    public static boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The answer comes
     * back through onRequestPermissionsResult, which the host has to forward here.
     */
    public static void requestPermissions(Context context) {
        ((Activity) context).requestPermissions(PERMISSIONS, REQUEST_CODE);
    }

    /**
     * Granted or not, init goes on: without the phone permission the device id is built without
     * the IMEI.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            manager.continueInit();
        }
    }

    /**
     * No screen is started for a result here, so there is nothing of ours to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
