/*
 * Action that returns, from execute, the BaseEntry of UserAnswer items that
 * ExerciseRepository.fetchRaceAnswerDetail gives for a paper id and a user id.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.UserAnswer;

import java.io.Serializable;
import java.util.List;

public class LoadUserAnswersAction implements Action {
    private int paperId;
    private int userId;

    public LoadUserAnswersAction() {
    }

    /**
     * The parameter order is paper id first, then user id, which is the same order the repository
     * call takes.
     */
    public LoadUserAnswersAction(int paperId, int userId) {
        this.paperId = paperId;
        this.userId = userId;
    }

    @Override
    public Serializable execute() throws Exception {
        return loadUserAnswers();
    }

    public BaseEntry<List<UserAnswer>> loadUserAnswers() throws Exception {
        return ExerciseRepository.fetchRaceAnswerDetail(paperId, userId);
    }
}
