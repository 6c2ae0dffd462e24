/*
 * Carries one analysis video's details as Jackson fills them from JSON, each capitalized key bound
 * to a field by @JsonProperty, and is Serializable, which Java serialization of a Question holding
 * one requires.
 */
package com.up91.android.exercise.service.model.question;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AnalysisVideo implements Serializable {

    /**
     * The DefaultThumbnailUrl key fills caverUrl; the binding follows the annotation, so renaming
     * the field is harmless but changing the key string is not.
     */
    @JsonProperty("DefaultThumbnailUrl")
    private String caverUrl;

    @JsonProperty("Id")
    private int id;

    @JsonProperty("LikeNum")
    private int likeNum;

    @JsonProperty("LikeVideo")
    private boolean likeVideo;

    @JsonProperty("TransCodeUrl")
    private String transCodeUrl;

    public String getCaverUrl() {
        return caverUrl;
    }

    public void setCaverUrl(String caverUrl) {
        this.caverUrl = caverUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isLikeVideo() {
        return likeVideo;
    }

    public void setLikeVideo(boolean likeVideo) {
        this.likeVideo = likeVideo;
    }

    public String getTransCodeUrl() {
        return transCodeUrl;
    }

    public void setTransCodeUrl(String transCodeUrl) {
        this.transCodeUrl = transCodeUrl;
    }
}
