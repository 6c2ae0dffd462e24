/*
 * ActiveAndroid row that flags a race attempt as unusual, with course and race ids, time window,
 * question position, user id and an exercise type. Both race constructors set isUnusual to true
 * and stamp uid from the current user. The Race source records RACE_NORMAL_RESPONSE and the
 * FinishRace source records RACE_FINISH_RESPONSE, so the two can be told apart after reload. The
 * no-arg constructor leaves isUnusual false and the exercise type null.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.io.Serializable;

public class RaceUnusualState extends Model implements Serializable {

    @Column
    private int courseId;

    @Column
    private int raceId;

    @Column
    private String beginTime;

    /**
     * No constructor sets this; it stays 0 until setUserBeginTime is called.
     */
    @Column
    private long userBeginTime;

    @Column
    private String endTime;

    // 保存上次提交（包括结束时后保存）的试题位置
    @Column
    private int questionPosition;

    /**
     * Both race constructors set this to true, and only setUnusual can clear it.
     */
    @Column
    private boolean isUnusual;

    @Column
    private ExerciseType mExerciseType;

    @Column(name = "uid")
    private String uid;

    public RaceUnusualState() {
    }

    public RaceUnusualState(Race race) {
        this.courseId = race.getCourseId();
        this.raceId = race.getRaceId();
        this.beginTime = race.getBeginTime();
        this.endTime = race.getEndTime();
        this.uid = AssistModule.INSTANCE.getUserState().getUserId() + "";
        // Marks the row as coming from a Race that was still running, in contrast to the
        // FinishRace constructor below.
        mExerciseType = ExerciseType.RACE_NORMAL_RESPONSE;
        isUnusual = true;
    }

    public RaceUnusualState(FinishRace race) {
        this.courseId = race.getCourseId();
        this.raceId = race.getRaceId();
        this.beginTime = race.getBeginTime();
        this.endTime = race.getEndTime();
        this.uid = AssistModule.INSTANCE.getUserState().getUserId() + "";
        // Marks the row as coming from a finished race, in contrast to the Race constructor above.
        mExerciseType = ExerciseType.RACE_FINISH_RESPONSE;
        isUnusual = true;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getUserBeginTime() {
        return userBeginTime;
    }

    public void setUserBeginTime(long userBeginTime) {
        this.userBeginTime = userBeginTime;
    }

    public int getQuestionPosition() {
        return questionPosition;
    }

    public void setQuestionPosition(int questionPosition) {
        this.questionPosition = questionPosition;
    }

    public boolean isUnusual() {
        return isUnusual;
    }

    public void setUnusual(boolean isUnusual) {
        this.isUnusual = isUnusual;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ExerciseType getExerciseType() {
        return mExerciseType;
    }

    public void setExerciseType(ExerciseType mExerciseType) {
        this.mExerciseType = mExerciseType;
    }
}
