package com.nd.android.lesson.live;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps one class player screen (live or recorded) open at a time: tracking a new one finishes the
 * one tracked before it, if that one is still open.
 */
public class ActivityTracker {

    private static WeakReference<Activity> current;

    public static synchronized void track(Activity activity) {
        Activity previous = current == null ? null : current.get();
        if (previous != null && previous != activity && !previous.isFinishing()) {
            previous.finish();
        }
        current = new WeakReference<>(activity);
    }
}
