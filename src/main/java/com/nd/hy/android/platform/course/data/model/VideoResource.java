/*
 * Bean for one video of a course: its id, title and duration, its encoded files and subtitle
 * tracks, and optional ids of a linked document and linked exercises.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频资源：标题、时长、文件、字幕及关联的文档和习题。
 */
public class VideoResource implements Serializable {

    private String videoId;
    private String title;
    /**
     * A long, while DocRelation and WordRelation hold their time points as int.
     */
    private long duration;
    /**
     * Integer, so null can stand for no linked document.
     */
    private Integer linkDocumentId;
    /**
     * Integer, so null can stand for no link.
     */
    private Integer linkWordId;
    /**
     * Both lists stay null until set and are returned as stored, not copied.
     */
    private List<VideoFileItem> files;
    private List<SubtitleItem> subtitles;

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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Integer getLinkDocumentId() {
        return linkDocumentId;
    }

    public void setLinkDocumentId(Integer linkDocumentId) {
        this.linkDocumentId = linkDocumentId;
    }

    public Integer getLinkWordId() {
        return linkWordId;
    }

    public void setLinkWordId(Integer linkWordId) {
        this.linkWordId = linkWordId;
    }

    public List<VideoFileItem> getFiles() {
        return files;
    }

    public void setFiles(List<VideoFileItem> files) {
        this.files = files;
    }

    public List<SubtitleItem> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<SubtitleItem> subtitles) {
        this.subtitles = subtitles;
    }
}
