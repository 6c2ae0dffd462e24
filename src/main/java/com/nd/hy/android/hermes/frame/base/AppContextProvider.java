/*
 * Returns whatever AppContextHolder stores, so it is null until a context has been set there.
 */
package com.nd.hy.android.hermes.frame.base;

import android.content.Context;

/**
 * 提供全局Context（与AppContextHolder同一个Context）
 */
public final class AppContextProvider {

    private AppContextProvider() {
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
