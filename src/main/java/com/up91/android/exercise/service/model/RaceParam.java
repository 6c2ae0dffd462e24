/*
 * Bundles what is needed to open a race: course and race ids, mode, length in milliseconds,
 * starting question position, and the source Race or FinishRace. The Race constructor and the
 * converted SimulateExam constructor fill mRace. The FinishRace constructor fills only
 * mFinishRace. The id-only constructors leave mode, length and position at 0 and both race
 * references null. Callers therefore have to check which of getRace and getFinishRace is non-null.
 */
package com.up91.android.exercise.service.model;

import com.activeandroid.Model;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.TimeSpanUtil;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RaceParam extends Model implements Serializable {

    private int mCourseId;
    private int mRaceId;
    private int mMode;
    private long mRaceLengthMill;
    private Race mRace;
    private boolean mIsJoin;
    private int mQuestionPosition;

    public RaceParam(Race r, int mQuestionPosition) {
        mRace = r;
        mCourseId = r.getCourseId();
        mRaceId = r.getRaceId();
        mMode = r.getMode();
        // Length comes from the race's begin and end time strings through
        // TimeSpanUtil.getServerDurationMill.
        mRaceLengthMill = TimeSpanUtil.getServerDurationMill(r.getBeginTime(), r.getEndTime());
        this.mQuestionPosition = mQuestionPosition;
    }

    public RaceParam(SimulateExam p, int mQuestionPosition) {
        // Converting to a Race lets getRace serve simulated exams too. The race id comes from
        // getId, and the length uses getJavaServerDuration, a different TimeSpanUtil conversion
        // from the other constructors.
        mRace = Race.transSimulateExamToRace(p);
        mCourseId = p.getCourseId();
        mRaceId = p.getId();
        mMode = p.getRaceMode();
        mRaceLengthMill = TimeSpanUtil.getJavaServerDuration(p.getBeginTime(), p.getEndTime());
        this.mQuestionPosition = mQuestionPosition;
    }

    public RaceParam(FinishRace fr, int mQuestionPosition) {
        // Only mFinishRace is set, so getRace returns null for parameters built this way.
        mFinishRace = fr;
        mCourseId = fr.getCourseId();
        mRaceId = fr.getRaceId();
        mMode = fr.getMode();
        mRaceLengthMill = TimeSpanUtil.getServerDurationMill(fr.getBeginTime(), fr.getEndTime());
        this.mQuestionPosition = mQuestionPosition;
    }

    /**
     * Mode, length and question position stay 0, isJoin stays false, and both race references stay
     * null.
     */
    public RaceParam(int courseId, int raceId) {
        mCourseId = courseId;
        mRaceId = raceId;
    }

    /**
     * Same as the two-id constructor but also records the join flag.
     */
    public RaceParam(int courseId, int raceId, boolean mIsJoin) {
        mCourseId = courseId;
        mRaceId = raceId;
        this.mIsJoin = mIsJoin;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public void setCourseId(int mCourseId) {
        this.mCourseId = mCourseId;
    }

    public int getRaceId() {
        return mRaceId;
    }

    public void setRaceId(int mRaceId) {
        this.mRaceId = mRaceId;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mMode) {
        this.mMode = mMode;
    }

    public long getRaceLengthMill() {
        return mRaceLengthMill;
    }

    public void setRaceLengthMill(long length) {
        mRaceLengthMill = length;
    }

    public Race getRace() {
        return mRace;
    }

    public void setRace(Race race) {
        this.mRace = race;
    }

    public FinishRace getFinishRace() {
        return mFinishRace;
    }

    public void setFinishRace(FinishRace race) {
        this.mFinishRace = race;
    }

    public boolean isJoin() {
        return mIsJoin;
    }

    public void setJoin(boolean mIsJoin) {
        this.mIsJoin = mIsJoin;
    }

    public int getQuestionPosition() {
        return mQuestionPosition;
    }

    public void setQuestionPosition(int mQuestionPosition) {
        this.mQuestionPosition = mQuestionPosition;
    }

    /**
     * Null unless the FinishRace constructor or setFinishRace assigned it.
     */
    private FinishRace mFinishRace;

}
