/*
 * Both a Jackson bean and an ActiveAndroid table row, with each @Column field stored as a column.
 * The server fills only serialId and questionIds from JSON; the resume position, course, race and
 * uid have no JSON names. They stay 0 or null after parsing until the app sets them before saving.
 */
package com.up91.android.exercise.service.model.question;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serial (one run of questions): id, question ids and where the user stopped.
 */
public class ExerciseSerial extends Model implements Serializable {
    @Column
    @JsonProperty("SerialId")
    private String serialId;
    /**
     * The id list is kept in a single column as JSON text, and the column options name ArrayList
     * and Integer as its types, so the list must hold Integers only.
     */
    @Column(collection = ArrayList.class, element = Integer.class, isJsonText = true)
    @JsonProperty("QuestionIds")
    private List<Integer> questionIds;
    /**
     * Index into questionIds of the question where the user stopped; nothing here keeps it within
     * the list's bounds.
     */
    @Column
    private int lastAnswerQuestionPosition;
    @Column
    private int courseId;
    @Column
    private int raceId;
    @Column
    private String uid;

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }

    public int getLastAnswerQuestionPosition() {
        return lastAnswerQuestionPosition;
    }

    public void setLastAnswerQuestionPosition(int lastAnswerQuestionPosition) {
        this.lastAnswerQuestionPosition = lastAnswerQuestionPosition;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
