/*
 * Records, for each question, the serial id and type of its last answer. Jackson fills it from
 * QuestionId, SerialId and Type, and the Column fields let ActiveAndroid store it as a row.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The serial in which a question was answered last (serial/lastserialid).
 */
public class LastSerialId extends Model implements Serializable {
    @Column
    @JsonProperty("QuestionId")
    private int questionId;
    /**
     * Held as text, unlike the numeric question id.
     */
    @Column
    @JsonProperty("SerialId")
    private String serialId;
    @Column
    @JsonProperty("Type")
    private int type;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
