/*
 * Fetches an ExerciseSerial for an exercise and user by passing both ids to
 * ExerciseRepository.fetchExerciseSerial.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.question.ExerciseSerial;

import java.io.Serializable;

public class ExerciseSerialAction implements Action {
    private int exerciseId;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return fetchExerciseSerial();
    }

    /**
     * With this constructor both ids stay 0 and are sent as such.
     */
    public ExerciseSerialAction() {}

    public ExerciseSerialAction(int exerciseId, int userId) {
        this.exerciseId = exerciseId;
        this.userId = userId;
    }

    public ExerciseSerial fetchExerciseSerial() throws Exception {
        return ExerciseRepository.fetchExerciseSerial(exerciseId, userId);
    }

}
