/*
 * Request bean for errorQuestion/iWill. The constructor sets the question and its wanted state,
 * while courseId stays 0 until setCourseId is called. No values for state are defined here.
 */
package com.up91.android.exercise.service.model.request;

import java.io.Serializable;

/**
 * Request of errorQuestion/iWill: the question and the wanted state.
 */
public class ErrorQuestionId implements Serializable {
    private int courseId;
    private int questionId;
    private int state;

    public ErrorQuestionId(int questionId, int state) {
        this.questionId = questionId;
        this.state = state;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
