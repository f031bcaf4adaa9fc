package com.dalterio.module.data.cache;

/**
 * The SDK's in-memory data for one run; doInit empties it.
 */
public class CacheStore {

    public static void clear() {
        // nothing in this tree keeps run data here yet
    }
}
