/*
 * Keeps global pending markers for messages, kefu and gifts. refreshPending folds the three into
 * anyPending, and clearAll resets all four.
 */
package com.dalterio.module.session;

/**
 * Global pending markers. anyPending is overwritten whenever refreshPending runs.
 */
public class PendingFlags {
    public static boolean anyPending = false;
    
    public static boolean messagePending = false;
    
    public static boolean kefuPending = false;
    
    public static boolean giftPending = false;
    
    // 清除所有标记
    public static void clearAll() {
        anyPending = false;
        messagePending = false;
        kefuPending = false;
        giftPending = false;
    }
    
    // 由其余三个标记汇总得出 anyPending 并返回
    public static boolean refreshPending() {
        // Example: only giftPending true gives true. Clearing the three without calling this
        // leaves anyPending stale.
        anyPending = messagePending || kefuPending || giftPending;
        return anyPending;
    }
}
