/*
 * Asks PracticeService.refreshBrushQuestions for a refreshed question set. It sends the answers
 * gathered so far, the paper id, the current question index and a mode, and returns the
 * RefreshQuestion it gives back.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.request.BrushAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RefreshQuestionAction implements Action {
    /**
     * Each Integer key maps to its own list of BrushAnswer. The map is kept by reference and is
     * not copied.
     */
    private HashMap<Integer, ArrayList<BrushAnswer>> answerMap;
    private int questionIndex;
    private int paperId;
    private int mode;

    @Override
    public Serializable execute() throws Exception {
        return fetchRefreshQuestion();
    }

    /**
     * The parameter order is answerMap, paperId, questionIndex, mode, and the service call below
     * keeps that order.
     */
    public RefreshQuestionAction(HashMap<Integer, ArrayList<BrushAnswer>> answerMap, int paperId,
                                 int questionIndex, int mode) {
        this.answerMap = answerMap;
        this.paperId = paperId;
        this.questionIndex = questionIndex;
        this.mode = mode;
    }

    /**
     * With this constructor the map stays null and the ints stay 0.
     */
    public RefreshQuestionAction() {}

    public RefreshQuestion fetchRefreshQuestion() throws Exception {
        return PracticeService.refreshBrushQuestions(answerMap, paperId, questionIndex, mode);
    }
}
