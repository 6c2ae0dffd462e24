/*
 * Contract for the data side of an exercise. It covers the exercise type and course, race details,
 * commit and back handling, and stored answer states. It also supplies the Actions built for the
 * exercise, for its user answers and for a commit.
 */
package com.up91.android.exercise.view.exercise;

import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.request.RequestAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IDataPolicy extends Serializable {
    void setExerciseType(ExerciseType type);

    ExerciseType getExerciseType();

    int getCourseId();

    /** 大赛时可用（赛事Id） */
    int getRaceId();

    void doCommit(FragmentActivity activity, int questionSize);

    void doBack(FragmentActivity activity, int questionSize);

    /** 继续按钮点击后跳转到的position */
    int getContinuePosition();

    /** 备份题号 */
    List<Integer> getLocalQuestionIds();

    /** 大赛时可用（赛事信息） */
    Race getRace();

    /** 大赛时可用（赛事时间长度） */
    long getRaceLengthMill();

    /** 大赛时可用（赛事完赛信息） */
    FinishRace getFinishRace();

    /**
     * The implementations shown return themselves.
     */
    IDataPolicy getDataPolity();

    /**
     * BaseExercise maps question positions, as strings, to answer states and returns null when ids
     * or answers are missing.
     */
    HashMap<String, AnswerState> getAnswerStateMap();

    Action buildExerciseAction();

    Action getUserAnswersAction();

    Action getCommitAnswerAction(ArrayList<RequestAnswer> requestAnswers);
}
