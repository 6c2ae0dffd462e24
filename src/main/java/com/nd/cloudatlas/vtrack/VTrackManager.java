/*
 * Holds the current list of bind events and, once register is called after init, hooks every
 * resumed activity. Each event whose activity name matches the activity's class, and whose path
 * resolves to a view id there, puts an accessibility delegate on that view. A click on the view
 * then tracks the event code through CloudAtlasImpl. dispatchEvents replaces the list, which
 * affects only activities resumed afterwards. clear empties the list and unregisters the
 * callbacks. All public methods share the instance lock with bind.
 */
package com.nd.cloudatlas.vtrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.nd.cloudatlas.CloudAtlasImpl;
import com.nd.cloudatlas.data.vtrack.VTrackEvent;
import com.nd.cloudatlas.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Visual tracking: once registered, a click on a view that a bind event names (by activity and
 * view id name in its path) is tracked as that event.
 */
public class VTrackManager {
    private Application application;
    private final List<VTrackEvent> events = new ArrayList<>();
    /**
     * Non-null exactly while registered; register and clear test it so the callbacks are never
     * registered twice or unregistered twice.
     */
    private Application.ActivityLifecycleCallbacks callbacks;

    public void init(Application application) {
        this.application = application;
    }

    public synchronized void clear() {
        events.clear();
        if (callbacks != null && application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            callbacks = null;
        }
    }

    public synchronized void register() {
        // Does nothing before init or when already registered.
        if (application == null || callbacks != null) {
            return;
        }
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Binding on every resume re-attaches the delegates, so views recreated since the
                // last resume are covered again.
                bind(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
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
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public synchronized void dispatchEvents(List<VTrackEvent> list) {
        events.clear();
        if (list != null) {
            events.addAll(list);
        }
        Logger2.debug("VTrackManager events=" + events.size());
    }

    private synchronized void bind(Activity activity) {
        String name = activity.getClass().getName();
        for (final VTrackEvent event : events) {
            // Compared with the fully qualified class name, so an event that holds only a simple
            // class name never binds.
            if (!name.equals(event.getActivityName()) || event.getPath() == null) {
                continue;
            }
            // The path is looked up as an id resource name in the app's package; 0 means no such
            // id exists.
            int id = activity.getResources().getIdentifier(event.getPath(), "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view != null) {
                // Replaces any delegate already set on the view, so when several events name the
                // same view, the last matching event in the list is the one tracked.
                view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void sendAccessibilityEvent(View host, int eventType) {
                        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                            // A click reaches here through the accessibility event the framework
                            // sends for it, so the view's own click listener is left untouched.
                            CloudAtlasImpl.trackEventById(event.getEventCode());
                        }
                        // The super call keeps normal accessibility event delivery after tracking.
                        super.sendAccessibilityEvent(host, eventType);
                    }
                });
            }
        }
    }
}
