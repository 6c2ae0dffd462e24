/*
 * Loads an ExerciseSerial for a collected question through PracticeService.loadMarkSerial, passing
 * the exercise id, paper id and SpCollectQuestion in the constructor's order.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.question.SpCollectQuestion;

import java.io.Serializable;

public class SpCollectSerialAction implements Action {
    private int exerciseId;
    private int paperId;
    /**
     * The question object is stored by reference and passed on unchanged.
     */
    private SpCollectQuestion question;

    @Override
    public Serializable execute() throws Exception {
        return fetchSpCollectSerial();
    }

    /**
     * With this constructor both ids stay 0 and question stays null.
     */
    public SpCollectSerialAction() {}

    public SpCollectSerialAction(int exerciseId, int paperId, SpCollectQuestion question) {
        this.exerciseId = exerciseId;
        this.paperId = paperId;
        this.question = question;
    }

    public ExerciseSerial fetchSpCollectSerial() throws Exception {
        return PracticeService.loadMarkSerial(exerciseId, paperId, question);
    }
}
