/*
 * Holds the visual tracking switch parsed from server text, together with that text.
 */
package com.nd.cloudatlas.data.vtrack;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's visual tracking config; disabled until a config says otherwise.
 */
public class VTrackConfig {
    private boolean enabled;
    private String json;

    public void parse(String json) {
        // Reset first, so null, empty or malformed text leaves it disabled with no stored text,
        // even after an earlier enabled parse.
        this.json = null;
        enabled = false;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            enabled = new JSONObject(json).optBoolean("enabled", false);
            // Stored only once parsing succeeds, so toJsonString returns null or text that parsed
            // as a JSON object.
            this.json = json;
        } catch (JSONException ignored) {
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String toJsonString() {
        return json;
    }

    @Override
    public String toString() {
        return "VTrackConfig{enabled=" + enabled + "}";
    }
}
