/*
 * Click-tracking base that keeps an event id, a ViewTracker and a children flag, and passes the
 * event data list up to TrackingListener for dispatch; trackView reports a view to the tracker
 * with those stored settings.
 */
package com.nd.cloudatlas.vtrack.tracker;

import android.view.View;

import com.nd.cloudatlas.data.vtrack.ViewEventData;
import com.nd.cloudatlas.vtrack.ViewTracker;

import java.util.List;

public abstract class BaseClickTracker extends TrackingListener {

    private final String eventId;
    private final ViewTracker tracker;
    private final boolean includeChildren;

    public BaseClickTracker(List<ViewEventData> info, String eventId,
            ViewTracker tracker, boolean includeChildren) {
        super(info);
        this.eventId = eventId;
        this.tracker = tracker;
        this.includeChildren = includeChildren;
    }

    protected String getEventId() {
        return eventId;
    }

    protected void trackView(View view) {
        tracker.track(view, eventId, includeChildren);
    }

}
