/*
 * Holds the smart-practice report totals read by Jackson. These are the done, correct and total
 * counts, a matching pair of counts with a Sub prefix, a correct rate, the seconds spent, and the
 * per-catalog breakdown under Catalogs. Each element of that breakdown is bound as a
 * SmartCatalogs. Like SmartCatalogs it extends ActiveAndroid's Model, and every value is only
 * stored and returned, with none derived here.
 */
package com.up91.android.exercise.service.model.smart;

import com.activeandroid.Model;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：智能刷题报表统计
 */
public class SmartStatistics extends Model implements Serializable {
    @JsonProperty(value = "DoneCount")
    private int doneCount;

    @JsonProperty(value = "SubDoneCount")
    private int subDoneCount;

    @JsonProperty(value = "SubCorrectCount")
    private int subCorrectCount;

    @JsonProperty(value = "CorrectCount")
    private int correctCount;

    @JsonProperty(value = "TotalCount")
    private int totalCount;

    /**
     * correctRate comes from the JSON and is not recomputed from correctCount, doneCount or
     * totalCount, so it matches them only if the sent values do.
     */
    @JsonProperty(value = "CorrectRate")
    private int correctRate;

    @JsonProperty(value = "CostSeconds")
    private int costSeconds;

    /**
     * Stays null when the Catalogs key is absent, so callers of getCatalogses have to check for
     * null before iterating.
     */
    @JsonProperty(value = "Catalogs")
    private List<SmartCatalogs> catalogses;

    public int getDoneCount() {
        return doneCount;
    }

    public int getSubDoneCount() {
        return subDoneCount;
    }

    public int getSubCorrectCount() {
        return subCorrectCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCorrectRate() {
        return correctRate;
    }

    public int getCostSeconds() {
        return costSeconds;
    }

    public List<SmartCatalogs> getCatalogses() {
        return catalogses;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public void setSubDoneCount(int subDoneCount) {
        this.subDoneCount = subDoneCount;
    }

    public void setSubCorrectCount(int subCorrectCount) {
        this.subCorrectCount = subCorrectCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setCorrectRate(int correctRate) {
        this.correctRate = correctRate;
    }

    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }

    public void setCatalogses(List<SmartCatalogs> catalogses) {
        this.catalogses = catalogses;
    }
}
