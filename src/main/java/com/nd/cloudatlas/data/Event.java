/*
 * Holds one tracked event for upload: event id, user, session, app version, time and its text
 * form, and a JSON text value. setName and setParams fill the id and value under other names, and
 * toJson sends eventId under the key id while the local row id stays out.
 */
package com.nd.cloudatlas.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked event, stored in table event.
 */
public class Event {
    /**
     * Local row id, apart from eventId; only eventId goes into the JSON.
     */
    private long id;
    private String eventId;
    private String userId;
    private String sessionId;
    private String appVer;
    private long time;
    private String timeFormat;
    private String value;

    public Event() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The event name (stored as its id). */
    public void setName(String name) {
        this.eventId = name;
    }

    /** The event parameters as JSON text (stored as its value). */
    public void setParams(String params) {
        this.value = params;
    }

    /**
     * The value goes out as one JSON string, not a nested object; null strings drop their keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", eventId);
        json.put("user_id", userId);
        json.put("session_id", sessionId);
        json.put("app_ver", appVer);
        json.put("time", time);
        json.put("time_format", timeFormat);
        json.put("value", value);
        return json;
    }

    @Override
    public String toString() {
        // Includes the full value, so large params make long log lines.
        return "Event{id=" + eventId + ", time=" + time + ", value=" + value + "}";
    }

}
