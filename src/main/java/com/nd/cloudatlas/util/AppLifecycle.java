/*
 * Counts started minus stopped activities in one registered callback. When the count falls to zero
 * or below after start has been called, it asks CloudAtlasImpl to flush at once. init registers
 * only once however often it is called. start only sets a flag, so stops seen before start never
 * flush.
 */
package com.nd.cloudatlas.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nd.cloudatlas.CloudAtlasImpl;

/**
 * Watches whether the app is in the foreground; when its last activity stops (the app goes to the
 * background) the collected data is uploaded.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static AppLifecycle sInstance;
    private static volatile boolean sStarted;
    /**
     * Not synchronized; it is changed only from activity lifecycle callbacks, which arrive on the
     * main thread.
     */
    private int startedCount;

    public static synchronized void init(Application application) {
        if (sInstance == null) {
            sInstance = new AppLifecycle();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    public static void start() {
        sStarted = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0 && sStarted) {
            // Clamped to 0 so that a negative count does not trigger a later flush while an
            // activity is still started; e.g. from -1, two starts and then one stop would reach 0
            // and flush too early.
            startedCount = 0;
            CloudAtlasImpl.flushNow();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
