package com.nd.hy.android.video.exercise.listener;

import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * Hears an in-video question being opened (to answer, or to view the answer) and closed.
 */
public interface OnExerciseListener {

    enum Mode {
        DO, View
    }

    void onStartExercise(VideoQuestion videoExercise, Mode mode);

    void onStopExercise(VideoQuestion videoExercise);
}
