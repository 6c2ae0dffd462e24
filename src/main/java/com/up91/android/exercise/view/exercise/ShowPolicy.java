/*
 * Declares the flags an exercise screen reads to decide what to reveal, plus the mutable timeout
 * and start-response states; RaceExercise returns itself as one.
 */
package com.up91.android.exercise.view.exercise;

/**
 * 控制是否显示解析
 */
public interface ShowPolicy {

    boolean isShowOptionResult();

    boolean isShowExplanation();

    boolean isTimeOut();

    void setTimeOut(boolean timeOut);

    boolean isShowSubTimer();

    boolean hasSaveUserAnswerAction();

    boolean isStartResponse();

    void setStartResponse(boolean startResponse);

    ShowPolicy getShowPolity();
}
