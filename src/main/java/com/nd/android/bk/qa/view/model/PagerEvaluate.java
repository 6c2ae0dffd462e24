package com.nd.android.bk.qa.view.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One page of evaluates (questions). count is the server's total, not the size of this page.
 */
public class PagerEvaluate implements Serializable {

    @JsonProperty("count")
    private int count;

    @JsonProperty("items")
    private List<Evaluate> evaluateList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Evaluate> getEvaluateList() {
        return evaluateList;
    }

    public void setEvaluateList(List<Evaluate> evaluateList) {
        this.evaluateList = evaluateList;
    }
}
