package com.up91.android.exercise.service.model;

/**
 * Race modes: 1 standard race (one timer for the whole race), 2 flash race (a timer per question).
 */
public class RaceModeUtil {

    public static final int MODE_WHOLE_TIMING = 1;
    public static final int MODE_QUESTION_TIMING = 2;

    public static boolean isWholeTimingMode(int mode) {
        return mode == MODE_WHOLE_TIMING;
    }

    public static boolean isQuestionTimingMode(int mode) {
        return mode == MODE_QUESTION_TIMING;
    }
}
