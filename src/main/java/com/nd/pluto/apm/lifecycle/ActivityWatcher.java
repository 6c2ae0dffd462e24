/*
 * Turns activity lifecycle callbacks into upload requests: creating any activity can trigger a
 * FOREGROUND sync, and stopping an activity after a pause with no resume in between can trigger a
 * BACKGROUND sync. Each trigger is gated by a time throttle, 10 minutes for foreground and 15 for
 * background, and both throttles are static, so every watcher shares them. A sync builds a
 * Strategy that is enabled only on Wi-Fi or when the config allows mobile data, and passes it to
 * the UploadListener along with the bridge. Most callbacks also write the activity's class name
 * and event to the LogWriter.
 */
package com.nd.pluto.apm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.nd.apm.ApmLogger;
import com.nd.apm.Strategy;
import com.nd.apm.utils.AppInfo2;
import com.nd.pluto.apm.PlutoApmLoaderBridge;
import com.nd.pluto.apm.lifecycle.throttle.LongIntervalThrottle;
import com.nd.pluto.apm.lifecycle.throttle.ShortIntervalThrottle;
import com.nd.pluto.apm.lifecycle.throttle.TimeThrottle;
import com.nd.pluto.apm.log.LogWriter;

/**
 * Activity的生命周期监听，用于触发数据的上传
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by onActivityPaused and cleared by onActivityResumed. If one activity pauses and another
     * resumes before the first stops, it is false again, so no background sync fires.
     */
    private boolean paused = false;
    /**
     * Each is created on first use with the context of that call and kept for the process, so
     * later watchers share the same last-run times.
     */
    private static TimeThrottle shortThrottle, longThrottle;

    private UploadListener callback;
    private PlutoApmLoaderBridge bridge;
    private LogWriter logger;

    public ActivityWatcher(Context application, PlutoApmLoaderBridge bridge, UploadListener callback) {
        this.bridge = bridge;
        this.callback = callback;

        logger = new LogWriter(bridge);
        logger.register();
    }

    private void log(Activity activity, String txt){
        if(activity != null && logger != null) {
            logger.log(activity.getClass().getName() + " -> " + txt);
        }
    }

    private boolean checkForeground(Context context){
        if(shortThrottle == null){
            shortThrottle = new ShortIntervalThrottle(context);
        }
        return shortThrottle.isIntervalElapsed();
    }

    private boolean checkBackground(Context context){
        if(longThrottle == null){
            longThrottle = new LongIntervalThrottle(context);
        }
        return longThrottle.isIntervalElapsed();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "onCreated");

        // The first check after process start always passes, because the throttle's last run time
        // starts at zero.
        if(checkForeground(activity.getApplication())) {
            triggerSync(activity.getApplicationContext(), Strategy.Opportunity.FOREGROUND);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "onStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "onResumed");
        paused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "onPaused");
        paused = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "onStopped");

        if(paused) {
            if(checkBackground(activity.getApplication())){
                triggerSync(activity.getApplicationContext(), Strategy.Opportunity.BACKGROUND);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "onDestroyed");
    }

    private void triggerSync(Context context, Strategy.Opportunity opportunity){
        if(callback != null) {
            boolean isWifiConnected = AppInfo2.isWifiConnected(context);
            boolean isMobileSync = bridge.getPlutoApmConfig().isMobileSync();
            ApmLogger.logVerbose("syncLoaderData " + opportunity.name() + " , wifi is " + isWifiConnected + " , allow Mobile is " + isMobileSync);

            // Example: Wi-Fi off and mobile sync off gives allow false; the listener is still
            // called, but with a disabled strategy.
            boolean allow = isMobileSync || isWifiConnected;
            Strategy strategy = new Strategy.StrategyBuilder().setEnabled(allow).setOpportunity(opportunity).build();
            callback.upload(context, bridge, strategy);
        }
    }

    public interface UploadListener{
        void upload(Context context, PlutoApmLoaderBridge bridge, Strategy strategy);
    }
}
