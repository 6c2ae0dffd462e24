/*
 * Holds one word linked to a video, with the video id, the word id and the word's relations, all
 * read and written through plain getters and setters. The ids are boxed Integers, so a field
 * missing from the JSON stays null rather than becoming zero.
 */
package com.nd.hy.android.platform.course.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 *
 * <pre>
 * 对应视频中的一个词汇
 * </pre>
 */
public class VideoWord {

    @JsonProperty
    private Integer         videoId;

    @JsonProperty
    private Integer         wordId;

    /**
     * Null when the JSON has no relations field; callers reading getWordRelations must allow for
     * that.
     */
    @JsonProperty
    private List<WordRelation> relations;

    public Integer getVideoId() {
        return videoId;
    }

    public Integer getWordId() {
        return wordId;
    }

    public List<WordRelation> getWordRelations() {
        return relations;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public void setWordRelations(List<WordRelation> relations) {
        this.relations = relations;
    }
}
