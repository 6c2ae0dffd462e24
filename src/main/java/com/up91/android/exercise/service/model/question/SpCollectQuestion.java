/*
 * Serializable resume point for favourites practice: the list of question ids, the position
 * reached in it and the question id at that position.
 */
package com.up91.android.exercise.service.model.question;

import java.io.Serializable;
import java.util.List;

/**
 * Resume point of favourites practice kept in ObjectCache.
 */
public class SpCollectQuestion implements Serializable {
    private int questionId;
    /**
     * Nothing here checks that questionIdList.get(questionIdIndex) equals questionId or that the
     * index is in range; keeping the three in step is up to whoever writes them.
     */
    private int questionIdIndex;
    private List<Integer> questionIdList;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionIdIndex() {
        return questionIdIndex;
    }

    public void setQuestionIdIndex(int questionIdIndex) {
        this.questionIdIndex = questionIdIndex;
    }

    public List<Integer> getQuestionIdList() {
        return questionIdList;
    }

    public void setQuestionIdList(List<Integer> questionIdList) {
        this.questionIdList = questionIdList;
    }

}
