/*
 * Stateless Action: execute takes no input and returns the ServerTime that
 * ExerciseRepository.fetchServerTime gives, passing on any exception.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.ServerTime;

import java.io.Serializable;

public class LoadServerTimeAction implements Action {
    @Override
    public Serializable execute() throws Exception {
        return loadServerTime();
    }

    public ServerTime loadServerTime() throws Exception {
        return ExerciseRepository.fetchServerTime();
    }
}
