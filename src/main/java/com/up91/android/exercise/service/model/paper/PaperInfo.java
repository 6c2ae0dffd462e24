/*
 * Plain bean for the answer card's paper layout, with no JSON key names, so every field is filled
 * through its setter. The question ids, per-question scores, part titles and the part-to-questions
 * map are set independently. Nothing here keeps the four consistent with one another.
 */
package com.up91.android.exercise.service.model.paper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Paper layout for the answer card: question ids, scores, part titles and the questions of each part.
 */
public class PaperInfo implements Serializable {
    private List<Integer> questionIds;
    private List<QuestionScore> questionScoreList;
    private List<String> paperPartTitle;
    /**
     * Maps a part key to the ids of the questions in that part; a lookup with an absent key gives
     * null, not an empty list.
     */
    private HashMap<String, List<Integer>> paperPartQuestionCategory;

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }

    public List<QuestionScore> getQuestionScoreList() {
        return questionScoreList;
    }

    public void setQuestionScoreList(List<QuestionScore> questionScoreList) {
        this.questionScoreList = questionScoreList;
    }

    public List<String> getPaperPartTitle() {
        return paperPartTitle;
    }

    public void setPaperPartTitle(List<String> paperPartTitle) {
        this.paperPartTitle = paperPartTitle;
    }

    public HashMap<String, List<Integer>> getPaperPartQuestionCategory() {
        return paperPartQuestionCategory;
    }

    public void setPaperPartQuestionCategory(HashMap<String, List<Integer>> paperPartQuestionCategory) {
        this.paperPartQuestionCategory = paperPartQuestionCategory;
    }

}
