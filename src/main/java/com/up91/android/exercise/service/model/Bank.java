/*
 * Holds one question bank as read from JSON: its id, name, question count, done count and lock
 * flag. The JsonProperty names map the server's capitalised keys onto the private fields.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A question bank of a course (graspQuestion/getSpread).
 */
public class Bank implements Serializable {
    @JsonProperty("BankId")
    private int bankId;
    @JsonProperty("BankName")
    private String bankName;
    @JsonProperty("QuestionCount")
    private int questionCount;
    /**
     * Questions already done in this bank; nothing here checks that it stays at or below
     * questionCount.
     */
    @JsonProperty("DoneCount")
    private int doneCount;
    @JsonProperty("IsLock")
    private boolean isLock;

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

}
