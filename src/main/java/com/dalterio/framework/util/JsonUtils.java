package com.dalterio.framework.util;

import org.json.JSONObject;

/**
 * Lenient JSON reads: a missing key gives null ("" for strings, 0 for ints) instead of an exception.
 */
public class JsonUtils {

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // Also null when the value exists but is not an object.
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static String getString(JSONObject json, String key) {
        // A missing key gives "", but a JSON null comes back as the text "null".
        return json == null ? "" : json.optString(key);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static int optInt(JSONObject json, String key) {
        // Numeric strings such as "12" are parsed; anything else gives 0.
        return json == null ? 0 : json.optInt(key);
    }
}
