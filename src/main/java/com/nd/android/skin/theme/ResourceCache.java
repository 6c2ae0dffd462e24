/*
 * Holds an int-keyed ID cache and a list of entries. Its only method, clear, empties both.
 */
package com.nd.android.skin.theme;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤资源ID和名称的缓存类
 */
public class ResourceCache {
    private SparseArray<Integer> idCache = new SparseArray<Integer>();
    private List<Object> entries = new ArrayList<Object>();

    public void clear() {
        idCache.clear();
        entries.clear();
    }
}
