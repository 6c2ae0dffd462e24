/*
 * Plain holder of counts: done, correct and total, plus separate sub-level done and correct
 * counts. Nothing here computes ratios or checks consistency, so a caller dividing correctCount by
 * doneCount must guard against a doneCount of 0.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SerialStatEntry implements Serializable {

    private int doneCount;

    /**
     * Sub-level counts are kept apart from the top-level ones, and nothing here adds them
     * together.
     */
    private int subDoneCount;

    private int subCorrectCount;

    private int correctCount;

    /**
     * Set independently of the done counts, so nothing here keeps doneCount at or below
     * totalCount.
     */
    private int totalCount;

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getSubDoneCount() {
        return subDoneCount;
    }

    public void setSubDoneCount(int subDoneCount) {
        this.subDoneCount = subDoneCount;
    }

    public int getSubCorrectCount() {
        return subCorrectCount;
    }

    public void setSubCorrectCount(int subCorrectCount) {
        this.subCorrectCount = subCorrectCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
