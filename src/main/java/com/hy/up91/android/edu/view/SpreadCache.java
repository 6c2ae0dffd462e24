/*
 * Static nested map of int arrays under two string keys; clear() drops all of it.
 */
package com.hy.up91.android.edu.view;

import java.util.Map;

/**
 * 静态缓存
 */
public class SpreadCache {
    private static Map<String, Map<String, int[]>> cache;

    /**
     * 清空
     */
    public static void clear() {
        cache = null;
    }
}
