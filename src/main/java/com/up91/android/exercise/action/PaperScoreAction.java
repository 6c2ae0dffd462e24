/*
 * Carries a paper id, a map of answers, a list of question scores and a submit flag to
 * PaperManager.loadOrSubmitAnswers, and returns its result as a list of integers.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.paper.QuestionScore;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PaperScoreAction implements Action {
    private int paperId;
    /**
     * Each Integer key maps to its own list of RequestAnswer. The map is stored by reference.
     */
    private HashMap<Integer, ArrayList<RequestAnswer>> answerMap;
    /**
     * Passed unchanged to loadOrSubmitAnswers, which uses it to decide between loading and
     * submitting.
     */
    private boolean isSubmit;
    private ArrayList<QuestionScore> scores;

    @Override
    public Serializable execute() throws Exception {
        return fetchPaperScore();
    }

    public PaperScoreAction() {}

    /**
     * Scores come before isSubmit in the parameters, even though the fields are declared in the
     * other order.
     */
    public PaperScoreAction(int paperId, HashMap<Integer, ArrayList<RequestAnswer>> answerMap,
                            ArrayList<QuestionScore> scores, boolean isSubmit) {
        this.paperId = paperId;
        this.answerMap = answerMap;
        this.isSubmit = isSubmit;
        this.scores = scores;
    }

    public ArrayList<Integer> fetchPaperScore() throws Exception {
        // The raw ArrayList cast lets the result fit ArrayList<Integer> without checking element
        // types. A result that is not an ArrayList throws ClassCastException here.
        return (ArrayList) PaperManager.loadOrSubmitAnswers(paperId, answerMap, scores, isSubmit);
    }
}
