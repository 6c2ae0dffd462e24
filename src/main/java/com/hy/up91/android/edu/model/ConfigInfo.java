/*
 * Holds an app's configuration as a Jackson-bound bean. Each field carries a @JsonProperty naming
 * its JSON key, so deserialization fills fields from keys of the same name and serialization
 * writes them back under those names. Keys absent from the input leave the Strings and the
 * packages map null and appId at 0. The endpoint fields come in parallel sets that differ only by
 * suffix (Publish, Release, Test, Dev), and nothing here picks among them, so callers must choose
 * the variant themselves. The class is Serializable, so it can also pass through Java
 * serialization.
 */
package com.hy.up91.android.edu.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class ConfigInfo implements Serializable {
    /**
     * Kept as an int, so a JSON number binds directly; a missing key leaves 0, which cannot be
     * told apart from an explicit 0.
     */
    @JsonProperty("appId")
    private int appId;
    @JsonProperty("settingId")
    private String settingId;
    /**
     * Binds any JSON object as a map of String keys to untyped values; under Jackson's default
     * untyped binding, nested objects arrive as further maps and arrays as lists.
     */
    @JsonProperty("packages")
    private Map<String, Object> packages;
    @JsonProperty("appClient")
    private String appClient;
    @JsonProperty("platCode")
    private String platCode;
    @JsonProperty("scope")
    private String scope;
    @JsonProperty("solution")
    private String solution;
    /**
     * Kept separate from lessonApiVersion; neither value is derived from the other.
     */
    @JsonProperty("apiVersion")
    private String apiVersion;
    @JsonProperty("lessonApiVersion")
    private String lessonApiVersion;
    /**
     * First of three general API endpoints alongside apiURLRelease and apiURLTest; they are
     * independent strings with no fallback, so a null in one is never filled from another.
     */
    @JsonProperty("apiURLPublish")
    private String apiURLPublish;
    @JsonProperty("apiURLRelease")
    private String apiURLRelease;
    @JsonProperty("apiURLTest")
    private String apiURLTest;
    /**
     * Lesson endpoints have four variants, adding the Dev one declared further down, against three
     * for the general API.
     */
    @JsonProperty("lessonApiURLTest")
    private String lessonApiURLTest;
    @JsonProperty("lessonApiURLPublish")
    private String lessonApiURLPublish;
    @JsonProperty("lessonApiURLRelease")
    private String lessonApiURLRelease;
    /**
     * The notify, return and base URLs each come only in Release and Test forms, with no Publish
     * or Dev variant.
     */
    @JsonProperty("notifyUrlRelease")
    private String notifyUrlRelease;
    @JsonProperty("notifyUrlTest")
    private String notifyUrlTest;
    @JsonProperty("returnUrlRelease")
    private String returnUrlRelease;
    @JsonProperty("returnUrlTest")
    private String returnUrlTest;
    @JsonProperty("baseUrlRelease")
    private String baseUrlRelease;
    @JsonProperty("baseUrlTest")
    private String baseUrlTest;
    @JsonProperty("siteId")
    private String siteId;
    /**
     * Bound only from a key spelled exactly xnSDKKey, since Jackson matches property names
     * case-sensitively by default.
     */
    @JsonProperty("xnSDKKey")
    private String xnSDKKey;
    @JsonProperty("lessonApiURLDev")
    private String lessonApiURLDev;
    @JsonProperty("groupName")
    private String groupName;

    public String getLessonApiVersion() {
        return lessonApiVersion;
    }

    public void setLessonApiVersion(String lessonApiVersion) {
        this.lessonApiVersion = lessonApiVersion;
    }

    public String getLessonApiURLTest() {
        return lessonApiURLTest;
    }

    public void setLessonApiURLTest(String lessonApiURLTest) {
        this.lessonApiURLTest = lessonApiURLTest;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppClient() {
        return appClient;
    }

    public void setAppClient(String appClient) {
        this.appClient = appClient;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiURLPublish() {
        return apiURLPublish;
    }

    public void setApiURLPublish(String apiURLPublish) {
        this.apiURLPublish = apiURLPublish;
    }

    public String getApiURLRelease() {
        return apiURLRelease;
    }

    public void setApiURLRelease(String apiURLRelease) {
        this.apiURLRelease = apiURLRelease;
    }

    public String getApiURLTest() {
        return apiURLTest;
    }

    public void setApiURLTest(String apiURLTest) {
        this.apiURLTest = apiURLTest;
    }

    public String getLessonApiURLPublish() {
        return lessonApiURLPublish;
    }

    public void setLessonApiURLPublish(String lessonApiURLPublish) {
        this.lessonApiURLPublish = lessonApiURLPublish;
    }

    public String getLessonApiURLRelease() {
        return lessonApiURLRelease;
    }

    public void setLessonApiURLRelease(String lessonApiURLRelease) {
        this.lessonApiURLRelease = lessonApiURLRelease;
    }

    public String getLessonApiURLDev() {
        return lessonApiURLDev;
    }

    public void setLessonApiURLDev(String lessonApiURLDev) {
        this.lessonApiURLDev = lessonApiURLDev;
    }

    public String getNotifyUrlRelease() {
        return notifyUrlRelease;
    }

    public void setNotifyUrlRelease(String notifyUrlRelease) {
        this.notifyUrlRelease = notifyUrlRelease;
    }

    public String getNotifyUrlTest() {
        return notifyUrlTest;
    }

    public void setNotifyUrlTest(String notifyUrlTest) {
        this.notifyUrlTest = notifyUrlTest;
    }

    public String getReturnUrlRelease() {
        return returnUrlRelease;
    }

    public void setReturnUrlRelease(String returnUrlRelease) {
        this.returnUrlRelease = returnUrlRelease;
    }

    public String getReturnUrlTest() {
        return returnUrlTest;
    }

    public void setReturnUrlTest(String returnUrlTest) {
        this.returnUrlTest = returnUrlTest;
    }

    public String getBaseUrlRelease() {
        return baseUrlRelease;
    }

    public void setBaseUrlRelease(String baseUrlRelease) {
        this.baseUrlRelease = baseUrlRelease;
    }

    public String getBaseUrlTest() {
        return baseUrlTest;
    }

    public void setBaseUrlTest(String baseUrlTest) {
        this.baseUrlTest = baseUrlTest;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getXnSDKKey() {
        return xnSDKKey;
    }

    public void setXnSDKKey(String xnSDKKey) {
        this.xnSDKKey = xnSDKKey;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes a caller makes to it show up in
     * this object and in later serialization.
     */
    public Map<String, Object> getPackages() {
        return packages;
    }

    public void setPackages(Map<String, Object> packages) {
        this.packages = packages;
    }

    @Override
    public String toString() {
        // Concatenates every field into one line. A null String prints inside its quotes, e.g.
        // apiVersion='null', which reads the same as the literal text null. lessonApiVersion
        // appears under the label updateApiVersion, so search logs by that label. packages prints
        // through the map's own toString, such as {key=value}.
        return "ConfigInfo{" +
                "appId=" + appId +
                ", appClient='" + appClient + '\'' +
                ", platCode='" + platCode + '\'' +
                ", scope='" + scope + '\'' +
                ", solution='" + solution + '\'' +
                ", apiVersion='" + apiVersion + '\'' +
                ", updateApiVersion='" + lessonApiVersion + '\'' +
                ", apiURLPublish='" + apiURLPublish + '\'' +
                ", apiURLRelease='" + apiURLRelease + '\'' +
                ", apiURLTest='" + apiURLTest + '\'' +
                ", lessonApiURLPublish='" + lessonApiURLPublish + '\'' +
                ", lessonApiURLRelease='" + lessonApiURLRelease + '\'' +
                ", lessonApiURLTest='" + lessonApiURLTest + '\'' +
                ", lessonApiURLDev='" + lessonApiURLDev + '\'' +
                ", notifyUrlRelease='" + notifyUrlRelease + '\'' +
                ", notifyUrlTest='" + notifyUrlTest + '\'' +
                ", returnUrlRelease='" + returnUrlRelease + '\'' +
                ", returnUrlTest='" + returnUrlTest + '\'' +
                ", baseUrlRelease='" + baseUrlRelease + '\'' +
                ", baseUrlTest='" + baseUrlTest + '\'' +
                ", siteId='" + siteId + '\'' +
                ", xnSDKKey='" + xnSDKKey + '\'' +
                ", settingId='" + settingId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", packages=" + packages +
                '}';
    }
}
