/*
 * ActiveAndroid row that saves a race left partway through so it can be resumed. It holds course
 * and race ids, begin and end time strings, the user's start time, the question position, a commit
 * flag, the last paper as JSON text, exercise type and title, and a countdown value. The Race and
 * FinishRace constructors copy the same four race fields and stamp uid from the current user.
 * Every other field keeps its default of 0, false or null until a setter runs.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.service.model.paper.PaperInfo;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.io.Serializable;

/**
 * 中途离开保存的状态数据
 *
 */
@SuppressWarnings("serial")
public class RaceContinueState extends Model implements Serializable {

    @Column
    private int courseId;

    @Column
    private int raceId;

    /**
     * Begin and end times are kept as the strings the race supplies, while userBeginTime is a
     * long.
     */
    @Column
    private String beginTime;

    /**
     * Neither race constructor sets this, so it stays 0 until setUserBeginTime is called.
     */
    @Column
    private long userBeginTime;

    @Column
    private String endTime;

    // 保存上次提交（包括结束时后保存）的试题位置
    @Column
    private int questionPosition;

    /**
     * Defaults to false and changes only through setCommit.
     */
    @Column
    private boolean isCommit;

    /**
     * isJsonText tells the storage layer to keep the whole PaperInfo as JSON text in one column
     * instead of as a related row.
     */
    @Column(isJsonText = true)
    private PaperInfo lastPaperInfo;

    @Column
    private ExerciseType exerciseType;

    @Column
    private String exerciseTitle;

    /**
     * Defaults to 0; no constructor sets it.
     */
    @Column
    private long countDownTime;

    @Column(name = "uid")
    private String uid;

    public PaperInfo getLastPaperInfo() {
        return lastPaperInfo;
    }

    public void setLastPaperInfo(PaperInfo lastPaperInfo) {
        this.lastPaperInfo = lastPaperInfo;
    }

    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(ExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getExerciseTitle() {
        return exerciseTitle;
    }

    public void setExerciseTitle(String exerciseTitle) {
        this.exerciseTitle = exerciseTitle;
    }

    public long getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
    }


    public RaceContinueState() {
    }

    /**
     * Takes only course id, race id and the time window from the race. Exercise type, title, paper
     * and position have to be set afterwards.
     */
    public RaceContinueState(Race race) {

        this.courseId = race.getCourseId();
        this.raceId = race.getRaceId();
        this.beginTime = race.getBeginTime();
        this.endTime = race.getEndTime();
        // Appending "" turns the current user's numeric id into text, tying the saved state to
        // that user.
        this.uid = AssistModule.INSTANCE.getUserState().getUserId() + "";
    }

    public RaceContinueState(FinishRace race) {
        this.courseId = race.getCourseId();
        this.raceId = race.getRaceId();
        this.beginTime = race.getBeginTime();
        this.endTime = race.getEndTime();
        this.uid = AssistModule.INSTANCE.getUserState().getUserId() + "";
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

    public long getUserBeginTime() {
        return userBeginTime;
    }

    public void setUserBeginTime(long userBeginTime) {
        this.userBeginTime = userBeginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getQuestionPosition() {
        return questionPosition;
    }

    public void setQuestionPosition(int questionPosition) {
        this.questionPosition = questionPosition;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean isCommit) {
        this.isCommit = isCommit;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
