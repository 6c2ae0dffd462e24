package com.nd.android.skin.theme;

import android.util.SparseArray;

import java.util.List;

/**
 * 皮肤资源ID和名称的缓存类
 */
public class ResourceCache {
    private SparseArray<Integer> idCache;
    private List<Object> entries;

    /**
     * Both collections must be non-null before clear is called.
     */
    public void clear() {
        idCache.clear();
        entries.clear();
    }
}
