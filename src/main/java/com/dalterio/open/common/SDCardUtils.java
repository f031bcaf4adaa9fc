package com.dalterio.open.common;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /** The external storage root ending in a separator; "" when it is not mounted. */
    public static String getSDCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        // The trailing separator lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
