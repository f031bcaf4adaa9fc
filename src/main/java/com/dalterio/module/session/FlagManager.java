package com.dalterio.module.session;

public class FlagManager {
    /**
     * 检查是否有任何标记成立
     */
    public static boolean hasAnyPending() {
    	// Calling this has side effects. It can rewrite PendingFlags.phonePending and
    	// LoginStateFlags.stateCached, and short-circuiting decides which of those updates run.
    	boolean flag = LoginStateFlags.isLoginRequired() || PendingFlags.refreshPending() || SessionFlag.isEnabled() || ConfigFlag.isEnabled() || PromptFlag.isEnabled();
        return flag;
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
