package com.dalterio.framework.log;

/**
 * The SDK's logger (also named SdkLog and Logger). Lines go through com.orhanobut.logger, so they
 * appear only once MsdkManager has added a log adapter (logger switch on).
 */
public class LogUtil {

    /**
     * Debug level under the given tag. Nothing shows until MsdkManager has added a log adapter.
     */
    public static void log(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).d(msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    /**
     * Info level, under the same tag rules as log.
     */
    public static void info(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).i(msg);
    }
}
