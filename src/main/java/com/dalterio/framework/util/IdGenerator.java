package com.dalterio.framework.util;

import java.util.UUID;

public class IdGenerator {

    /** A new random id (32 hex digits). */
    public static String generate() {
        // Dropping the four dashes leaves 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
