/*
 * Converts objects to and from JSON through one shared Gson instance, so every call uses Gson's
 * default settings. The class cannot be instantiated.
 */
package com.nd.hy.androd.cache.log.zip;

import com.google.gson.Gson;

/**
 * JSON of the cache-log records.
 */
public final class JsonSerializer {
    private static final Gson GSON = new Gson();

    private JsonSerializer() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
