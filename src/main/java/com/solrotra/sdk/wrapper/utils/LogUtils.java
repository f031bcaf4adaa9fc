/*
 * Writes debug messages to the Android log under one fixed tag, and since DEBUG is constant true,
 * every call logs.
 */
package com.solrotra.sdk.wrapper.utils;

import android.util.Log;

public class LogUtils {

    private static final boolean DEBUG = true;
    private static final String TAG = "RaStarH5Wrapper";

    public static void logDebug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
