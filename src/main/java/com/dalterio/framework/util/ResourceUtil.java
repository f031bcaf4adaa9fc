/*
 * Looks up resource ids by name and type in the host app's package at run time, so the SDK's
 * layouts, views, drawables, strings and styles are found wherever the SDK is packaged. Several
 * methods are other names for the same lookup.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name, so no R class is needed.
 */
public class ResourceUtil {

    private static int getIdentifier(String name, String type, Context context) {
        // getIdentifier returns 0 when no resource has that name and type, and callers get that 0
        // unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getLayout(String name, Context context) {
        return getLayoutId(name, context);
    }

    public static int getId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, context);
    }

    public static int getDrawableId(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getDrawable(String name, Context context) {
        return getDrawableId(name, context);
    }

    public static int getStringId(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    public static String getString(String name, Context context) {
        // A missing name yields id 0, which getString rejects with a Resources.NotFoundException.
        return context.getString(getStringId(name, context));
    }

    public static int getStyleId(String name, Context context) {
        return getIdentifier(name, "style", context);
    }
}
