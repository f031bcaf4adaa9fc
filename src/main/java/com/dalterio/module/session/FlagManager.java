package com.dalterio.module.session;

public class FlagManager {
    /**
     * 检查是否有任何标记成立
     */
    public static boolean hasAnyPending() {
    	// Calling this has side effects. It can rewrite PendingFlags.anyPending and
    	// AccountHintFlags.safetyHintCleared, and short-circuiting decides which of those updates
    	// run.
    	return AccountHintFlags.needsAccountHint() || PendingFlags.refreshPending() || MessageHint.isEnabled() || GiftHint.isEnabled() || KefuHint.isEnabled();
    }
    
    /**
     * 清除所有标记
     */
    public static void clearAll() {
        // Resets every flag class, leaving all of them false.
        AccountHintFlags.resetAll();
        PendingFlags.clearAll();
        MessageHint.reset();
        GiftHint.reset();
        KefuHint.reset();
    }
}
