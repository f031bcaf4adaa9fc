/*
 * Reads asset text and bitmaps, names the active network, and starts a link intent only when an
 * app can take it. It also turns maps into JSON text, hashes and formats values, and saves a
 * picture of a view to app storage. Failures in asset and file work are printed and become an
 * empty or null result instead of an exception.
 */
package com.dalterio.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.open.common.EncryptUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers: asset files, network type, intents, logging text.
 */
public class IniReader {

    /** The text of an asset file; "" when it cannot be read. */
    public static String readFile(Context context, String assetPath) {
        StringBuilder sb = new StringBuilder();
        // readLine drops line breaks, so a multi-line asset comes back as one joined line.
        // Try-with-resources closes the reader even when reading fails.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly read file also yields "" rather than the lines read so far.
            return "";
        }
        return sb.toString();
    }

    public static Bitmap getBitmapFromAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // decodeStream itself gives null for data it cannot decode, so callers must check for
            // null in either case.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** "WIFI", "MOBILE", ... as the active network names itself; "NONE" without a network. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also reports NONE, the same as a missing
        // service or no active network.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName().toUpperCase(Locale.US);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // True when at least one activity resolves the intent; flags 0 adds no extra match
        // filtering.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Opens a QQ (group) link in the QQ app; a toast when no app takes it. */
    public static void openQq(Context context, String qqUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first so that startActivity cannot throw for a link no installed app handles. In
        // that case the toast asks the user to install the app first.
        if (isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            ToastUtil.show(context, "请先安装QQ");
        }
    }

    public static String mapToString(Map<?, ?> map) {
        // Null gives an empty string, and an empty map gives {}.
        return map == null ? "" : new JSONObject(map).toString();
    }

    public static String hash(String s) {
        // Lowercased so the digest text compares equal whatever letter case EncryptUtils returns.
        return EncryptUtils.encryptMD5ToString(s).toLowerCase(Locale.US);
    }

    public static float delta(float base, float value) {
        // The sign shows the direction: base 2.5 and value 1.0 give -1.5.
        return value - base;
    }

    public static String format(float value) {
        // Always two decimals with a dot, whatever the device locale: 3.14159f gives 3.14 and 2f
        // gives 2.00.
        return String.format(Locale.US, "%.2f", value);
    }

    public static String readSavedPassword(Activity activity) {
        return AppPrefs.getPassword(activity);
    }

    /** Saves a picture of the view showing the new account into the app's Pictures folder. */
    public static void saveAccountName(Activity activity, View view, String account) {
        // A view not yet laid out has zero size, and createBitmap throws for a zero dimension, so
        // the method returns quietly.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing onto a Canvas over the bitmap copies the view's current look at its own size.
        view.draw(new Canvas(bitmap));
        // The file is named after the account, so saving the same account again overwrites the
        // earlier picture.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), account + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100. The toast shows whenever no
            // exception is thrown, whatever compress returns.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtil.show(activity, "账号信息已保存到相册");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
