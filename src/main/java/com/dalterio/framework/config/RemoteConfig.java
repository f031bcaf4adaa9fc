package com.dalterio.framework.config;

import android.content.Context;

import org.json.JSONException;

/**
 * Switches and texts from the init reply's data (keys are the field names).
 */
public class RemoteConfig {
    /** Google Translate API key. */
    public static String apiKey;
    /** "1" shows the float ball. */
    public static String floatLogoDisplay = "0";
    public static String fullIconUrl;
    public static String leftIconUrl;
    public static String rightIconUrl;
    public static String topScrollTitle;
    public static String topScrollUrl;

    /**
     * Fields with no key in json keep their value, so floatLogoDisplay stays "0" unless the reply
     * sends it.
     */
    public static void applyConfig(String json, Context context) throws JSONException {
        EndpointConfig.apply(RemoteConfig.class, json);
    }
}
