/*
 * Holds one catalog row of the smart-practice report. Jackson reads it from the keys ID, Title,
 * TotalCount, AnswerRightCount and CorrectRate into fields with different names. It extends
 * ActiveAndroid's Model and is Serializable, and each field has a plain getter and setter.
 * correctRate is stored as sent, not computed here from the two counts.
 */
package com.up91.android.exercise.service.model.smart;

import com.activeandroid.Model;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 描述：智能刷题报表中的目录分类统计
 */
public class SmartCatalogs extends Model implements Serializable {
    /**
     * The JSON key ID maps to catalogId, which is a field of its own and separate from the row id
     * that ActiveAndroid's Model keeps.
     */
    @JsonProperty(value = "ID")
    private int catalogId;

    @JsonProperty(value = "Title")
    private String catalogTitle;

    @JsonProperty(value = "TotalCount")
    private int totalCount;

    /**
     * Nothing here ties answerRightCount to totalCount: 7 right out of 10 is kept as two separate
     * ints.
     */
    @JsonProperty(value = "AnswerRightCount")
    private int answerRightCount;

    @JsonProperty(value = "CorrectRate")
    private int correctRate;

    public int getCatalogId() {
        return catalogId;
    }

    public String getCatalogTitle() {
        return catalogTitle;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getAnswerRightCount() {
        return answerRightCount;
    }

    public int getCorrectRate() {
        return correctRate;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogTitle(String catalogTitle) {
        this.catalogTitle = catalogTitle;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setAnswerRightCount(int answerRightCount) {
        this.answerRightCount = answerRightCount;
    }

    public void setCorrectRate(int correctRate) {
        this.correctRate = correctRate;
    }
}
