/*
 * Static entry points that forward each call to CloudAtlasImpl; initWithAppKey also logs its call
 * stack and sets the DebugConfig debug flag before initialising. Several public names map to
 * differently named implementation methods, so the public name alone does not show which method
 * runs.
 */
package com.nd.cloudatlas;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nd.cloudatlas.config.DebugConfig;
import com.nd.cloudatlas.log.Logger2;

import java.util.Map;

/**
 * API
 */
public final class CloudAtlas {

    public static void init(Context mContext, boolean isDebugMode) {
        // Passes a null appKey.
        initWithAppKey(mContext, null, isDebugMode);
    }

    /**
     * @param appKey 指定appKey
     */
    public static void initWithAppKey(final Context context,final String appKey, boolean isDebugMode) {
        // The Throwable only captures the stack for the log; it is never thrown.
        Logger2.log("initWithAppkey, appkey=" + appKey + ", isDebugMode=" + isDebugMode + ", 方法栈如下:"
                + Log.getStackTraceString(new Throwable("只是打印出方法栈，不是崩溃")));

        // Set before CloudAtlasImpl.init, so the flag is already in place while initialisation
        // runs.
        DebugConfig.setDebug(isDebugMode);
        CloudAtlasImpl.init(context, appKey);
    }


    public static boolean isEnabled() {
        return CloudAtlasImpl.registerActivityCallbacks();
    }


    public static void onResume(Activity activity) {
        CloudAtlasImpl.onResume(activity);
    }

    public static void onPause(Activity activity) {
        CloudAtlasImpl.onPause(activity);
    }

    public static void startPage(String pageName) {
        CloudAtlasImpl.trackEvent(pageName);
    }

    public static void flush() {
        CloudAtlasImpl.trackProfileSignOut();
    }

    public static void endPage(String pageName) {
        CloudAtlasImpl.trackEventById(pageName);
    }

    public static void trackEvent(String event, Map<String, String> params) {
        CloudAtlasImpl.trackEventWithParams(event, params);
    }


    /**
     * 上报堆栈信息
     */
    public static void enableCrashReport() {
        // CrashHandler reads this flag on each uncaught exception, so enabling it later still
        // affects crashes after that point.
        CrashHandler.includeStackTrace = true;
    }

    /**
     * 设置为debug模式后，日志系统可以输出更多的日志
     */
    public static void setDebugMode(boolean isDebugMode) {
        // Changes only Logger2's mode; the DebugConfig flag set by init is left as it was.
        Logger2.setDebugMode(isDebugMode);
    }


}
