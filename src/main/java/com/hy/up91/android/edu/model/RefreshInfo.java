/*
 * Carries three question counts, for error, collected and noted questions, as a Serializable bean.
 * Each count starts at 0, and the setters store values without checks, so negative numbers pass
 * through unchanged.
 */
package com.hy.up91.android.edu.model;

import java.io.Serializable;

public class RefreshInfo implements Serializable {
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
