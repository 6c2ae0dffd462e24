package com.nd.cloudatlas.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The running environment kept across app starts: the live session, the signed-in user id
 * (session key), the session state (channel) and the app version.
 */
public class SessionStore {
    private Session session;
    private String sessionKey;
    private String sessionState;
    private String appVersion;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /** The id of the live session, or null. */
    public String getSessionId() {
        return session == null ? null : session.getSessionId();
    }

    /** Sets the signed-in user id that new sessions carry (null after sign-out). */
    public void setSessionId(String userId) {
        this.sessionKey = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionState() {
        return sessionState;
    }

    public void setSessionState(String sessionState) {
        this.sessionState = sessionState;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void loadJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONObject s = object.optJSONObject("session");
            session = s == null ? null : Session.fromJson(s);
            sessionKey = object.optString("session_key", null);
            sessionState = object.optString("session_state", null);
            appVersion = object.optString("app_version", null);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Null when there is nothing to keep.
     */
    public JSONObject toJson() {
        if (session == null && sessionKey == null && sessionState == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            if (session != null) object.put("session", session.toJson());
            object.put("session_key", sessionKey);
            object.put("session_state", sessionState);
            object.put("app_version", appVersion);
        } catch (JSONException ignored) {
        }
        return object;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return "SessionStore" + (json == null ? "{}" : json.toString());
    }
}
