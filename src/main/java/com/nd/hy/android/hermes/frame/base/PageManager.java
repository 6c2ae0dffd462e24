/*
 * Tracks live activities as weak references in a singleton list so that destroy can finish every
 * one still open; both methods lock the singleton.
 */
package com.nd.hy.android.hermes.frame.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面管理：记录已打开的Activity，应用销毁时逐一关闭
 */
public enum PageManager {

    INSTANCE;

    /**
     * Weak references let registered activities be garbage-collected, and cleared entries are
     * pruned while registering.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public synchronized void registerActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null) {
                it.remove();
            } else if (a == activity) {
                // The activity is already tracked, so registering it twice adds no second entry.
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有已记录且未结束的Activity
     */
    public synchronized void destroy() {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        // Empties the list, so an activity is not tracked again until it registers anew.
        activities.clear();
    }
}
