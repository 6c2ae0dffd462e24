/*
 * One page of simulated exams read from JSON, with count taken from the key count and the exams
 * from items. count is stored as sent and is not checked against the list size.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PagerSimulateExam implements Serializable {


    @JsonProperty("count")
    private int count;

    @JsonProperty("items")
    private List<SimulateExam> examList;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SimulateExam> getExamList() {
        return examList;
    }

    public void setExamList(List<SimulateExam> examList) {
        this.examList = examList;
    }
}
