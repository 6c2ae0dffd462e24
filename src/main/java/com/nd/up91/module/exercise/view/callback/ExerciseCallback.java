package com.nd.up91.module.exercise.view.callback;

/**
 * Result of an asynchronous data call of the exercise module (paper, questions, submit).
 */
public interface ExerciseCallback<T> {
    void onSuccess(T data);

    void onFail(String message);
}
