/*
 * A plain holder for one bound view event: the activity, the view path, and the event's name, code
 * and type. ServerClientImpl fills it from each bind_events item by snake-case key, so a missing
 * key leaves an empty string, not null.
 */
package com.nd.cloudatlas.data.vtrack;

/**
 * A view event binding of visual tracking: on which activity and view path an event is sent.
 */
public class VTrackEvent {
    private String activityName;
    private String eventName;
    private String eventCode;
    private String eventType;
    private String path;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
