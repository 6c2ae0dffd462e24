package com.nd.hy.androd.cache.log.model;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * The DBFlow database of the cache log.
 */
@Database(name = CacheLogDatabase.NAME, version = CacheLogDatabase.VERSION)
public class CacheLogDatabase {
    public static final String NAME = "CacheLog";

    public static final int VERSION = 1;
}
