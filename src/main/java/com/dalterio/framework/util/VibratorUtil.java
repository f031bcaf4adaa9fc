/*
 * Vibrates the device for the given number of milliseconds, and does nothing when the context
 * gives no vibrator service.
 */
package com.dalterio.framework.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
