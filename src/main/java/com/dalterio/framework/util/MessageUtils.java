/*
 * Shows a message as a short toast through ToastUtil.
 */
package com.dalterio.framework.util;

import android.content.Context;

public class MessageUtils {

    public static void showMessage(Context context, String msg) {
        ToastUtil.show(context, msg);
    }
}
