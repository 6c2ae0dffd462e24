package com.nd.up91.module.exercise.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One section of a paper (for example "single choice"): its title and the ids of its questions, in
 * paper order. The answer card shows one header per section.
 */
public class PaperStructure implements Serializable {
    private String title;
    private List<Integer> questionIds = new ArrayList<Integer>();

    public PaperStructure() {
    }

    public PaperStructure(String title, List<Integer> questionIds) {
        this.title = title;
        this.questionIds = questionIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }
}
