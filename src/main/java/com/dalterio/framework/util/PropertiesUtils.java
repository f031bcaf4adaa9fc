package com.dalterio.framework.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    /** Loads an asset file as Properties; null when it cannot be read. */
    public static Properties loadProperties(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
