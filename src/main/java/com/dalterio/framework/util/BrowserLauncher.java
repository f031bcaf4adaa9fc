/*
 * Static entry points that open a URL through a view intent or in the SDK's web dialog, and that
 * show tips, confirm dialogs and toasts. Many methods are other names that forward to open,
 * showTipsDialog or ToastUtil.show, so a change to one of those reaches every method that forwards
 * to it.
 */
package com.dalterio.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.TipsDialog;
import com.dalterio.module.common.WebDialog;

/**
 * Opens URLs (system browser or the SDK's web dialog) and shows the SDK's tips and toasts.
 */
public class BrowserLauncher {

    /**
     * Builds a view intent for the parsed URL. A failure to start it, such as no activity for the
     * scheme, is printed and dropped, so the caller never sees an exception.
     */
    public static void open(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because context may be a non-activity Context, which can start an activity
            // only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInBrowser(Context context, String url) {
        open(context, url);
    }

    public static void openUrl(Activity activity, String url) {
        open(activity, url);
    }

    /**
     * Always cancelable; showWebDialog lets the caller choose cancelability and pass a dismiss
     * callback.
     */
    public static void openInDialog(Context context, String url) {
        new WebDialog(context, true, url).show();
    }

    public static void showWebDialog(Context context, boolean cancelable, String url, WebDialog.DismissCallback callback) {
        new WebDialog(context, cancelable, url, callback).show();
    }

    public static void showUrlDialog(Activity activity, boolean cancelable, String url) {
        new WebDialog(activity, cancelable, url).show();
    }

    public static void showTipsDialog(Context context, String content, TipsDialog.TipsConfirmListener listener) {
        new TipsDialog(context, content, listener).show();
    }

    public static void showMessage(Activity activity, String content, TipsDialog.TipsConfirmListener listener) {
        showTipsDialog(activity, content, listener);
    }

    public static void showConfirmTips(Context context, String content, TipsDialog.TipsConfirmListener listener) {
        showTipsDialog(context, content, listener);
    }

    /**
     * Takes a TipsCallback rather than a TipsConfirmListener and lets the caller set whether the
     * dialog can be cancelled.
     */
    public static void showChoiceTips(Context context, boolean canCancel, String content, TipsDialog.TipsCallback callback) {
        new TipsDialog(context, canCancel, content, callback).show();
    }

    public static void showTipsDialog(Context context, boolean canCancel, String content, String cancelTxt, String confirmTxt, TipsDialog.TipsCallback callback) {
        new TipsDialog(context, canCancel, content, cancelTxt, confirmTxt, callback).show();
    }

    public static void showConfirmDialog(Context context, boolean canCancel, String content, String cancelTxt, String confirmTxt, TipsDialog.TipsCallback callback) {
        showTipsDialog(context, canCancel, content, cancelTxt, confirmTxt, callback);
    }

    /**
     * Uses ConfirmDialog, not TipsDialog, and the message comes before canCancel here, unlike the
     * overload above.
     */
    public static void showConfirmDialog(Context context, String message, boolean canCancel, ConfirmDialog.ConfirmCallback callback) {
        new ConfirmDialog(context, message, canCancel, callback).show();
    }

    /**
     * Both toast helpers show the same short toast through ToastUtil.
     */
    public static void showToast(Context context, String msg) {
        ToastUtil.show(context, msg);
    }

    public static void showTips(Context context, String msg) {
        ToastUtil.show(context, msg);
    }
}
