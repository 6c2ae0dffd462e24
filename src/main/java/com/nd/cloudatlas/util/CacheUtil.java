package com.nd.cloudatlas.util;

import com.nd.cloudatlas.storage.LocalStorage;

public class CacheUtil {
    /** Drops stored texts that the collector no longer uses. */
    public static void clear(LocalStorage storage) {
        if (storage != null) {
            storage.clearOthers();
        }
    }
}
