/*
 * Sends one list of brush answers with a token through PracticeService.submitSerialAnswers and
 * returns its Boolean.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.request.BrushAnswer;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitBrushAnswersAction implements Action {
    private String token;
    /**
     * Unlike SubmitAnswersAction's map, this holds a flat list of answers.
     */
    private ArrayList<BrushAnswer> answers;

    @Override
    public Serializable execute() throws Exception {
        return submitBrushAnswers();
    }

    /**
     * With this constructor both the token and the list stay null.
     */
    public SubmitBrushAnswersAction() {}

    public SubmitBrushAnswersAction(String token, ArrayList<BrushAnswer> answers) {
        this.token = token;
        this.answers = answers;
    }

    public Boolean submitBrushAnswers() throws Exception {
        return PracticeService.submitSerialAnswers(token, answers);
    }
}
