/*
 * Plain holder for three question counts (error, collected and note), each a mutable int that
 * reads 0 until it is set.
 */
package com.hy.up91.android.edu.service.model.race;

import java.io.Serializable;

public class QuestionCountResult implements Serializable {
    private int errorQuestionCount;
    private int collectQuestionCount;
    private int noteQuestionCount;

    public int getErrorQuestionCount() {
        return errorQuestionCount;
    }

    public void setErrorQuestionCount(int errorQuestionCount) {
        this.errorQuestionCount = errorQuestionCount;
    }

    public int getCollectQuestionCount() {
        return collectQuestionCount;
    }

    public void setCollectQuestionCount(int collectQuestionCount) {
        this.collectQuestionCount = collectQuestionCount;
    }

    public int getNoteQuestionCount() {
        return noteQuestionCount;
    }

    public void setNoteQuestionCount(int noteQuestionCount) {
        this.noteQuestionCount = noteQuestionCount;
    }
}
