/*
 * Submits a brush serial through PracticeService.submitBrushSerial, sending a token and a map of
 * answers, and returns the None it gives back.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.request.BrushAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SubmitAnswersAction implements Action {
    private String token;
    /**
     * Each Integer key maps to its own list of BrushAnswer. The map is passed on by reference.
     */
    private HashMap<Integer, ArrayList<BrushAnswer>> answerMap;

    @Override
    public Serializable execute() throws Exception {
        return submitAnswers();
    }

    /**
     * With this constructor both fields stay null.
     */
    public SubmitAnswersAction() {}

    /**
     * The token comes first, then the map, and the service call keeps that order.
     */
    public SubmitAnswersAction(String token, HashMap<Integer, ArrayList<BrushAnswer>> answerMap) {
        this.token = token;
        this.answerMap = answerMap;
    }

    public None submitAnswers() throws Exception {
        return PracticeService.submitBrushSerial(token, answerMap);
    }
}
