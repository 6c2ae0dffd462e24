/*
 * A HashMap of Serializable values that also records, per key, whether the value was stored as
 * persistent, and can copy out only the persistent entries as a new object.
 */
package com.nd.hy.android.platform.course.view.model;

import java.io.Serializable;
import java.util.HashMap;

public class ExtendData extends HashMap<String, Serializable> {

    HashMap<String,Boolean> mPersistentMap = new HashMap<>();

    // 获取指定key的值并转换类型
    public <T extends Serializable> T get(String key, Class<? extends Serializable> cls) {
        // The cast is unchecked, so a value of another type fails with ClassCastException only
        // where the caller assigns the result.
        return (T) get (key);
    }

    // 持久化的 put()
    public Serializable put(String key, Serializable value, boolean persist) {
        // The flag is recorded before the value is stored; a plain put(key, value) records no
        // flag, so such keys count as not persistent.
        mPersistentMap.put(key, persist);
        return super.put(key, value);
    }

    // 指定的key是否持久化
    public boolean isPersistent(String key) {
        // Null keys and keys never flagged both answer false.
        if (mPersistentMap != null && key != null && mPersistentMap.containsKey(key))
            return mPersistentMap.get(key);
        return false;
    }

    /**
     * 获取所有持久化的数据
     * @return 包含所有持久化数据的新对象
     */
    public ExtendData getPersistentData() {
        ExtendData extendData = new ExtendData();
        if (mPersistentMap == null || mPersistentMap.isEmpty())
            return extendData;
        // Only keys flagged true and still present in the map are copied.
        for(String key : mPersistentMap.keySet()) {
            if (!isPersistent(key) || !containsKey(key))
                continue;
            // The copy uses the plain put, so the returned object holds the values but none of the
            // persistence flags.
            extendData.put(key, get(key));
        }
        return extendData;
    }
}
