/*
 * Holds one event record whose five values are fixed at construction; the time is read from the
 * system clock inside the constructor, so it marks when the record was made, not when an EventSave
 * later stores it.
 */
package com.nd.android.smartcan.datacollection.help;

import android.content.Context;

/** One collected event: the traced name, the event (tag), where in the trace, its details and when. */
public class EventInfo {
    private final String traceName;
    private final String eventName;
    private final String type;
    private final String extendInfo;
    private final long currentTimeMillis;

    public EventInfo(Context context, String traceName, String eventName, String type, String extendInfo) {
        this.traceName = traceName;
        this.eventName = eventName;
        this.type = type;
        this.extendInfo = extendInfo;
        this.currentTimeMillis = System.currentTimeMillis();
    }

    public String getTraceName() {
        return traceName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getType() {
        return type;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }
}
