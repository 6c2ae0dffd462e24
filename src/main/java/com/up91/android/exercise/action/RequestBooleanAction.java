/*
 * Submits a list of race answers for a paper and user through
 * ExerciseRepository.submitRaceAnswers, and returns the RequestBooleanResult it gives.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestBooleanAction implements Action {
    private int paperId;
    private int userId;
    /**
     * The caller's list is stored by reference and handed over as is.
     */
    private ArrayList<RequestAnswer> answers;

    @Override
    public Serializable execute() throws Exception {
        return fetchRequestBoolean();
    }

    /**
     * With this constructor the ids stay 0 and answers stays null, and submitRaceAnswers receives
     * those values.
     */
    public RequestBooleanAction() {}

    public RequestBooleanAction(int paperId, int userId, ArrayList<RequestAnswer> answers) {
        this.paperId = paperId;
        this.userId = userId;
        this.answers = answers;
    }

    public RequestBooleanResult fetchRequestBoolean() throws Exception {
        return ExerciseRepository.submitRaceAnswers(paperId, userId, answers);
    }
}
