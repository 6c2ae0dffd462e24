/*
 * Holds one app error for upload: type, time and its text form, app version, message, an extra
 * value and the session it belongs to. setMessage and setExtras are second names for the msg and
 * value setters, fromThrowable renders a throwable as stack-trace text for storing, and toJson
 * writes the fields under snake-case keys without the local id.
 */
package com.nd.cloudatlas.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An app error (type 2 crash) with its message, stored in table error.
 */
public class ErrorInfo {
    /**
     * Local row id; toJson leaves it out.
     */
    private long id;
    private String appVer;
    private int type;
    private long time;
    private String timeFormat;
    private String msg;
    private String value;
    private String sessionId;

    public ErrorInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Same effect as setMsg; the last call of either wins.
     */
    public void setMessage(String message) {
        this.msg = message;
    }

    /** Extra properties (JSON text), stored as the value. */
    public void setExtras(String extras) {
        this.value = extras;
    }

    /** The stack trace text of a throwable. */
    public static String fromThrowable(Throwable throwable) {
        // printStackTrace writes the throwable, its trace and its causes into the in-memory
        // writer, so the result is the full multi-line text; a null throwable throws
        // NullPointerException.
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Null strings drop their keys through org.json's put; type and time are always written, as 0
     * when unset.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("app_ver", appVer);
        json.put("type", type);
        json.put("time", time);
        json.put("time_format", timeFormat);
        json.put("msg", msg);
        json.put("value", value);
        json.put("session_id", sessionId);
        return json;
    }

    @Override
    public String toString() {
        return "ErrorInfo{type=" + type + ", time=" + time + "}";
    }

}
