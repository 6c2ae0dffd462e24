/*
 * Holds one main-thread lag report and maps each field to a snake_case JSON key through Jackson
 * annotations, ignoring unknown keys when reading. @Keep stops the class from being shrunk away.
 * Most members are plain accessors. init fills the whole report in one pass from a BlockInfo, the
 * app and device state, and an optional loader bridge. Each device probe runs in its own try
 * block, so one failing probe leaves only its own fields at their defaults.
 */
package com.nd.sdp.anrmonitor.bean;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.utils.DeviceUtils;
import com.torsavio.smartbaseutils.utils.MemInfoUtils;
import com.nd.apm.ApmLogger;
import com.nd.apm.bridge.ILoaderBridge;
import com.nd.apm.bridge.ILoaderShareBlock;
import com.nd.apm.utils.AppInfo2;
import com.nd.sdp.anrmonitor.core.internal.BlockInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockMonitorBean {
    @JsonProperty("type")
    private String type = "lag";
    @JsonProperty("system_version")
    private String system_version;
    @JsonProperty("app_version")
    private String app_version;
    @JsonProperty("build_version")
    private String build_version;
    @JsonProperty("occur_time")
    private long occur_time;
    @JsonProperty("occur_location")
    private String occur_location;
    @JsonProperty("free_memory")
    private long free_memory;
    @JsonProperty("free_memory_percent")
    private double free_memory_percent;
    @JsonProperty("free_disk_space")
    private long free_disk_space;
    @JsonProperty("free_disk_space_percent")
    private double free_disk_space_percent;
    @JsonProperty("cpu_usage")
    private double cpu_usage;
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("is_root")
    private int is_root;
    @JsonProperty("stack")
    private List<String> stack;
    @JsonProperty("behavior_path")
    private List<String> behavior_path;
    @JsonProperty("extra_zip_path")
    private String extra_zip_path;
    @JsonProperty("uid")
    private String uid;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getOccur_time() {
        return occur_time;
    }

    public void setOccur_time(long occur_time) {
        this.occur_time = occur_time;
    }

    public String getOccur_location() {
        return occur_location;
    }

    public void setOccur_location(String occur_location) {
        this.occur_location = occur_location;
    }

    public long getFree_memory() {
        return free_memory;
    }

    public void setFree_memory(long free_memory) {
        this.free_memory = free_memory;
    }

    public double getFree_memory_percent() {
        return free_memory_percent;
    }

    public void setFree_memory_percent(double free_memory_percent) {
        this.free_memory_percent = free_memory_percent;
    }

    public long getFree_disk_space() {
        return free_disk_space;
    }

    public void setFree_disk_space(long free_disk_space) {
        this.free_disk_space = free_disk_space;
    }

    public double getFree_disk_space_percent() {
        return free_disk_space_percent;
    }

    public void setFree_disk_space_percent(double free_disk_space_percent) {
        this.free_disk_space_percent = free_disk_space_percent;
    }

    public double getCpu_usage() {
        return cpu_usage;
    }

    public void setCpu_usage(double cpu_usage) {
        this.cpu_usage = cpu_usage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<String> getStack() {
        return stack;
    }

    public void setStack(List<String> stack) {
        this.stack = stack;
    }

    public List<String> getBehavior_path() {
        return behavior_path;
    }

    public void setBehavior_path(List<String> behavior_path) {
        this.behavior_path = behavior_path;
    }

    public String getExtra_zip_path() {
        return extra_zip_path;
    }

    public void setExtra_zip_path(String extra_zip_path) {
        this.extra_zip_path = extra_zip_path;
    }

    public void setIs_root(int is_root) {
        this.is_root = is_root;
    }

    /**
     * Dereferences blockInfo and its cpuRateState, so neither may be null. loaderBridge may be
     * null, and then uid and behavior_path stay null.
     */
    public void init(Context context, BlockInfo blockInfo, ILoaderBridge loaderBridge) {
        setApp_version(AppInfo2.getVersionName(context));
        setBuild_version(AppInfo2.getVersionCode(context));
        setSystem_version(String.valueOf(Build.VERSION.SDK_INT));

        // Both the bridge and its config must be present before uid and behavior data are read.
        if (loaderBridge != null && loaderBridge.getPlutoApmConfig() != null) {

            setUid(loaderBridge.getPlutoApmConfig() != null ? loaderBridge.getPlutoApmConfig().getUid() : "-1");

            // Looks up the shared block keyed "behavior" and reads its "logcat" entry.
            ILoaderShareBlock shareBlock = loaderBridge.getShareBlock("behavior");
            if (shareBlock != null) {
                JSONObject logObject = shareBlock.getValue("logcat");
                // If the entry lacks a "logcat" string, the JSONException is printed and
                // behavior_path stays unset.
                try {
                    String[] logcat = logObject.getString("logcat").split("\n");

                    List<String> behaviorPath = new ArrayList<>(Arrays.asList(logcat));
                    setBehavior_path(behaviorPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        setCpu_usage(blockInfo.cpuRateState.getCpu());
        // The cast drops the upper bits of the long time cost.
        setDuration((int) blockInfo.timeCost);

        try {
            setFree_disk_space(AppInfo2.getAvailableStorageSize());
            // Multiplying by a float makes the division floating point: 16e9 available of 64e9
            // total gives 0.25. Available storage is queried twice, so the two readings may differ
            // slightly.
            setFree_disk_space_percent(AppInfo2.getAvailableStorageSize() * 1.0F / AppInfo2.getTotalStorageSize());
        } catch (Exception e) {
            ApmLogger.logThrowable(e);
        }

        // An exception from either memory call is logged, and both memory fields keep their
        // earlier values.
        try {
            long freeMemory = MemInfoUtils.getAvailableMemory();
            double memPercent = freeMemory * 1.0F / MemInfoUtils.getTotalMemory();
            setFree_memory(freeMemory);
            setFree_memory_percent(memPercent);
        } catch (Exception e) {
            ApmLogger.logThrowable(e);
        }

        setIs_root(DeviceUtils.isRooted() ? 1 : 0);

        setOccur_location("");
        setOccur_time(System.currentTimeMillis());
        // subList returns a view backed by blockInfo's list, not a copy. An empty list yields an
        // empty stack.
        setStack(blockInfo.threadStackEntries.size() > 0 ? blockInfo.threadStackEntries.subList(0, 1) : new ArrayList<String>());
    }
}
