/*
 * Holds one global switch, false by default and after reset.
 */
package com.dalterio.module.session;

public class SessionFlag {
    public static boolean enabled = false;
    
    // 重置标记
    public static void reset() {
        enabled = false;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
}
