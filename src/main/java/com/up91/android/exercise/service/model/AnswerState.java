/*
 * Lists a question's answer states, NONE meaning no answer, with checks for whether any answer
 * exists and whether it was marked right or wrong.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;

/**
 * 作答状态
 */
public enum AnswerState implements Serializable {
    NONE, DONE, RIGHT, WRONG;

    /**
     * 判断是否有用户作答记录
     */
    public boolean hasUserAnswer() {
        return this != NONE;
    }

    /**
     * DONE gives false; only RIGHT and WRONG count.
     */
    public boolean isRightOrWrong() {
        return this == RIGHT || this == WRONG;
    }

    /**
     * True for every constant except NONE, which is the same set that hasUserAnswer accepts.
     */
    public boolean isDone() {
        switch (this) {
            case DONE:
            case RIGHT:
            case WRONG:
                return true;
            default:
                return false;
        }
    }
}
