/*
 * Stand-in for the UnionPay payment plugin (billing SDK; the real one can't be had here). startPay answers the
 * calling Activity through onActivityResult with extra "pay_result", as the plugin does. It answers "fail"
 * (unpaid).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int REQUEST_CODE = 10;

    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return PLUGIN_VALID;
    }

    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
