/*
 * Action that loads one Question through QuestionLoader.loadQuestionWithScore, passing along the
 * paper, section, key, shuffle flag, score list and exercise type set in the constructor.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.QuestionLoader;
import com.up91.android.exercise.service.model.paper.QuestionScore;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadQuestionAction implements Action {
    private String key;
    private int paperId;
    /**
     * Never assigned in this class, so loadQuestion always passes 0 for the offset.
     */
    private int offset;
    private int sectionId;
    private boolean shuffle;
    private ArrayList<QuestionScore> scores;
    private ExerciseType exerciseType;

    /**
     * Leaves the int fields at 0, shuffle false, and key, scores and exerciseType null.
     */
    public LoadQuestionAction() {
    }

    public LoadQuestionAction(int paperId, int sectionId, String key, boolean shuffle, ArrayList<QuestionScore> scores, ExerciseType exerciseType) {
        this.paperId = paperId;
        this.sectionId = sectionId;
        this.key = key;
        this.shuffle = shuffle;
        this.scores = scores;
        this.exerciseType = exerciseType;
    }

    @Override
    public Serializable execute() throws Exception {
        return loadQuestion();
    }

    public Question loadQuestion() throws Exception {
        // Arguments go in the loader's order, with offset placed between key and shuffle.
        return QuestionLoader.loadQuestionWithScore(paperId, sectionId, key, offset, shuffle, scores, exerciseType);
    }
}
