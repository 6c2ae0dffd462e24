package com.hy.up91.android.edu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks registered by the home screen for the whole app: they count the
 * started activities so the app knows whether it is in the foreground, and forget the home
 * activity once it is destroyed.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private Activity homeActivity;
    private int startedCount;

    public ActivityLifecycleHandler(Activity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == homeActivity) {
            homeActivity = null;
        }
    }
}
