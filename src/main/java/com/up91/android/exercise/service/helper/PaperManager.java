/*
 * Loads exam papers and their questions from the remote API into the local ActiveAndroid store,
 * submits paper answers, and fetches statistics, ranks and collect actions for the current user.
 * loadPaperInfo drives the main path. It reads the first paper's parts and calls prefetchQuestions
 * to save a window of questions tagged with the paper id as serialId. It then saves an
 * ExerciseSerial of all ids and, when asked, calls fetchUserAnswers and then applyScoresToSerial.
 * Several public methods pick the course id the same way: CommonConfig.screenWidth when it is
 * non-zero, else the user state's course id. Remote calls throw BizException through
 * throwExceptionIfError, except in getPaperStatistics.
 */
package com.up91.android.exercise.service.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.loader.ModelDao;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.hy.android.hermes.frame.sql.WhereBuilder;
import com.up91.android.exercise.session.SessionInfo;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.AnswerStateUpdater;
import com.up91.android.exercise.service.model.CollectResult;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.RequestIntResult;
import com.up91.android.exercise.service.model.SaveCollectResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.paper.PaperInfo;
import com.up91.android.exercise.service.model.paper.PaperRank;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.paper.QuestionScore;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionRequestBody;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.service.model.request.RequestPaperAnswer;
import com.up91.android.exercise.view.common.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; every method is static and shares only the user state, SessionInfo,
 * CommonConfig values and the API client.
 */
public class PaperManager {

    /********************
     * 试卷数据加载相关接口
     ********************/

    /**
     * 试卷数据加载接口，发起网络请求后尝试将数据存入本地
     *
     * @param racerId         试卷id
     * @param submitFirst     是否先提交一次空白数据
     * @param currentQuestion 从哪一题开始预读，整张试卷预读时为0
     * @param prefetch        是否拉取用户答卷记录并设置得分标准
     * @param loadPaperScore  提交空白数据时是否为解析模式
     */
    public static PaperInfo loadPaperInfo(int racerId, boolean submitFirst, int currentQuestion, boolean prefetch, boolean loadPaperScore) throws BizException {
        // A non-positive paper id returns null before any request is sent.
        if (racerId <= 0) {
            return null;
        }
        int courseId;
        // When CommonConfig.screenWidth is zero the user state's course id is used; any other
        // value is taken as the course id itself. The same choice is repeated in several methods
        // below.
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        long currentUserId = AssistModule.INSTANCE.getUserState().getUserId();

        // The paper request throws BizException on an error reply, so nothing is saved locally
        // when it fails.
        BaseEntry<List<Paper>> racePageEntry = AppClient.INSTANCE.getApi().getPaperDetail(courseId, racerId);
        racePageEntry.throwExceptionIfError();
        if (racePageEntry.getData() != null && racePageEntry.getData().size() > 0) {
            // Only the first paper in the reply is read; a null or empty list, or a paper with no
            // parts, falls through to return null.
            List<Paper.PaperPart> paperParts = racePageEntry.getData().get(0).getPaperPart();
            if (paperParts != null && paperParts.size() > 0) {
                List<Integer> questionIds = new ArrayList<Integer>();
                List<String> partTitles = new ArrayList<String>();
                HashMap<String, List<Integer>> partQuestionCategory = new HashMap<String, List<Integer>>();
                // Ids are flattened in part order, so part A with ids 1,2 and part B with id 3
                // give 1,2,3. Two parts sharing a title both add to partTitles, but the map keeps
                // only the later part's ids.
                for (Paper.PaperPart paperPart : paperParts) {
                    questionIds.addAll(paperPart.getPartQuizIds());
                    partTitles.add(paperPart.getPartTitle());
                    partQuestionCategory.put(paperPart.getPartTitle(), paperPart.getPartQuizIds());
                }

                if (questionIds != null && questionIds.size() > 0) {
                    // loadPaperScore is passed on as the flag that becomes isExplain of the blank
                    // submission. If that submission returns false, only the question prefetch is
                    // skipped and the rest of this method still runs.
                    prefetchQuestions(courseId, racerId, questionIds, submitFirst, currentQuestion, loadPaperScore);

                    //保存试题序列
                    ExerciseSerial practiceSerialRecord = new ExerciseSerial();
                    practiceSerialRecord.setQuestionIds(questionIds);
                    practiceSerialRecord.setUid("" + currentUserId);
                    practiceSerialRecord.setCourseId(courseId);
                    practiceSerialRecord.setRaceId(racerId);
                    // The serial record stores the full id list, not just the prefetched window.
                    practiceSerialRecord.save();

                    PaperInfo paperInfo = new PaperInfo();
                    paperInfo.setQuestionIds(questionIds);
                    paperInfo.setQuestionScoreList(racePageEntry.getData().get(0).getQuestionScoreList());
                    paperInfo.setPaperPartTitle(partTitles);
                    paperInfo.setPaperPartQuestionCategory(partQuestionCategory);
                    // fetchUserAnswers comes before applyScoresToSerial, and its return value is
                    // ignored, so a page with null data does not stop this method.
                    // applyScoresToSerial reads the questions stored under this uid and serialId,
                    // which prefetchQuestions saved with serialId set to racerId.
                    if (prefetch) {
                        fetchUserAnswers(racerId, questionIds);
                        applyScoresToSerial(racerId, paperInfo.getQuestionScoreList());
                    }
                    return paperInfo;
                }
            }
        }

        return null;
    }


    /**
     * 如果submitFirst为true，则在加载试题之前先提交一份空数据
     */
    private static void prefetchQuestions(int courseId, int serialId, List<Integer> questionIds, boolean submitFirst, int currentQuestion, boolean prefetch) throws BizException {
        //先提交一份空的答卷
        if (submitFirst && !submitPaperAnswer(courseId, serialId, null, false, prefetch)) {
            // Returns without fetching questions when the blank submission reports false; a thrown
            // BizException propagates instead.
            return;
        }

        //考虑预读的情况
        int startPos;
        int endPos;//不包括该位置题目
        // A positive currentQuestion is clamped to the list size and used as the centre of a
        // window of up to seven ids; endPos is exclusive.
        if (currentQuestion > 0) {
            if (currentQuestion >= questionIds.size()) {
                currentQuestion = questionIds.size();
            }

            // With 20 ids and currentQuestion 10, startPos 7 and endPos 13 fetch the six ids at
            // indexes 7 to 12.
            startPos = currentQuestion - 3;
            // Near the start the window is the first seven ids: currentQuestion 2 gives startPos
            // -1, reset to 0, and endPos 7, or the list size if that is smaller.
            if (startPos <= 0) {
                startPos = 0;
                endPos = 7;
                if (7 > questionIds.size()) {
                    endPos = questionIds.size();
                }
            } else {
                endPos = currentQuestion + 3;
                // Near the end the window is pinned to the last seven ids. With 20 ids and
                // currentQuestion 19, endPos 22 is clamped to 20 and startPos becomes 13. With
                // only 5 ids, startPos drops to 0.
                if (endPos >= questionIds.size()) {
                    endPos = questionIds.size();
                    if (questionIds.size() - 7 >= 0) {
                        startPos = questionIds.size() - 7;
                    } else {
                        startPos = 0;
                    }
                } else if (startPos <= 0 && endPos >= questionIds.size()) {
                    startPos = 0;
                    endPos = questionIds.size();
                }
            }
        } else {
            // A currentQuestion of zero or less prefetches from the start, seven ids at most.
            startPos = 0;
            endPos = 7;
            if (7 > questionIds.size()) {
                endPos = questionIds.size();
            }
        }
        List<Integer> prefetchQuestionIds = new ArrayList<Integer>();
        // The sublist is copied into a new list so the request does not hold a view of the
        // caller's list.
        prefetchQuestionIds.addAll(questionIds.subList(startPos, endPos));
        BaseEntry<List<Question>> questionEntry = AppClient.INSTANCE.getApi().getQuestionList(courseId, prefetchQuestionIds);
        questionEntry.throwExceptionIfError();

        // Collect states are fetched for the same window; an error reply in either call throws
        // before anything is saved.
        BaseEntry<List<CollectResult>> collectResultListEntry = AppClient.INSTANCE.getApi().getCollectResults(courseId, prefetchQuestionIds);
        collectResultListEntry.throwExceptionIfError();

        List<Question> questions = questionEntry.getData();
        if (questions != null && questions.size() > 0) {
            // Maps question id to collect result; a duplicate question id in the reply keeps the
            // last value.
            HashMap<Integer, Integer> collectStateHashMap = new HashMap<Integer, Integer>();
            if (collectResultListEntry.getData() != null && collectResultListEntry.getData().size() > 0) {
                for (CollectResult result : collectResultListEntry.getData()) {
                    collectStateHashMap.put(result.getQuestionId(), result.getResult());
                }
            }
            Question question;
            for (int i = 0; i < questions.size(); i++) {
                question = questions.get(i);
                question.setUid("" + AssistModule.INSTANCE.getUserState().getUserId());
                if (collectStateHashMap.get(question.getQuestionId()) != null) {
                    question.setCollectResult(collectStateHashMap.get(question.getQuestionId()));
                } else {
                    // -1 marks a question that has no collect result in the reply.
                    question.setCollectResult(-1);
                }
            }

            //保存试题到本地
            ActiveAndroid.beginTransaction();
            for (Question q : questions) {
                q.setSerialId(String.valueOf(serialId));
                q.save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }
    }

    /********************
     * 提交用户数据相关接口
     ********************/

    public static boolean submitPaperAnswer(int courseId, int serialId, List<RequestAnswer> requestAnswers, boolean isFinish, boolean isExplain) throws BizException {
        // A non-positive id returns false without a request; in prefetchQuestions this also skips
        // the question fetch.
        if (serialId <= 0) {
            return false;
        }

        return doSubmitAnswer(serialId, requestAnswers, isFinish, isExplain, courseId);
    }

    public static boolean doSubmitAnswer(int serialId, List<RequestAnswer> requestAnswers, boolean isFinish, boolean isExplain, int courseId) throws BizException {
        // The request carries SessionInfo.userId, not the user state's id that the rest of this
        // class uses for uid.
        RequestPaperAnswer requestPaperAnswer = new RequestPaperAnswer(serialId, SessionInfo.userId, requestAnswers, isFinish, isExplain);

        //如果不结束试卷，则保存当前答题状态
        if (!isFinish) {
            // An unfinished paper goes to submitPaperAnswer, and the server's boolean result is
            // returned.
            BaseEntry<RequestBooleanResult> submitEntry = AppClient.INSTANCE.getApi().submitPaperAnswer(courseId, requestPaperAnswer, 6);
            submitEntry.throwExceptionIfError();

            return submitEntry.getData().getResult();
        } else {
            // A finished paper goes to savePaperAnswer. Success is judged only by the reply
            // carrying non-null statistics, which are otherwise discarded.
            BaseEntry<PaperStatistics> submitEntry = AppClient.INSTANCE.getApi().savePaperAnswer(courseId, requestPaperAnswer, 6);
            submitEntry.throwExceptionIfError();

            return submitEntry.getData() != null;
        }
    }

    /**
     * 提交当前答卷分段数据，包括未答
     *
     * @param serialId    试卷id
     * @param answerMap   答卷数据
     * @param scoreFields 当前的试卷分值标准
     * @param isAnalysis  课程是否是分析题(科目特性)
     */
    public static List<Integer> loadOrSubmitAnswers(int serialId, Map<Integer, ArrayList<RequestAnswer>> answerMap, ArrayList<QuestionScore> scoreFields, boolean isAnalysis) throws BizException {
        int courseId;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        BaseEntry submitEntry;
        // A null or empty map skips both branches below and sends one finishing submission with no
        // answers.
        if (answerMap != null && answerMap.size() > 0) {
            //非分析题，先查看本地保存的试题
            if (!isAnalysis) {
                QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and("serialId", serialId);
                List<Question> questions = new Select().from(Question.class).where(condition.getClause(), condition.getArgs()).execute();
                if (questions != null && questions.size() > 0) {
                    List<Integer> notAnsweredQuestionIds = new ArrayList<Integer>();
                    List<Question> subjectQuestions = new ArrayList<Question>();
                    for (Question q : questions) {
                        // Every stored question for which isSubjectQuestion is true is collected,
                        // whether or not it holds an answer.
                        if (q.isSubjectQuestion()) {
                            notAnsweredQuestionIds.add(q.getQuestionId());
                            subjectQuestions.add(q);
                        }
                    }

                    if (notAnsweredQuestionIds.size() > 0) {//有主观题时返回它们的Id
                        //设置一下他们的标准分
                        applyScores(subjectQuestions, scoreFields);
                        return notAnsweredQuestionIds;
                    }
                }
            }

            // Pages are read with the keys 0 to size-1, so the map needs consecutive integer keys
            // from 0; a key absent from the map sends null answers for that page.
            int pageSize = answerMap.size();

            for (int i = 0; i < pageSize; i++) {
                // Pages are sent in key order. The last one goes through submitPaperAnswer with
                // the finish flag set, and the others through savePaperAnswer with it cleared.
                // With three pages, keys 0 and 1 are saved and key 2 finishes the paper.
                if (i == pageSize - 1) {
                    //最后一页特殊处理，提交最后一页后，试卷就已经结束了
                    RequestPaperAnswer requestPaperAnswer = new RequestPaperAnswer(serialId, SessionInfo.userId, answerMap.get(i), true, false);
                    submitEntry = AppClient.INSTANCE.getApi().submitPaperAnswer(courseId, requestPaperAnswer, 6);
                } else {
                    //不是最后一页，提交当前答题状态即可
                    RequestPaperAnswer requestPaperAnswer = new RequestPaperAnswer(serialId, SessionInfo.userId, answerMap.get(i), false, false);
                    submitEntry = AppClient.INSTANCE.getApi().savePaperAnswer(courseId, requestPaperAnswer, 6);
                }

                // An error reply on any page throws, so later pages are not sent.
                submitEntry.throwExceptionIfError();
            }
        } else {
            RequestPaperAnswer requestPaperAnswer = new RequestPaperAnswer(serialId, SessionInfo.userId, null, true, false);
            submitEntry = AppClient.INSTANCE.getApi().submitPaperAnswer(courseId, requestPaperAnswer, 6);
            submitEntry.throwExceptionIfError();
        }

        // null means the answers were submitted; a list means subjective questions were found and
        // nothing was sent.
        return null;
    }

    /**
     * 为指定试题列表(当前序列中)设置应有的得分标准
     */
    private static void applyScores(List<Question> questions, List<QuestionScore> scoreFields) {
        // Nothing happens when either list is null or empty.
        if (scoreFields != null && scoreFields.size() > 0 && questions != null && questions.size() > 0) {
            for (QuestionScore scoreField : scoreFields) {
                //提高存取效率，开始事务
                ActiveAndroid.beginTransaction();
                for (Question question : questions) {
                    if (question.getQuestionId() == scoreField.getQuestionId()) {
                        if (question.getUserAnswer() != null) {
                            List<UserAnswer.SubUserAnswer> subUserAnswers = question.getUserAnswer().getSubUserAnswers();
                            if (subUserAnswers != null && subUserAnswers.size() > 0) {
                                //设置用户分数
                                if (scoreField.getScoreList() != null && scoreField.getScoreList().size() > 0) {
                                    // Maximum scores are set only when the number of sub answers
                                    // equals the number of scores; on a mismatch only the answer
                                    // state below changes.
                                    if (subUserAnswers.size() == scoreField.getScoreList().size()) {
                                        for (int i = 0; i < subUserAnswers.size(); i++) {
                                            subUserAnswers.get(i).setMaxScore(scoreField.getScoreList().get(i));
                                            //小题已作答时，估计得分取满分的60%（向上取整）
                                            if (!TextUtils.isEmpty(subUserAnswers.get(i).getAnswer())){
                                                question.getUserAnswer().setAnswerChange(true);
                                                // A sub answer with non-empty text gets an estimate
                                                // of 60% of its maximum, rounded up: a maximum of 7
                                                // gives 4.2 and then 5.
                                                subUserAnswers.get(i).setScore((float)Math.ceil(Float.valueOf(CommonUtils.formatNumber(scoreField.getScoreList().get(i) * 0.6F, 1))));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This state update runs for every question, not only the one matching
                    // scoreField. Questions without a UserAnswer are skipped.
                    if (question.getUserAnswer() == null) {
                        continue;
                    }
                    // A question whose UserAnswer reports no answer becomes NONE; otherwise it is
                    // RIGHT unless any sub answer reports itself wrong.
                    if (!question.getUserAnswer().isHasAnswerQuestion()) {
                        question.getUserAnswer().setAnswerState(AnswerState.NONE);
                    } else {
                        question.getUserAnswer().setAnswerState(AnswerState.RIGHT);
                        List<UserAnswer.SubUserAnswer> subUserAnswers = question.getUserAnswer().getSubUserAnswers();
                        if (subUserAnswers != null && subUserAnswers.size() > 0) {
                            for (UserAnswer.SubUserAnswer subUserAnswer : subUserAnswers) {
                                if (subUserAnswer.isAnswerWrong()) {
                                    question.getUserAnswer().setAnswerState(AnswerState.WRONG);
                                    break;
                                }
                            }
                        }
                    }
                    question.getUserAnswer().save();
                }
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * 为题序指定试题列表(当前序列中)设置应有的得分标准
     */
    public static void applyScoresToSerial(int serialId, List<QuestionScore> scoreFields) {
        // Null or empty scores do nothing.
        if (scoreFields != null && scoreFields.size() > 0) {

            QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and("serialId", serialId);
            // All stored questions of this user and serial are read, not only subjective ones.
            List<Question> subjectQuestions = new Select().from(Question.class).where(condition.getClause(), condition.getArgs()).execute();

            if (subjectQuestions != null && subjectQuestions.size() > 0) {
                for (QuestionScore scoreField : scoreFields) {
                    for (Question question : subjectQuestions) {
                        UserAnswer userAnswer = question.getUserAnswer();
                        // Matching uses the id on the question's UserAnswer. Only maximum scores
                        // are set here, with no estimated score and no change to the answer state.
                        if (userAnswer.getQuestionId() == scoreField.getQuestionId()) {
                            List<UserAnswer.SubUserAnswer> subUserAnswers = userAnswer.getSubUserAnswers();
                            if (subUserAnswers != null && subUserAnswers.size() > 0) {
                                //设置用户分数
                                if (scoreField.getScoreList() != null && scoreField.getScoreList().size() > 0) {
                                    if (subUserAnswers.size() == scoreField.getScoreList().size()) {
                                        for (int i = 0; i < subUserAnswers.size(); i++) {
                                            // The answer is saved only after every sub answer has
                                            // its maximum, and only when the counts match.
                                            subUserAnswers.get(i).setMaxScore(scoreField.getScoreList().get(i));
                                        }
                                        //存储用户答题数据
                                        userAnswer.save();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按批次获取用户答卷情况并保存到本地
     *
     * @param serialId    题序号
     * @param questionIds 所有需要获取答卷记录的题目Id
     * @return true代表数据完整；false表示有数据问题
     */
    public static boolean fetchUserAnswers(int serialId, List<Integer> questionIds) throws BizException {
        // Returns false without a request when the id list is null or empty, or when serialId is
        // not positive.
        if (questionIds != null && questionIds.size() > 0 && serialId > 0) {
            int pageSize = 50;

            // Ids go out in pages of 50: 120 ids give ceil(2.4) = 3 pages, covering indexes 0-49,
            // 50-99 and 100-119.
            int pageCount = (int) Math.ceil(questionIds.size() * 1.0f / pageSize);

            List<UserAnswer> userAnswers = new ArrayList<UserAnswer>();

            for (int i = 0; i < pageCount; i++) {
                List<Integer> curPageQuestionList = new ArrayList<Integer>();
                // The last page ends at the list size; an exact multiple such as 100 ids still
                // yields a full second page of 50.
                if (questionIds.size() - (i + 1) * pageSize <= 0) {
                    curPageQuestionList.addAll(questionIds.subList(i * pageSize, questionIds.size()));
                } else {
                    curPageQuestionList.addAll(questionIds.subList(i * pageSize, i * pageSize + pageSize));
                }

                int courseId;
                if (CommonConfig.screenWidth == 0) {
                    courseId = AssistModule.INSTANCE.getUserState().getCourseId();
                } else {
                    courseId = CommonConfig.screenWidth;
                }
                BaseEntry<List<UserAnswer>> answerListsInfo = AppClient.INSTANCE.getApi().getSpecialPaperAnswers(courseId, serialId, new QuestionRequestBody(curPageQuestionList), 6);
                answerListsInfo.throwExceptionIfError();

                if (answerListsInfo.getData() == null) {
                    // A page with null data returns false at once, and none of the answers
                    // collected so far are saved.
                    return false;
                }

                userAnswers.addAll(answerListsInfo.getData());
            }

            if (userAnswers != null && userAnswers.size() > 0) {
                // AnswerStateUpdater runs first; the loop below then overrides its result for
                // every answer.
                AnswerStateUpdater.updateAnswerStates(userAnswers);

                for (UserAnswer answer : userAnswers) {
                    answer.setUid("" + AssistModule.INSTANCE.getUserState().getUserId());
                    // Course and race ids come from CommonConfig.screenWidth and screenHeight, not
                    // from the chosen courseId or serialId.
                    answer.setCourseId(CommonConfig.screenWidth);
                    answer.setRaceId(CommonConfig.screenHeight);
                    for (UserAnswer.SubUserAnswer subUserAnswer : answer.getSubUserAnswers()) {

                        // Any sub answer whose result is not 1 marks the whole answer WRONG; any
                        // state other than WRONG is then set to RIGHT.
                        if (subUserAnswer.getResult() != 1) {
                            answer.setAnswerState(AnswerState.WRONG);
                            break;
                        }
                    }
                    if (answer.getAnswerState() != AnswerState.WRONG) {
                        answer.setAnswerState(AnswerState.RIGHT);
                    }
                    answer.setSerialId("" + serialId);
                }
                ModelDao<UserAnswer> dao = new ModelDao<UserAnswer>(UserAnswer.class);
                // The dao is scoped to rows with the current user's uid before the answers are
                // replaced in one transaction.
                dao.setWhere(WhereBuilder.buildWhereClause("uid"));
                dao.setWhereArgs(new String[]{"" + AssistModule.INSTANCE.getUserState().getUserId()});
                dao.replaceInTransaction(userAnswers, 0);
            }

            // true is returned even when the server sent no answers at all.
            return true;
        }

        return false;
    }

    /********************
     * 试卷统计相关接口
     ********************/

    public static ArrayList<PaperStatistics> getPaperStatistics(ArrayList<Integer> practiceRacerIds) {
        // Uses the user state's course id directly, ignoring CommonConfig.screenWidth.
        return getPaperStatistics(practiceRacerIds, AssistModule.INSTANCE.getUserState().getCourseId());//courseId
    }

    public static ArrayList<PaperStatistics> getPaperStatistics(ArrayList<Integer> practiceRacerIds, int courseId) {
        // No error check is made; the data is returned as sent, possibly null.
        BaseEntry<ArrayList<PaperStatistics>> paperStatisticsInfo = AppClient.INSTANCE.getApi().getPaperStatistics(courseId, practiceRacerIds);
        return paperStatisticsInfo.getData();
    }

    /**
     * 获取当前试卷排名
     *
     * @param serialId 试卷报告Id
     * @param studyId  学习记录Id
     */
    public static ArrayList<Object> getPaperRank(int serialId, int studyId) throws BizException {
        int courseId;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        return getPaperRankWithSelf(serialId, studyId, courseId);
    }

    @NonNull
    public static ArrayList<Object> getPaperRankWithSelf(int serialId, int studyId, int courseId) throws BizException {
        // The result mixes types: PaperRank entries first, then at most one PaperStatistics for
        // this serial as the last element, so readers must check each element's type.
        ArrayList<Object> rankDataList = new ArrayList<>();

        BaseEntry<List<PaperRank>> paperRankInfo = AppClient.INSTANCE.getApi().getPaperRank(courseId, serialId, studyId);
        paperRankInfo.throwExceptionIfError();
        rankDataList.addAll(paperRankInfo.getData());

        //获取当前报告记录
        ArrayList<Integer> serialIds = new ArrayList<>();
        serialIds.add(serialId);
        BaseEntry<ArrayList<PaperStatistics>> paperStatisticsInfo = AppClient.INSTANCE.getApi().getPaperStatistics(courseId, serialIds);
        paperStatisticsInfo.throwExceptionIfError();
        // Only the first statistics entry is appended; an empty or null reply leaves the list with
        // rank entries only.
        if (paperStatisticsInfo.getData() != null && paperStatisticsInfo.getData().size() >= 1) {
            rankDataList.add(paperStatisticsInfo.getData().get(0));
        }
        return rankDataList;
    }


    /**
     * The single result is wrapped in a list because the API takes a list; the method returns null
     * as its None result.
     */
    public static None saveCollect(SaveCollectResult saveCollectResult) throws BizException {
        List<SaveCollectResult> list = new ArrayList<SaveCollectResult>();
        list.add(saveCollectResult);
        int courseId;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        BaseEntry entry = AppClient.INSTANCE.getApi().saveCollects(courseId, list);
        entry.throwExceptionIfError();
        return null;
    }

    public static boolean checkResult(ArrayList<Integer> racerIds) throws BizException {
        int courseId;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }
        BaseEntry<RequestIntResult> entry = AppClient.INSTANCE.getApi().removeMarks(courseId,racerIds);
        entry.throwExceptionIfError();
        // True only when the server's integer result is exactly 1.
        return 1 == entry.getData().getResult();
    }

}
