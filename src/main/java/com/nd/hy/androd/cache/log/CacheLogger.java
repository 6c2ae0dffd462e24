/*
 * Lazily created singleton that exposes a uid; log forwards type and content to
 * LogInitializer.log, which reads that uid back when building each record.
 */
package com.nd.hy.androd.cache.log;

import com.nd.hy.androd.cache.log.core.LogInitializer;

public class CacheLogger {

    private static CacheLogger instance;

    private String uid;

    private CacheLogger() {

    }

    public String getUid() {
        return uid;
    }

    public static CacheLogger getInstance() {
        if (instance == null) {
            instance = new CacheLogger();
        }
        return instance;
    }

    public void log(int type, Object content) {
        LogInitializer.log(type, content);

    }

}
