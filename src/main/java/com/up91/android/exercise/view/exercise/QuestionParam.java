/*
 * Carries a course id, a starting position, two question id lists, a show policy and two race
 * states as one Serializable value. Each of the four constructors sets these seven fields and adds
 * at most one extra: a serial id, a serial id with error questions, or an exercise type. Fields
 * that a constructor skips keep Java defaults until a setter fills them. So getExerciseType
 * returns null and getErrorQuestionType returns -1 unless the matching constructor was used.
 */
package com.up91.android.exercise.view.exercise;

import com.up91.android.exercise.service.model.ErrorQuestion;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.RaceUnusualState;
import com.up91.android.exercise.service.model.paper.QuestionScore;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization needs every object held in a non-transient field, such as the show policy,
 * the race states, the scores and the error questions, to be serializable too, or writing this
 * object fails.
 */
public class QuestionParam implements Serializable {
    private int mCourseId;
    private int mPosition;
    /**
     * The lists are stored as the references passed in, so later changes by the caller show
     * through the getters.
     */
    private List<Integer> mQuestionIds;
    private List<Integer> mAllQuestionIds;
    private int totalCount;
    private ShowPolicy mShowPolicy;
    private RaceUnusualState mRaceUnusualState;
    private RaceContinueState mRaceContinueState;

    private String serialId;

    public List<QuestionScore> getQuestionScoreList() {
        return questionScoreList;
    }

    public void setQuestionScoreList(List<QuestionScore> questionScoreList) {
        this.questionScoreList = questionScoreList;
    }

    /**
     * No constructor sets questionScoreList, exerciseType's neighbours isSubjectiveExplain and
     * totalCount; they change only through their setters.
     */
    private List<QuestionScore> questionScoreList;
    private ExerciseType exerciseType;
    private boolean isSubjectiveExplain;
    private List<ErrorQuestion> errorQuestionList;

    public boolean isSubjectiveExplain() {
        return isSubjectiveExplain;
    }

    public void setSubjectiveExplain(boolean subjectiveExplain) {
        isSubjectiveExplain = subjectiveExplain;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Takes the current question's id, mQuestionIds.get(mPosition), and returns the type of the
     * first ErrorQuestion whose id list contains it. Example: with ids [11, 22, 33] and position 1
     * the id is 22; with entries [5] of type 1 and [22, 40] of type 2, the result is 2. A null or
     * empty error list, or no match, gives -1.
     */
    public int getErrorQuestionType() {
        if (errorQuestionList != null && errorQuestionList.size() > 0) {
            for (ErrorQuestion errorQuestion : errorQuestionList) {
                // Once an entry has a non-empty id list, mQuestionIds must be non-null and
                // mPosition within its bounds, or this throws; the lookup is repeated for each
                // such entry.
                if (errorQuestion.getQuestionId() != null && errorQuestion.getQuestionId().size() > 0 && errorQuestion.getQuestionId().contains(mQuestionIds.get(mPosition))) {
                    return errorQuestion.getType();
                }
            }
        }
        return -1;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    public QuestionParam(int mCourseId, int mPosition, List<Integer> mQuestionIds, List<Integer> mAllQuestionIds, ShowPolicy showPolicy, RaceUnusualState raceUnusualState, RaceContinueState raceContinueState) {
        this.mCourseId = mCourseId;
        this.mPosition = mPosition;
        this.mQuestionIds = mQuestionIds;
        this.mAllQuestionIds = mAllQuestionIds;
        mShowPolicy = showPolicy;
        mRaceUnusualState = raceUnusualState;
        mRaceContinueState = raceContinueState;
    }

    public String getSerialId() {
        return serialId;
    }

    /**
     * Adds serialId to the seven common fields; errorQuestionList and exerciseType stay null.
     */
    public QuestionParam(int courseId, int startPosition, List<Integer> listId, List<Integer> listId1, ShowPolicy smartShowPolicy, RaceUnusualState raceUnusualState, RaceContinueState raceContinueState, String serialId) {
        mCourseId = courseId;
        mPosition = startPosition;
        mQuestionIds = listId;
        mAllQuestionIds = listId1;
        mShowPolicy = smartShowPolicy;
        mRaceUnusualState = raceUnusualState;
        mRaceContinueState = raceContinueState;
        this.serialId = serialId;
    }

    /**
     * This is the only constructor that fills errorQuestionList, which getErrorQuestionType needs.
     */
    public QuestionParam(int courseId, int startPosition, List<Integer> listId, List<Integer> listId1, ShowPolicy smartShowPolicy, RaceUnusualState raceUnusualState, RaceContinueState raceContinueState, String serialId, List<ErrorQuestion> errorQuestions) {
        mCourseId = courseId;
        mPosition = startPosition;
        mQuestionIds = listId;
        mAllQuestionIds = listId1;
        mShowPolicy = smartShowPolicy;
        mRaceUnusualState = raceUnusualState;
        mRaceContinueState = raceContinueState;
        this.serialId = serialId;
        errorQuestionList = errorQuestions;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    /**
     * This is the only constructor that sets exerciseType; serialId stays null unless setSerialId
     * is called.
     */
    public QuestionParam(int mCourseId, int mPosition, List<Integer> mQuestionIds, List<Integer> mAllQuestionIds, ShowPolicy showPolicy, RaceUnusualState raceUnusualState, RaceContinueState raceContinueState, ExerciseType exerciseType) {
        this.mCourseId = mCourseId;
        this.mPosition = mPosition;
        this.mQuestionIds = mQuestionIds;
        this.mAllQuestionIds = mAllQuestionIds;
        mShowPolicy = showPolicy;
        mRaceUnusualState = raceUnusualState;
        mRaceContinueState = raceContinueState;
        this.exerciseType = exerciseType;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public int getPosition() {
        return mPosition;
    }

    public List<Integer> getQuestionIds() {
        return mQuestionIds;
    }

    public List<Integer> getAllQuestionIds() {
        return mAllQuestionIds;
    }

    public ShowPolicy getShowPolicy() {
        return mShowPolicy;
    }

    public RaceUnusualState getRaceUnusualState() {
        return mRaceUnusualState;
    }

    public RaceContinueState getRaceContinueState() {
        return mRaceContinueState;
    }
}
