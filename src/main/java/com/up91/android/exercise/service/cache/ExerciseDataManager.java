/*
 * Reads and deletes the current user's locally cached exercise data through ActiveAndroid Select
 * and Delete queries: question-id serials, questions, user answers, race states, guide records and
 * notes. Every query is scoped by the user id read from AssistModule's user state at call time.
 * Many queries also filter by course and race, binding CommonConfig.screenWidth as courseId and
 * CommonConfig.screenHeight as raceId. All readers except getUserAnswer catch SQLiteException,
 * print it and return null (countUserAnswers returns 0), so callers must handle null. The class
 * keeps no fields, so its methods can be called in any order.
 */
package com.up91.android.exercise.service.cache;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.GuideUser;
import com.up91.android.exercise.service.model.Note;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.RaceUnusualState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.common.CommonConfig;

import java.util.List;

/**
 * 作答数据管理
 */
public class ExerciseDataManager {

    /**
     * Removes this user's serials, questions and committed race states across every course and
     * race; race state rows with isCommit false survive.
     */
    public static void clearExerciseCache() {
        // The user id is bound as a string here through the + "" concatenation, while some other
        // queries pass the long directly.
        new Delete().from(ExerciseSerial.class)
                .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId() + "")
                .execute();
        new Delete().from(Question.class)
                .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId() + "")
                .execute();
        new Delete().from(RaceContinueState.class)
                .where("uid=? and isCommit=?",
                        AssistModule.INSTANCE.getUserState().getUserId(), true)
                .execute();
    }

    /**
     * Does the same deletes as clearExerciseCache but keeps ExerciseSerial rows, so getQuestionIds
     * can still return ids whose Question rows are gone, and getQuestion then yields null for
     * them.
     */
    public static void clearCachedQuestions() {
        new Delete().from(Question.class)
                .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId() + "")
                .execute();
        new Delete().from(RaceContinueState.class)
                .where("uid=? and isCommit=?",
                        AssistModule.INSTANCE.getUserState().getUserId(), true)
                .execute();
    }

    /** 清除用户当前作答 */
    public static void clearUserAnswers() {
        // Only answers in the course bound from screenWidth and the race bound from screenHeight
        // go; answers in other races stay and still count in countUserAnswers.
        new Delete().from(UserAnswer.class)
                .where("uid=? and courseId=? and raceId=?", AssistModule.INSTANCE.getUserState().getUserId(), CommonConfig.screenWidth, CommonConfig.screenHeight)
                .execute();
    }

    /** 清除闯关状态异常记录 */
    public static void clearRaceUnusualState() {
        // Deletes every unusual-state row of the user, whatever its course or race.
        new Delete().from(RaceUnusualState.class)
                .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId())
                .execute();
    }

    /**
     * Returns null when no serial is stored for this user, course and race, or when the query
     * throws; otherwise it returns what the serial's getQuestionIds gives.
     */
    public static List<Integer> getQuestionIds(int courseId, int raceId) {
        List<Integer> ids = null;

        ExerciseSerial exerciseSerial = null;

        try {
            // All three arguments are bound as strings, and executeSingle takes the first matching
            // row or null when none match.
            exerciseSerial = new Select().from(ExerciseSerial.class)
                    .where("uid=? and courseId=? and raceId=?",
                            AssistModule.INSTANCE.getUserState().getUserId() + "",
                            courseId + "", raceId + "").executeSingle();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (exerciseSerial != null) {
            ids = exerciseSerial.getQuestionIds();
        }

        return ids;
    }

    /**
     * Returns null when the question is not cached for this user or the query fails.
     */
    public static Question getQuestion(int questionId) {
        Question question = null;

        try {
            question = new Select().from(Question.class)
                    .where("uid=? and questionId=?", AssistModule.INSTANCE.getUserState().getUserId() + "",
                            questionId + "").executeSingle();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return question;
    }

    /**
     * 获得用户做过的答案
     */
    public static List<UserAnswer> getUserAnswers() {
        List<UserAnswer> userAnswers = null;

        try {
            // Returns all rows for the current course and race, an empty list when none match, or
            // null on SQLiteException.
            userAnswers = new Select().from(UserAnswer.class)
                    .where("uid=? and courseId=? and raceId=?",
                            AssistModule.INSTANCE.getUserState().getUserId(), CommonConfig.screenWidth, CommonConfig.screenHeight)
                    .execute();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return userAnswers;
    }

    /**
     * 获取未提交的作答
     *
     * @return 未提交的作答
     */
    public static List<UserAnswer> getUnsubmittedAnswers() {

        long uid = AssistModule.INSTANCE.getUserState().getUserId();

        // Builds the where clause and its arguments from four pairs: user, course from
        // screenWidth, race from screenHeight, and isCommit false.
        QueryCondition qc = new QueryCondition("uid", uid)
                .and("courseId", CommonConfig.screenWidth)
                .and("raceId", CommonConfig.screenHeight)
                .and("isCommit", false);

        List<UserAnswer> userAnswers = null;
        // endTransaction runs in finally, so the transaction is always closed;
        // setTransactionSuccessful is reached only when the select returns without throwing.
        ActiveAndroid.beginTransaction();
        try {
            userAnswers = new Select().from(UserAnswer.class)
                    .where(qc.getWhereClause(), qc.getWhereArgs()).execute();

            ActiveAndroid.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return userAnswers;
    }

    /**
     * 计算当前用户的全部作答
     *
     * @return 计算结果
     */
    public static int countUserAnswers() {
        List<UserAnswer> userAnswers = null;

        try {
            // Filters by user only, so the count spans every course and race; for example 3
            // answers in one race and 2 in another give 5.
            userAnswers = new Select().from(UserAnswer.class)
                    .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId())
                    .execute();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return userAnswers != null ? userAnswers.size() : 0;
    }

    /**
     * 获得用户做过的答对答案
     */
    public static List<UserAnswer> getRightAnswers() {
        List<UserAnswer> userAnswers = null;

        try {
            // Adds AnswerState.RIGHT to the usual user, course and race filter, so only correct
            // answers are returned.
            userAnswers = new Select().from(UserAnswer.class)
                    .where("uid=? and answerState=? and courseId=? and raceId=?",
                            AssistModule.INSTANCE.getUserState().getUserId(), AnswerState.RIGHT,
                            CommonConfig.screenWidth, CommonConfig.screenHeight).execute();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return userAnswers;
    }

    public static UserAnswer getUserAnswer(int qId, String genId) {
        int courseId = 0;
        // A screenWidth of 0 falls back to the user state's course; for example with screenWidth 0
        // and a stored course of 12 the query uses 12, while screenWidth 7 uses 7.
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        QueryCondition qc = new QueryCondition("uid",
                AssistModule.INSTANCE.getUserState().getUserId())
                .and("courseId", courseId)
                .and("questionId", qId)
                .and("raceId", CommonConfig.screenHeight);

        // TextUtils.isEmpty is true for both null and "", and either one skips the serialId
        // filter, so any row matching the other four conditions qualifies.
        if (!TextUtils.isEmpty(genId))
            qc.and("serialId", genId);

        // This query has no try/catch, so an SQLiteException reaches the caller; no match returns
        // null.
        return new Select().from(UserAnswer.class)
                .where(qc.getWhereClause(), qc.getWhereArgs()).executeSingle();
    }

    /**
     * 获取当前用户的引导记录
     */
    public static GuideUser getGuideUser() {
        GuideUser user = null;

        try {
            // Takes the first GuideUser row for this user; the course and race are not filtered.
            user = new Select().from(GuideUser.class)
                    .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId() + "")
                    .executeSingle();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * 获取闯关状态异常记录
     */
    public static RaceUnusualState getRaceUnusualState() {
        RaceUnusualState state = null;

        try {
            state = new Select().from(RaceUnusualState.class)
                    .where("uid=?", AssistModule.INSTANCE.getUserState().getUserId() + "")
                    .executeSingle();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * 获取当前的闯关状态
     */
    public static RaceContinueState getRaceContinueState() {
        RaceContinueState state = null;

        try {
            // Looks up the race state for the current course and race from CommonConfig, with no
            // isCommit filter.
            state = new Select().from(RaceContinueState.class)
                    .where("uid=? and courseId=? and raceId=?",
                            AssistModule.INSTANCE.getUserState().getUserId(),
                            CommonConfig.screenWidth, CommonConfig.screenHeight)
                    .executeSingle();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return state;
    }

    /** 从本地删除当前课程的笔记数据 */
    public static void deleteNotes() {
        // The course comes from the user state rather than CommonConfig, so the notes removed
        // follow the user's course even when screenWidth holds another value.
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        long uid = AssistModule.INSTANCE.getUserState().getUserId();
        QueryCondition qc = new QueryCondition("uid", uid)
                .and("courseId", courseId);

        new Delete().from(Note.class).where(qc.getWhereClause(), qc.getWhereArgs()).execute();
    }

    /**
     * 清除本地已提交的闯关状态
     */
    public static void clearCommittedRaceStates() {
        // Uses the same uid and isCommit filter that clearExerciseCache and clearCachedQuestions
        // apply to race states.
        new Delete().from(RaceContinueState.class).where("uid=? and isCommit=?",
                AssistModule.INSTANCE.getUserState().getUserId(), true).execute();
    }
}
