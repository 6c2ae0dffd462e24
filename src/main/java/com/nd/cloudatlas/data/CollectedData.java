/*
 * Gathers one upload batch in four lists: sessions, events, errors and device records. The lists
 * are final and the getters hand out the lists themselves, so callers add records through them,
 * and toJson turns each list into a JSON array under its own key.
 */
package com.nd.cloudatlas.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of collected records to upload.
 */
public class CollectedData {
    private final List<Session> sessions = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<ErrorInfo> errors = new ArrayList<>();
    private final List<BaseRecord> devices = new ArrayList<>();

    public List<Session> getSessions() {
        return sessions;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<ErrorInfo> getErrors() {
        return errors;
    }

    public List<BaseRecord> getDevices() {
        return devices;
    }

    /**
     * Sum across the four lists; 0 means all are empty.
     */
    public int size() {
        return sessions.size() + events.size() + errors.size() + devices.size();
    }

    /**
     * All four keys are always present, with an empty array for an empty list; array order follows
     * list order, and a JSONException from any record's toJson stops the whole build.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (Session s : sessions) array.put(s.toJson());
        json.put("sessions", array);
        array = new JSONArray();
        for (Event e : events) array.put(e.toJson());
        json.put("events", array);
        array = new JSONArray();
        for (ErrorInfo e : errors) array.put(e.toJson());
        json.put("errors", array);
        array = new JSONArray();
        for (BaseRecord b : devices) array.put(b.toJson());
        json.put("devices", array);
        return json;
    }
}
