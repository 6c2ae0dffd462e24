package com.nd.up91.module.exercise.data;

/**
 * States of the paper screens that ExerciseManager and ExamManager pass to the host's NotifyCallback.
 */
public enum NotifyStatus {
    PAPER_READYED,
    PAPER_PAGE_CHANGED,
    PAPER_REPLY_ANSWER,
    PAPER_EXITED,
    PAPER_ACTIVITY_DESTROY,
    ANSWER_CARD_CLOSE,
    SUBJECT_INPUT_SUBMIT,
    CHECK_WRONG_EXERCISE
}
