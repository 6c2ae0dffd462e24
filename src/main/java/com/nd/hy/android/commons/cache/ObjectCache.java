/*
 * Keeps objects as JSON strings in a private SharedPreferences file named object_cache_ plus the
 * cache name, so the name user gives object_cache_user. The shared Jackson mapper writes the
 * values and reads them back as the given class.
 */
package com.nd.hy.android.commons.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.commons.data.ObjectMapperUtils;

import java.io.IOException;

/**
 * 以 SharedPreferences 持久化的对象缓存：每个名字一个文件，值以 JSON 保存
 *
 * @param <K> 键类型（按 String.valueOf 作为键）
 * @param <V> 值类型
 */
public class ObjectCache<K, V> {

    private static final String TAG = "ObjectCache";

    private final SharedPreferences prefs;
    private final Class<V> valueClass;

    public ObjectCache(Context context, String name, Class<V> valueClass) {
        this.prefs = context.getSharedPreferences("object_cache_" + name, Context.MODE_PRIVATE);
        this.valueClass = valueClass;
    }

    public V get(K key) {
        return get(key, null);
    }

    public V get(K key, V defaultValue) {
        // Keys go through String.valueOf, so 1 and "1" share an entry, and a null key is stored as
        // "null".
        String json = prefs.getString(String.valueOf(key), null);
        if (json == null) {
            return defaultValue;
        }
        try {
            V value = mapper().readValue(json, valueClass);
            // A missing entry, JSON that decodes to null, and JSON that fails to parse all give
            // defaultValue.
            return value != null ? value : defaultValue;
        } catch (IOException e) {
            Log.w(TAG, "unreadable cache entry " + key, e);
            return defaultValue;
        }
    }

    public void put(K key, V value) {
        // Storing null removes the entry instead of writing it. apply writes to disk
        // asynchronously.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            prefs.edit().putString(String.valueOf(key), mapper().writeValueAsString(value)).apply();
        } catch (IOException e) {
            Log.w(TAG, "cannot cache " + key, e);
        }
    }

    public void remove(K key) {
        prefs.edit().remove(String.valueOf(key)).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    private static ObjectMapper mapper() {
        return ObjectMapperUtils.getMapperInstance();
    }
}
