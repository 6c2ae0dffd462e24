/*
 * Wraps blocking ExerciseApi calls made through AppClient's proxy, for races, error feedback and
 * server time, in static methods. Each method calls throwExceptionIfError on the returned
 * BaseEntry before touching its data, so a server-reported failure surfaces as BizException and
 * nothing is stored. Two methods also write to the local database: fetchExerciseSerial stamps the
 * serial with the user, course and race ids and saves it, and fetchRaceAnswerDetail updates answer
 * states and hands the current user's answers to a replacing write. Every method blocks the
 * calling thread for the whole request.
 */
package com.up91.android.exercise.service.helper;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.frame.loader.ModelDao;
import com.nd.hy.android.hermes.frame.sql.WhereBuilder;
import com.up91.android.exercise.session.SessionInfo;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerStateUpdater;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.ServerTime;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.service.model.request.RequestRaceAnswer;

import java.util.List;

/**
 * Exercise data repository.
 *
 */
public class ExerciseRepository {

    /**
     * 获取试题列表.
     *
     * @param courseId courseId
     * @param raceId   raceId
     * @return 试题序列
     * @throws BizException
     */
    public static ExerciseSerial fetchExerciseSerial(int courseId, int raceId)
            throws BizException {
        BaseEntry<ExerciseSerial> entry = AppClient.INSTANCE.getApi()
                .getRaceQuestionList(courseId, raceId);
        // Runs before getData, so that on an error entry the method exits by exception and nothing
        // is saved.
        entry.throwExceptionIfError();

        ExerciseSerial serial = entry.getData();
        // A null payload skips the save and is returned to the caller as null.
        if (serial != null) {
            // Appending an empty string turns the numeric user id into its text; for example, 1024
            // becomes "1024". Course and race ids come from the arguments, not from the response,
            // and are set before save so the stored row carries them.
            serial.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
            serial.setCourseId(courseId);
            serial.setRaceId(raceId);
            serial.save();
        }

        return serial;
    }

    /**
     * 上传用户答案.
     *
     * @param courseId courseId
     * @param raceId   raceId
     * @param answers  answers
     * @throws BizException
     */
    public static RequestBooleanResult submitRaceAnswers(int courseId, int raceId,
                                                         List<RequestAnswer> answers) throws BizException {
        // The user id here comes from SessionInfo.userId, whereas fetchExerciseSerial and
        // fetchRaceAnswerDetail read it from AssistModule's user state.
        RequestRaceAnswer requestAnswer = new RequestRaceAnswer(raceId, answers,
                SessionInfo.userId);
        BaseEntry<RequestBooleanResult> entry = AppClient.INSTANCE.getApi()
                .saveRaceAnswer(courseId, requestAnswer);
        entry.throwExceptionIfError();
        return entry.getData();
    }

    /**
     * 开始竞赛.
     *
     * @param courseId   courseId
     * @param examlineId examlineId
     * @throws BizException
     */
    public static RequestBooleanResult startRace(int courseId,
                                                 int examlineId) throws BizException {
        BaseEntry<RequestBooleanResult> entry = AppClient.INSTANCE.getApi()
                .startRace(courseId, examlineId);
        entry.throwExceptionIfError();
        return entry.getData();
    }

    /**
     * 结束竞赛.
     *
     * @param courseId   courseId
     * @param examlineId examlineId
     */
    public static RequestBooleanResult endRace(int courseId, int examlineId)
            throws BizException {
        BaseEntry<RequestBooleanResult> entry = AppClient.INSTANCE.getApi()
                .endRace(courseId, examlineId);
        entry.throwExceptionIfError();
        return entry.getData();
    }

    /**
     * 查看用户答案.
     *
     * @param courseId courseId
     * @param raceId   raceId
     */
    public static BaseEntry<List<UserAnswer>> fetchRaceAnswerDetail(int courseId, int raceId)
            throws BizException {
        BaseEntry<List<UserAnswer>> entry = AppClient.INSTANCE.getApi()
                .getRaceAnswerDetail(courseId, raceId);
        entry.throwExceptionIfError();

        List<UserAnswer> answerList = entry.getData();
        if (answerList != null) {
            // States are updated before the write, so the stored rows carry them.
            AnswerStateUpdater.updateAnswerStates(answerList);
            ModelDao<UserAnswer> dao = new ModelDao<>(UserAnswer.class);
            // The DAO is restricted to rows whose uid equals the current user id, in the same text
            // form used when serials are saved. replaceInTransaction receives the new list
            // together with the value of ExerciseDataManager.countUserAnswers().
            dao.setWhere(WhereBuilder.buildWhereClause("uid"));
            dao.setWhereArgs(new String[]{AssistModule.INSTANCE.getUserState().getUserId() + ""});
            dao.replaceInTransaction(answerList, ExerciseDataManager.countUserAnswers());
        }

        // Returns the whole entry rather than its data, so the caller gets the entry itself,
        // holding the same list object that was handed to the DAO.
        return entry;
    }

    /**
     * 题目纠错
     *
     * @param courseId
     * @param questionId
     * @param content
     * @param errorTypes
     * @throws BizException
     */
    public static String saveErrorFeedback(int courseId, final int questionId,
                                           final String content, final List<Integer> errorTypes)
            throws BizException {
        BaseEntry<Object> entry = AppClient.INSTANCE.getApi()
                .reportErrorQuestion(courseId, questionId, content, errorTypes);
        entry.throwExceptionIfError();
        // The result is always null; success is signalled only by returning without a
        // BizException.
        return null;
    }

    /**
     * 获得用户竞赛状态
     *
     * @param courseId
     * @param examlineId
     * @throws BizException
     */
    public static UserRaceState fetchUserRaceState(int courseId,
                                                   int examlineId) throws BizException {
        BaseEntry<UserRaceState> entry = AppClient.INSTANCE.getApi()
                .getUserRaceState(courseId, examlineId);
        entry.throwExceptionIfError();
        return entry.getData();
    }

    /**
     * 获取服务器时间
     *
     * @throws BizException
     */
    public static ServerTime fetchServerTime() throws BizException {
        // No argument is sent, and the server's time is returned exactly as decoded.
        BaseEntry<ServerTime> entry = AppClient.INSTANCE.getApi()
                .getServerTime();
        entry.throwExceptionIfError();
        return entry.getData();
    }
}
