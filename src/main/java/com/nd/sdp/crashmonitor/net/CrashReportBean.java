/*
 * Holds one crash record as a Jackson-mapped data object. CrashReportReq puts instances into its
 * content list, so the JSON property names here are the keys the server receives for each crash.
 */
package com.nd.sdp.crashmonitor.net;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class CrashReportBean {
    /**
     * Each explicit property name fixes the JSON key to the snake_case field name, whatever
     * Jackson would otherwise derive from the getter names.
     */
    @JsonProperty(value = "system_version")
    private String system_version;      // 系统版本

    @JsonProperty(value = "app_version")
    private String app_version;         // app版本

    @JsonProperty(value = "build_version")
    private String build_version;       // build版本

    @JsonProperty(value = "uid")
    private String uid;                 // 用户标识

    /**
     * Memory and disk values are plain strings, so any formatting or units come from whoever fills
     * them in.
     */
    @JsonProperty(value = "free_memory")
    private String free_memory;         // 崩溃时刻剩余可用内存

    @JsonProperty(value = "free_disk_space")
    private String free_disk_space;     // 崩溃时刻剩余可用磁盘空间

    @JsonProperty(value = "arch")
    private String arch;                // CPU 类型

    @JsonProperty(value = "network_type")
    private String network_type;        // 联网方式

    /**
     * Stored as an int rather than a boolean, so it is written as a number; nothing here limits
     * which numbers are used.
     */
    @JsonProperty(value = "is_root")
    private int is_root;                // 是否 root

    @JsonProperty(value = "battery")
    private String battery;             // 电池信息：电量和充电方式

    /**
     * The primitive long fields default to 0 when never set, so an unset duration or occurrence
     * time is written as 0 rather than left out.
     */
    @JsonProperty(value = "run_duration")
    private long run_duration;          // 崩溃时距离程序启动的时长

    @JsonProperty(value = "stack")
    private String stack;               // 堆栈

    @JsonProperty(value = "behavior_path")
    private List<String> behavior_path; // 用户近期上报的行为轨迹标签

    @JsonProperty(value = "extra_zip_path")
    private String extra_zip_path;                // 额外的附加文件存储路径

    @JsonProperty(value = "occur_time")
    private long occur_time;            // 异常发生时间

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getBuild_version() {
        return build_version;
    }

    public void setBuild_version(String build_version) {
        this.build_version = build_version;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFree_memory() {
        return free_memory;
    }

    public void setFree_memory(String free_memory) {
        this.free_memory = free_memory;
    }

    public String getFree_disk_space() {
        return free_disk_space;
    }

    public void setFree_disk_space(String free_disk_space) {
        this.free_disk_space = free_disk_space;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public int getIs_root() {
        return is_root;
    }

    public void setIs_root(int is_root) {
        this.is_root = is_root;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public long getRun_duration() {
        return run_duration;
    }

    public void setRun_duration(long run_duration) {
        this.run_duration = run_duration;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public List<String> getBehavior_path() {
        return behavior_path;
    }

    /**
     * The bean keeps the caller's list reference as given, so later changes to that list show up
     * in this record.
     */
    public void setBehavior_path(List<String> behavior_path) {
        this.behavior_path = behavior_path;
    }

    public String getExtra_zip_path() {
        return extra_zip_path;
    }

    public void setExtra_zip_path(String extra_zip_path) {
        this.extra_zip_path = extra_zip_path;
    }

    public long getOccur_time() {
        return occur_time;
    }

    public void setOccur_time(long occur_time) {
        this.occur_time = occur_time;
    }
}
