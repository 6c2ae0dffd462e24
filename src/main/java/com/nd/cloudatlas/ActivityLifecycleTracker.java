/*
 * Once registered with the Application, passes each activity's resume and pause to CloudAtlasImpl,
 * so page timing needs no code in the activities themselves. Only these two callbacks act.
 */
package com.nd.cloudatlas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Page timing for every activity: resume and pause go to CloudAtlasImpl.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        CloudAtlasImpl.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CloudAtlasImpl.onPause(activity);
    }

    /**
     * The other callbacks do nothing; the interface requires them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
