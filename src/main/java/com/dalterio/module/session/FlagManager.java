package com.dalterio.module.session;

public class FlagManager {
    /**
     * 检查是否有任何标记成立
     */
    public static boolean hasAnyPending() {
    	// Calling this has side effects. It can rewrite PendingFlags.anyPending and
    	// LoginStateFlags.safetyHintCleared, and short-circuiting decides which of those updates
    	// run.
    	return LoginStateFlags.needsAccountHint() || PendingFlags.refreshPending() || SessionFlag.isEnabled() || ConfigFlag.isEnabled() || PromptFlag.isEnabled();
    }
    
    /**
     * 清除所有标记
     */
    public static void clearAll() {
        // Resets every flag class, leaving all of them false.
        LoginStateFlags.resetAll();
        PendingFlags.clearAll();
        SessionFlag.reset();
        ConfigFlag.reset();
        PromptFlag.reset();
    }
}
