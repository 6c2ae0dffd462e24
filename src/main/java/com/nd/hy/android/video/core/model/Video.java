package com.nd.hy.android.video.core.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One playable address of a video: URL, container type, quality, where to resume, and free extras.
 */
public class Video implements Serializable {

    public enum Type {
        f4v("f4v"), flv("flv"), Mp4("mp4"), mp3("mp3"), unknown("unknown");

        private final String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /** Where the resume position came from: the last record (Auto) or set by the player (Manual). */
    public enum LastPositionType {
        Auto, Manual
    }

    private String videoId;
    private String title;
    private String videoUrl;
    private Type type = Type.unknown;
    private Quality quality = Quality.Standard;
    private long lastPosition;
    private long lastPositionBack;
    private LastPositionType lastPositionType = LastPositionType.Auto;
    private long length;
    private HwAcceleration hwAcceleration = HwAcceleration.HW_ACCELERATION_DISABLED;
    private final HashMap<String, Boolean> flags = new HashMap<>();

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Quality getQuality() {
        return quality;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    /** The position to resume at, in ms. */
    public long getLastPosition() {
        return lastPosition;
    }

    /** Sets the resume position; the last position actually reached is kept as the back-up. */
    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
        if (lastPosition > 0) {
            this.lastPositionBack = lastPosition;
        }
    }

    public long getLastPostitionBack() {
        return lastPositionBack;
    }

    public LastPositionType getLastPositionType() {
        return lastPositionType;
    }

    public void setLastPositionType(LastPositionType lastPositionType) {
        this.lastPositionType = lastPositionType;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public HwAcceleration getHwAcceleration() {
        return hwAcceleration;
    }

    public void setHwAcceleration(HwAcceleration hwAcceleration) {
        this.hwAcceleration = hwAcceleration;
    }

    public void putBoolean(String key, boolean value) {
        flags.put(key, value);
    }

    /** The flag put under key; false when none was put. */
    public boolean getBoolean(String key) {
        Boolean value = flags.get(key);
        return value != null && value;
    }
}
