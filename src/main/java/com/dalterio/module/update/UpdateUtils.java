/*
 * Helpers for the update flow: showing UpdateDialog with bounce-in and zoom-out animations and
 * dimming, naming the downloaded file from its URL, opening the package installer, and formatting
 * byte counts for progress text.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtils {

    /**
     * 显示升级窗(可下载)
     *
     * @param context       上下文
     * @param forceUpdate   true:强制更新 false:非强制更新
     * @param downLoadUrl   下载链接
     * @param message       显示信息
     * @param dismissListener 取消时回调
     */
    public static void showUpdateDialog(Context context, boolean forceUpdate,
                             String downLoadUrl, String message, UpdateDialog.DismissListener dismissListener) {
        new UpdateDialog(context, forceUpdate, downLoadUrl, message, dismissListener)
                .showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true).show();

    }

    public static String getFileName(Context context, String downLoadUrl) {
        // Takes the text after the last "/"; a URL with no "/" is used whole.
        String sub = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
        String result;
        // Strips non-word characters, removes every "apk" and adds ".apk": "game-v1.2.apk" becomes
        // "gamev12apk", then "gamev12", then "gamev12.apk".
        if (!TextUtils.isEmpty(sub)) {
            String baseName = sub.replaceAll("[^\\w]", "");
            baseName = baseName.replaceAll("apk", "");
            result = baseName + ".apk";
        } else {
            // A URL ending in "/" leaves nothing to name the file by, so the current time, to the
            // second, names it instead.
            String formatDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
            result = formatDate + "_update.apk";
        }
        return result;
    }

    /**
     * 安装app
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK lets the installer start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static String formatSize(long size) {
        final String result;

        // Integer division truncates to whole units: 1536 gives "1KB" and 1048575 gives "1023KB".
        // Values below 1024, including negative ones, fall through to bytes.
        if (size >= (1024 * 1024 * 1024)) {
            result = size / (1024 * 1024 * 1024) + "GB";
        } else if (size >= (1024 * 1024)) {
            result = size / (1024 * 1024) + "MB";
        } else if (size >= 1024) {
            result = size / 1024 + "KB";
        } else {
            result = size + "B";
        }
        return result;
    }

}
