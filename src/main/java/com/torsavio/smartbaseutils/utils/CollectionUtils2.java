package com.torsavio.smartbaseutils.utils;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils2 {

    private CollectionUtils2() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Same size and the same elements in the same order; two nulls are equal. */
    public static boolean isEqual(Collection<?> a, Collection<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.size() == b.size() && new java.util.ArrayList<Object>(a).equals(new java.util.ArrayList<Object>(b));
    }
}
