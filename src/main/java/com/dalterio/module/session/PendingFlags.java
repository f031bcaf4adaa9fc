package com.dalterio.module.session;

/**
 * Global pending markers. phonePending is overwritten whenever refreshPending runs.
 */
public class PendingFlags {
    public static boolean phonePending = false;
    
    public static boolean emailPending = false;
    
    public static boolean thirdPartyPending = false;
    
    public static boolean forcePending = false;
    
    // 清除所有标记
    public static void clearAll() {
        phonePending = false;
        emailPending = false;
        thirdPartyPending = false;
        forcePending = false;
    }
    
    // 由其余三个标记汇总得出 phonePending 并返回
    public static boolean refreshPending() {
        phonePending = emailPending || thirdPartyPending || forcePending;
        return phonePending;
    }
}
