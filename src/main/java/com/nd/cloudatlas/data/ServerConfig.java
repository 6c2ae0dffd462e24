/*
 * Turns the server's config answer into one active flag and writes it back as JSON.
 */
package com.nd.cloudatlas.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collector's server-side switches; page views are recorded only while active.
 */
public class ServerConfig {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Null for empty or malformed text.
     */
    public static ServerConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ServerConfig config = new ServerConfig();
            // A missing key, or one that is neither a boolean nor a true or false string, gives
            // false, so a config starts inactive unless the server says true.
            config.active = object.optBoolean("active", false);
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("active", active);
        } catch (JSONException ignored) {
        }
        return object;
    }

    @Override
    public String toString() {
        // Prints the same JSON as toJson, for example ServerConfig{"active":true}.
        return "ServerConfig" + toJson();
    }
}
