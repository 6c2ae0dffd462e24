/*
 * Singleton enum that, once init registers it with the Application, tracks live activities in
 * creation order and whether the app is between a pause and the next resume. Activities join the
 * stack when created and leave it when destroyed. closeAllActivitys finishes every tracked
 * activity except the two login screens.
 */
package com.nd.sdp.android.common.res.singleton;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Stack;

/**
 * Activity管理Manager
 */
public enum CommonActivityStackManager implements Application.ActivityLifecycleCallbacks{
    INSTANCE;
    
    /**
     * True before the first resume and after each pause, false after each resume. Moving between
     * activities pauses one and then resumes the next, so it reads false while a screen is in
     * front.
     */
    private boolean mAppSentToBackground = true;
    
    private final Stack<Activity> mActivityStack = new Stack<>();
    
    private static final String sUC_LOGIN_ACTIVITY = "UcLoginActivity";
    
    private static final String sSTAR_LOGIN_ACTIVITY = "LoginUserActivity";
    
    public void init(Context context) {
        Context appCtx = context.getApplicationContext();
        
        // Only an Application can register lifecycle callbacks; any other application context
        // leaves the manager untracked.
        if (appCtx instanceof Application)
            ((Application) appCtx).registerActivityLifecycleCallbacks(this);
    }
    
    @NonNull
    public Stack<Activity> getActivityStack() {
        // Returns the live stack itself, not a copy.
        return mActivityStack;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mActivityStack.push(activity);
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        mAppSentToBackground = false;
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        mAppSentToBackground = true;
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityStack.remove(activity);
    }
    
    public boolean isAppSentToBackground() {
        return mAppSentToBackground;
    }
    
    public void closeAllActivitys() {
        if (mActivityStack.isEmpty()) {
            return ;
        }
        
        Stack<Activity> activitys = new Stack<>();
        // Iterates a copy, so removals from mActivityStack in onActivityDestroyed cannot disturb
        // the loop.
        activitys.addAll(this.mActivityStack);
        for (Activity activity : activitys) {
            if (activity == null) {
                continue;
            }
            
            String className = activity.getClass().getSimpleName();
            // Matched by simple class name only, so a class with either name in any package is
            // kept open.
            if (sUC_LOGIN_ACTIVITY.equals(className) ||
                    sSTAR_LOGIN_ACTIVITY.equals(className)) {
                continue;
            }
            
            Logger.d("CommonActivityStackManager", "close " + className);
            activity.finish();
        }
        activitys.clear();
    }
}
