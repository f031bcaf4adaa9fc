/*
 * Stand-in for the UnionPay payment plugin (billing SDK; the real one can't be had here), only the members
 * RSDKPayActivity calls. startPay answers the calling Activity through onActivityResult with extra
 * "pay_result", as the plugin does. It answers "fail" (unpaid).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    /** Gives 0: the plugin is there. */
    public static int startPay(final Activity activity, String arg1, String arg2, String tn, String arg4) {
        final Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, 10, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }

    /**
     * Does nothing, unlike the UnionPay plugin, which offers to install itself.
     */
    public static void installUPPayPlugin(Activity activity) {
    }
}
