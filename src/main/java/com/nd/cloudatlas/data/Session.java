/*
 * Holds one session record for upload and for keeping the live session between app starts: ids,
 * user, app version, start time, network, battery, memory and an optional end time. toJson and
 * fromJson map the fields to and from snake-case keys so a session can round-trip through
 * SessionStore's saved JSON, and the copy constructor duplicates a record field by field. id and
 * deviceRecord are not in the JSON, so a round trip loses them.
 */
package com.nd.cloudatlas.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app session (status 0 start record, 1 end record), stored in table session_status.
 */
public class Session {
    /**
     * Local row id; neither toJson nor fromJson carries it.
     */
    private long id;
    private String sessionId;
    private int sessionStatus;
    private String userId;
    private String appVer;
    /**
     * An int flag written as is; fromJson gives 0 when the key is missing.
     */
    private int isRegister;
    private long time;
    private String timeFormat;
    private String ip;
    private String gps;
    private String networkType;
    private int battery;
    private String remainRam;
    private String sessionIdRef;
    private String sessionState;
    private String packageLabel;
    /**
     * Device details tied to the session; outside the JSON, so fromJson always leaves it null.
     */
    private BaseRecord deviceRecord;
    /**
     * 0 until an end time is set; written under end_time and read back with 0 as the default.
     */
    private long endTimeStamp;
    private String endDate;

    public Session() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getRemainRam() {
        return remainRam;
    }

    public void setRemainRam(String remainRam) {
        this.remainRam = remainRam;
    }

    public String getSessionIdRef() {
        return sessionIdRef;
    }

    public void setSessionIdRef(String sessionIdRef) {
        this.sessionIdRef = sessionIdRef;
    }

    public String getSessionState() {
        return sessionState;
    }

    public void setSessionState(String sessionState) {
        this.sessionState = sessionState;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public BaseRecord getDeviceRecord() {
        return deviceRecord;
    }

    public void setDeviceRecord(BaseRecord deviceRecord) {
        this.deviceRecord = deviceRecord;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** Copy of another session (the start record's live twin). */
    public Session(Session other) {
        this.id = other.id;
        this.sessionId = other.sessionId;
        this.sessionStatus = other.sessionStatus;
        this.userId = other.userId;
        this.appVer = other.appVer;
        this.isRegister = other.isRegister;
        this.time = other.time;
        this.timeFormat = other.timeFormat;
        this.ip = other.ip;
        this.gps = other.gps;
        this.networkType = other.networkType;
        this.battery = other.battery;
        this.remainRam = other.remainRam;
        this.sessionIdRef = other.sessionIdRef;
        this.sessionState = other.sessionState;
        this.packageLabel = other.packageLabel;
        this.deviceRecord = other.deviceRecord;
        this.endTimeStamp = other.endTimeStamp;
        this.endDate = other.endDate;
    }

    /**
     * Builds a new object on each call; org.json's put removes a key given null, so unset strings
     * are missing from the output, while numbers always appear.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
            json.put("session_status", sessionStatus);
            json.put("user_id", userId);
            json.put("app_ver", appVer);
            json.put("is_register", isRegister);
            json.put("time", time);
            json.put("time_format", timeFormat);
            json.put("ip", ip);
            json.put("gps", gps);
            json.put("network_type", networkType);
            json.put("battery", battery);
            json.put("remain_ram", remainRam);
            json.put("session_id_ref", sessionIdRef);
            json.put("session_state", sessionState);
            json.put("package_label", packageLabel);
            json.put("end_time", endTimeStamp);
            json.put("end_date", endDate);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Missing strings become null through the explicit fallback and missing numbers 0. Example:
     * {"session_id":"a","time":5} gives sessionId a, time 5, status 0, battery 0 and every other
     * string null.
     */
    public static Session fromJson(JSONObject json) {
        Session s = new Session();
        // The null fallback matters: optString without it turns a missing key into an empty
        // string, which a null check would count as set.
        s.sessionId = json.optString("session_id", null);
        // optInt also reads numeric strings such as "3"; anything else gives 0.
        s.sessionStatus = json.optInt("session_status");
        s.userId = json.optString("user_id", null);
        s.appVer = json.optString("app_ver", null);
        s.isRegister = json.optInt("is_register");
        s.time = json.optLong("time");
        s.timeFormat = json.optString("time_format", null);
        s.ip = json.optString("ip", null);
        s.gps = json.optString("gps", null);
        s.networkType = json.optString("network_type", null);
        s.battery = json.optInt("battery");
        s.remainRam = json.optString("remain_ram", null);
        s.sessionIdRef = json.optString("session_id_ref", null);
        s.sessionState = json.optString("session_state", null);
        s.packageLabel = json.optString("package_label", null);
        // A session saved before it ended was written with end_time 0, so it reads back as 0 too.
        s.endTimeStamp = json.optLong("end_time");
        s.endDate = json.optString("end_date", null);
        return s;
    }

    @Override
    public String toString() {
        // Shows the same JSON toJson builds, so every uploaded field appears in log output.
        return "Session" + toJson();
    }

}
