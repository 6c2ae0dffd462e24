/*
 * Keeps one process-wide Context in a static field, set by setContext or set and read through
 * several alias getters. It also holds a separate volatile ready flag that callers set. The
 * resource helpers read through the stored context, so each throws NullPointerException if called
 * before a context is set.
 */
package com.nd.hy.android.hermes.frame.base;

import android.app.Application;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

/**
 * 全局Context持有者：保存Application Context，并提供资源读取的便捷方法
 */
public final class AppContextHolder {

    private static Context appContext;

    /** 后台初始化完成后置为true */
    private static volatile boolean ready;

    private AppContextHolder() {
    }

    public static void setContext(Context context) {
        // A null context is ignored and the earlier one is kept.
        if (context == null) {
            return;
        }
        // The application context lives as long as the process, so storing it does not keep an
        // Activity alive. If it is null, the given context is stored instead.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static void set(Context context) {
        setContext(context);
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context get() {
        return appContext;
    }

    public static boolean hasContext() {
        return appContext != null;
    }

    public static Application getApplication() {
        // Null when no context is set or the stored one is not the Application.
        return appContext instanceof Application ? (Application) appContext : null;
    }

    public static String getString(@StringRes int resId) {
        return appContext.getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return appContext.getString(resId, formatArgs);
    }

    public static String formatString(@StringRes int resId, Object... formatArgs) {
        return appContext.getString(resId, formatArgs);
    }

    public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
        return appContext.getString(resId, formatArgs);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(@ColorRes int resId) {
        return appContext.getResources().getColor(resId);
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }
}
