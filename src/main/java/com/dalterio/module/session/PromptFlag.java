/*
 * Holds one global switch; isEnabled reads it and reset sets it false.
 */
package com.dalterio.module.session;

public class PromptFlag {
    public static boolean enabled = false;
    public static void reset() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
