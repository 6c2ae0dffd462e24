/*
 * Fetches questions and their collect states from the remote API and stores them locally for the
 * current user. Each loader makes the same two calls, getQuestionList then getCollectResults, and
 * throws BizException on an error reply before saving. It then tags every question with the user
 * id and sets its collect result, or -1 when the reply lacks one. The loaders differ in how they
 * save: loadQuestions replaces rows through a ModelDao scoped to the user's uid, and
 * prefetchQuestionPage saves a window around the current question in one transaction. loadQuestion
 * saves a single question with serial and error type and may sync its last answers, and
 * loadQuestionWithScore adds score limits on top of it.
 */
package com.up91.android.exercise.service.helper;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.frame.loader.ModelDao;
import com.nd.hy.android.hermes.frame.sql.WhereBuilder;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.CollectResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.paper.QuestionScore;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionLoader {

    public static BaseEntry<List<Question>> loadQuestions(int courseId, List<Integer> questionIds, int pageSize) throws BizException {
        // A pageSize of 10 passes 20 to replaceInTransaction along with the fetched questions.
        int pageSizeToSave = pageSize * 2;
        //设定缓存大小为预读取的两倍
        BaseEntry<List<Question>> questionEntry = AppClient.INSTANCE.getApi().getQuestionList(courseId, questionIds);
        questionEntry.throwExceptionIfError();

        BaseEntry<List<CollectResult>> collectResultListEntry = AppClient.INSTANCE.getApi().getCollectResults(courseId, questionIds);
        collectResultListEntry.throwExceptionIfError();

        List<Question> questions = questionEntry.getData();
        if (questions != null && questions.size() > 0) {
            HashMap<Integer, Integer> collectStateHashMap = new HashMap<Integer, Integer>();
            if (collectResultListEntry.getData() != null && collectResultListEntry.getData().size() > 0) {
                for (CollectResult result : collectResultListEntry.getData()) {
                    // A duplicate question id in the collect reply keeps the last result.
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
                    // -1 marks a question with no collect result in the reply.
                    question.setCollectResult(-1);
                }
            }

            ModelDao<Question> dao = new ModelDao<Question>(Question.class);
            dao.setWhere(WhereBuilder.buildWhereClause("uid"));
            dao.setWhereArgs(new String[]{"" + AssistModule.INSTANCE.getUserState().getUserId()});
            // Rows are replaced in one transaction within the current user's uid scope.
            dao.replaceInTransaction(questions, pageSizeToSave);
        }

        // The whole entry is returned, not just its list; it is returned even when it held no
        // questions and nothing was saved.
        return questionEntry;
    }

    /**
     * Fetches and saves the same window of at most seven ids around currentQuestion as
     * PaperManager.prefetchQuestions, without a blank submission and without setting a serialId.
     */
    public static void prefetchQuestionPage(List<Integer> questionIds, int currentQuestion) throws BizException {
        int courseId;
        if (CommonConfig.screenWidth == 0) {
            courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            courseId = CommonConfig.screenWidth;
        }

        //考虑预读的情况
        int startPos;
        int endPos;//不包括该位置题目
        // With 20 ids and currentQuestion 5, startPos 2 and endPos 8 take indexes 2 to 7. An empty
        // id list yields an empty window that is still sent to the API.
        if (currentQuestion > 0) {
            if (currentQuestion >= questionIds.size()) {
                currentQuestion = questionIds.size();
            }

            startPos = currentQuestion - 3;
            if (startPos <= 0) {
                startPos = 0;
                endPos = 7;
                if (7 > questionIds.size()) {
                    endPos = questionIds.size();
                }
            } else {
                endPos = currentQuestion + 3;
                // Near the end the window is shifted back to the last seven ids, or to the whole
                // list when it has fewer than seven.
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
            startPos = 0;
            endPos = 7;
            if (7 > questionIds.size()) {
                endPos = questionIds.size();
            }
        }
        List<Integer> prefetchQuestionIds = new ArrayList<Integer>();
        prefetchQuestionIds.addAll(questionIds.subList(startPos, endPos));
        BaseEntry<List<Question>> questionEntry = AppClient.INSTANCE.getApi().getQuestionList(courseId, prefetchQuestionIds);
        questionEntry.throwExceptionIfError();

        BaseEntry<List<CollectResult>> collectResultListEntry = AppClient.INSTANCE.getApi().getCollectResults(courseId, prefetchQuestionIds);
        collectResultListEntry.throwExceptionIfError();

        List<Question> questions = questionEntry.getData();
        if (questions != null && questions.size() > 0) {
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
                    question.setCollectResult(-1);
                }
            }

            //保存试题到本地
            ActiveAndroid.beginTransaction();
            for (Question q : questions) {
                q.save();
            }
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * 加载单道试题并保存到本地
     */
    public static Question loadQuestion(int courseId, int questionId, String serialId, int errorQuestionType, boolean isSubjectQuestion) throws BizException {
        // The single id is wrapped in a list because both API calls take lists.
        List<Integer> questionIds = new ArrayList<Integer>();
        questionIds.add(questionId);
        BaseEntry<List<Question>> questionEntry = AppClient.INSTANCE.getApi().getQuestionList(courseId, questionIds);
        questionEntry.throwExceptionIfError();

        BaseEntry<List<CollectResult>> collectResultListEntry = AppClient.INSTANCE.getApi().getCollectResults(courseId, questionIds);
        collectResultListEntry.throwExceptionIfError();

        List<Question> questions = questionEntry.getData();
        if (questions != null && questions.size() > 0) {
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
                    question.setCollectResult(-1);
                }
                // Serial id and error type are set on every returned question, though only the
                // first is saved.
                question.setSerialId(serialId);
                question.setErrorQuestionType(errorQuestionType);
            }

            // Only the first question is kept; any further questions in the reply are neither
            // saved nor returned.
            question = questions.get(0);

            question.save();

            //同步最近取得的答题情况
            List<Integer> subjectQuestionIds = new ArrayList<Integer>();
            List<Question> subjectQuestions = new ArrayList<Question>();

            // Last serial answers are synced only when the caller asks for a subjective question
            // and the fetched question is one; syncLastSerialAnswers gets one-element lists.
            if (isSubjectQuestion && question.isSubjectQuestion()) {
                subjectQuestionIds.add(question.getQuestionId());
                subjectQuestions.add(question);
                PracticeService.syncLastSerialAnswers(serialId, subjectQuestionIds, subjectQuestions);
            }


            return question;
        }

        // null when the reply has no questions.
        return null;
    }

    /**
     * 获取指定题库题目
     */
    public static Question loadQuestionWithScore(int courseId, int questionId, String serialId, int errorQuestionType, boolean isSubjectQuestion, List<QuestionScore> scoreList, ExerciseType type) throws BizException {
        Question question = loadQuestion(courseId, questionId, serialId, errorQuestionType, isSubjectQuestion);
        // Scores are applied only when the caller flags the question as subjective; a null result
        // from loadQuestion is passed on, and applyScore ignores it.
        if (isSubjectQuestion) {
            applyScore(question, scoreList, type);
        }
        return question;
    }

    /**
     * 设置试题分数
     *
     * @param question 需要设置的试题
     * @param scores   对应的分数
     */
    private static void applyScore(Question question, List<QuestionScore> scores, ExerciseType type) {
        // Needs non-empty scores and a non-null question that is itself subjective.
        if (scores != null && scores.size() > 0 && question != null && question.isSubjectQuestion()) {
            for (QuestionScore score : scores) {
                // Only the first score entry with the question's id is used; the break below stops
                // the search even when that entry changes nothing.
                if (question.getQuestionId() == score.getQuestionId()) {
                    UserAnswer userAnswer = question.getUserAnswer();
                    if (userAnswer != null) {
                        List<UserAnswer.SubUserAnswer> subUserAnswers = userAnswer.getSubUserAnswers();
                        //设置用户分数
                        if (subUserAnswers != null && subUserAnswers.size() > 0) {
                            if (score.getScoreList() != null && score.getScoreList().size() > 0) {
                                // Maximum scores are set per sub answer only when the counts
                                // match, and the answer is saved only in that case.
                                if (subUserAnswers.size() == score.getScoreList().size()) {
                                    for (int i = 0; i < subUserAnswers.size(); i++) {
                                        subUserAnswers.get(i).setMaxScore(score.getScoreList().get(i));

                                        // Estimated scores are set only in paper explanation mode
                                        // and only for answered sub answers: a maximum of 5 gives
                                        // 3.0, which rounds up to 3. Unlike
                                        // PaperManager.applyScores, no answer state is set here.
                                        if (type.isPaperExplain() && !TextUtils.isEmpty(subUserAnswers.get(i).getAnswer())){
                                            //试卷解析模式下，设置估计得分
                                            subUserAnswers.get(i).setScore((float)Math.ceil(Float.valueOf(CommonUtils.formatNumber(score.getScoreList().get(i) * 0.6F, 1))));
                                        }
                                    }
                                    //将信息保存到本地
                                    userAnswer.save();
                                }
                            }
                        }

                    }
                    break;
                }
            }
        }
    }
}
