package com.dalterio.module.data.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's in-memory data for one run; doInit empties it.
 */
public class CacheStore {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void clear() {
        CACHE.clear();
    }
}
