/*
 * Request body for saving a note, serialized under the keys "questionId" and "content". Both
 * values are fixed at construction because the class has no setters.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 保存笔记
 *
 */
@SuppressWarnings("serial")
public class SaveMyNote implements Serializable {

    public SaveMyNote(int questionId, String content) {
        this.questionId = questionId;
        this.content = content;
    }

    /** 题目id */
    @JsonProperty("questionId")
    private int questionId;

    /** 笔记内容 */
    @JsonProperty("content")
    private String content;

}
