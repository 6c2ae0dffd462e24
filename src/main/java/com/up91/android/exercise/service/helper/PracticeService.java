/*
 * Fetches exercise data from the remote API, caches question details and user answers in the local
 * database through ActiveAndroid, and submits answers back to the server. The error and brush
 * loaders first get question ids, then fetch details and collect states for at most the first ten
 * ids. Each Question is tagged with the current user id and a serial id, and the batch is saved in
 * one transaction. After caching, syncLastSerialAnswers pulls the last committed answers of
 * subjective questions, so they are stored as committed under the current serial. Objective
 * answers are posted in batches and subjective answers go to gradeSubject. Every remote response
 * is checked with throwExceptionIfError, so a server error surfaces as BizException and stops the
 * calling method.
 */
package com.up91.android.exercise.service.helper;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.nd.android.lesson.util.AnswerTextHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.loader.ModelDao;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.hy.android.hermes.frame.sql.WhereBuilder;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerStateUpdater;
import com.up91.android.exercise.service.model.CollectResult;
import com.up91.android.exercise.service.model.ErrorQuestion;
import com.up91.android.exercise.service.model.LastSerialId;
import com.up91.android.exercise.service.model.MarkListEntry;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.SerialUserAnswer;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.UserAnswer.SubUserAnswer;
import com.up91.android.exercise.service.model.brush.BrushQuestion;
import com.up91.android.exercise.service.model.brush.BrushQuestionIds;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.SpCollectQuestion;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.service.model.request.BrushAnswer;
import com.up91.android.exercise.service.model.request.ErrorQuestionId;
import com.up91.android.exercise.service.model.request.GradeSubjectiveAnswer;
import com.up91.android.exercise.service.model.request.RequestBrushAnswer;
import com.up91.android.exercise.service.model.request.RequestErrorQuestion;
import com.up91.android.exercise.service.model.request.RequestGradeSubject;
import com.up91.android.exercise.session.SessionInfo;
import com.up91.android.exercise.view.common.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 练习模块服务代理类.
 */
public class PracticeService {

    /**
     * 加载错题详情数据.
     *
     * @param serialId        试卷id.
     * @param questionId      题目id.
     * @return 错题数据，无数据时返回null
     * @throws BizException
     */
    public static RequestErrorQuestion loadErrorQuestions(int serialId, int questionId) throws BizException {

        // A negative id means that id is not given. With neither id given there is nothing to
        // query, so null is returned before any network call.
        if (serialId < 0 && questionId < 0) {

            return null;
        }

        // A nonzero CommonConfig.screenWidth is used as the course id in place of the user state's
        // course id. The same choice is made in several loaders below.
        int courseId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;

        BaseEntry<List<ErrorQuestion>> response = null;

        // 3.1 组装接口，网络请求得到错题集合号
        if (serialId >= 0 && questionId >= 0) {

            // With both ids present the serial-and-question query is used. For example, serialId
            // -1 and questionId 12 goes to the catalog query, and serialId 3 with questionId -1
            // goes to the type query.
            response = AppClient.INSTANCE.getApi().getErrorQuestions(serialId, questionId, courseId);

        } else if (questionId >= 0) {

            response = AppClient.INSTANCE.getApi().getErrorQuestionsByCatalog(questionId, courseId);

        } else {

            response = AppClient.INSTANCE.getApi().getErrorQuestionsByType(serialId, courseId);
        }
        // Throws BizException on an error response, so nothing below runs and no details are
        // cached.
        response.throwExceptionIfError();

        List<ErrorQuestion> errorQuestions = response.getData();

        // 3.2 进一步查询其他信息
        if (errorQuestions != null && errorQuestions.size() > 0) {

            // Fetches details and collect states for the ids in these groups, saves them locally
            // and syncs subjective answers. The groups themselves are returned as the server sent
            // them.
            fillErrorQuestionDetails(errorQuestions);

            RequestErrorQuestion requestErrorQuestion = new RequestErrorQuestion();
            requestErrorQuestion.setErrorQuestionList(errorQuestions);
            return requestErrorQuestion;
        }

        // An empty or null list from the server also yields null, the same result as the no-id
        // case.
        return null;
    }

    /**
     * 填充试卷相关信息.
     *
     * @param errorQuestions void
     */
    private static void fillErrorQuestionDetails(List<ErrorQuestion> errorQuestions) throws BizException {

        // Unlike the caller, this method always uses the user state's course id, for the collect
        // query as well.
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        // 3.2.1 获取所有试题id
        List<Integer> allQuestionIds = new ArrayList<Integer>();
        // Stays empty when no group carries a serial id. Otherwise the last non-empty serial id
        // wins, because later groups overwrite earlier ones.
        String serialId = "";
        for (ErrorQuestion errorQuestion : errorQuestions) {

            // 3.2.1.1 获取当前错题集所有试题id
            if (errorQuestion.getQuestionId() != null && errorQuestion.getQuestionId().size() > 0) {

                // Ids from all error groups are merged in group order, and duplicates are kept.
                allQuestionIds.addAll(errorQuestion.getQuestionId());
            }

            // 3.2.1.2 获取试卷号
            if (!TextUtils.isEmpty(errorQuestion.getSerialId())) {

                serialId = errorQuestion.getSerialId();
            }
        }

        if (allQuestionIds != null && allQuestionIds.size() > 0) {

            List<Integer> queryQuestionIds = new ArrayList<Integer>();
            // Only the first ten ids are fetched. For example, 25 ids give subList(0, 10), which
            // is positions 0 to 9, and the remaining 15 are not cached by this call.
            if (allQuestionIds.size() > 10) {
                queryQuestionIds.addAll(allQuestionIds.subList(0, 10));

            } else {
                queryQuestionIds.addAll(allQuestionIds);
            }

            // 3.2.2 获取试题详情
            BaseEntry<List<Question>> queryResponse = AppClient.INSTANCE.getApi().getQuestionList(AssistModule.INSTANCE.getUserState().getCourseId(), queryQuestionIds);
            // Both requests are made and checked before any response data is read, so an error in
            // either one caches nothing.
            queryResponse.throwExceptionIfError();

            // 3.2.3 同步试题是否收藏
            BaseEntry<List<CollectResult>> collectResponse = AppClient.INSTANCE.getApi().getCollectResults(courseId, queryQuestionIds);
            collectResponse.throwExceptionIfError();

            // A null or empty detail list skips tagging, saving and answer sync altogether.
            List<Question> list = queryResponse.getData();

            if (list != null && list.size() > 0) {

                // Maps question id to collect result, so each question finds its state without
                // scanning the list. If an id appears twice, the later result overwrites the
                // earlier one.
                HashMap<Integer, Integer> collectMap = new HashMap<Integer, Integer>();
                if (collectResponse.getData() != null && collectResponse.getData().size() > 0) {
                    for (CollectResult collectResult : collectResponse.getData()) {

                        collectMap.put(collectResult.getQuestionId(), collectResult.getResult());
                    }
                }

                for (Question question : list) {

                    // 设置用户id，方便批量保存题目
                    question.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");

                    // 设置题目类型
                    for (ErrorQuestion errorQuestion : errorQuestions) {

                        // The first group that contains the id decides the type. A question listed
                        // in two groups therefore gets the earlier group's type.
                        if (errorQuestion.getQuestionId() != null && errorQuestion.getQuestionId().size() > 0 && errorQuestion.getQuestionId().contains(question.getQuestionId())) {

                            question.setErrorQuestionType(errorQuestion.getType());

                            break;
                        }
                    }

                    // 设置试卷号
                    question.setSerialId(serialId);

                    // 设置收藏状态
                    if (collectMap.get(question.getQuestionId()) != null) {

                        question.setCollectResult(collectMap.get(question.getQuestionId()));
                    } else {
                        // -1 marks a question for which the collect query returned no result.
                        question.setCollectResult(-1);
                    }
                }

                // 3.2.3 缓存试题
                ActiveAndroid.beginTransaction();

                // Ids and Question objects are kept in parallel lists. The sync step queries the
                // server by id and falls back to the local user answers through the objects.
                List<Integer> subjectiveQuestions = new ArrayList<Integer>();
                List<Question> subjectiveQuestionList = new ArrayList<Question>();

                for (Question question : list) {

                    // 判断当前是否主观题，步骤：1. 含有子题 2. 首个子题非客观题
                    if (question.getSubQuestions() != null && question.getSubQuestions().size() > 0 && !question.getSubQuestions().get(0).isObjective()) {

                        // A question counts as subjective only if it has sub-questions and the
                        // first one is not objective. Later sub-questions are not checked.
                        subjectiveQuestions.add(question.getQuestionId());
                        subjectiveQuestionList.add(question);
                    }

                    // Every question is saved, subjective or not, inside the open transaction.
                    question.save();
                }
                // Marking the transaction successful before endTransaction is what commits the
                // batch of saves.
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();

                // 3.2.4 同步已提交的用户答案
                syncLastSerialAnswers(serialId, subjectiveQuestions, subjectiveQuestionList);
            }
        }
    }

    /**
     * 对应收藏状态操作.
     *
     * @param request
     * @return boolean
     */
    public static boolean setCollectState(ErrorQuestionId request) throws BizException {

        // Overwrites any course id the caller set on the request with the user state's course id.
        request.setCourseId(AssistModule.INSTANCE.getUserState().getCourseId());
        BaseEntry<RequestBooleanResult> response = AppClient.INSTANCE.getApi().setErrorQuestionState(request.getCourseId(), request.getQuestionId(), request.getState());
        response.throwExceptionIfError();

        if (response != null) {

            // The server's result flag is returned directly as the collect outcome.
            return response.getData().getResult();
        }

        return false;
    }

    /**
     * 提交试题答案.
     *
     * @param question
     * @throws BizException
     */
    public static boolean commitAnswer(Question question) throws BizException {

        // Looks up the locally stored answer for this user, question and serial. If there is none,
        // nothing is sent.
        QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and("questionId", question.getQuestionId()).and("serialId", question.getSerialId());
        UserAnswer userAnswer = new Select().from(UserAnswer.class).where(condition.getWhere(), condition.getWhereArgs()).executeSingle();

        if (userAnswer != null) {
            // 非主观题
            if (!question.isSubjectQuestion()) {

                // 合成对象
                SerialUserAnswer serialAnswer = new SerialUserAnswer(question.getSerialId(), question.getQuestionId(), question.getUserAnswer().genAnswerList(), question.getUserAnswer().getCostSeconds(), SessionInfo.userId);

                // 提交答案数据
                AppClient.INSTANCE.getApi().saveSerialAnswer(AssistModule.INSTANCE.getUserState().getCourseId(), 6, serialAnswer).throwExceptionIfError();

            } else {
                // Subjective answers are graded from the stored answer's sub-answers and serial
                // id, not from the Question's in-memory answer.
                submitSubjectiveAnswer(userAnswer);
            }

            // 标记试题为已提交状态
            userAnswer.setIsCommit(true);
            // The answer is saved as committed only after the submission passed its error check. A
            // failed submit therefore leaves the local answer uncommitted.
            userAnswer.save();

            return true;
        }

        // True is returned whether or not a local answer existed.
        return true;
    }

    /**
     * 提交系列用户答案.
     *
     * @param answers
     * @return Boolean
     * @throws BizException
     */
    public static Boolean submitBrushAnswers(List<BrushAnswer> answers) throws BizException {

        // answers must be non-empty. The first element's serial id is used for the whole batch.
        String serialId = answers.get(0).getSerialId();

        if (TextUtils.isEmpty(serialId)) {

            // An empty serial id stops the submit before any network call.
            return false;
        }

        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        // The request body carries SessionInfo.userId, while the course id comes from the user
        // state.
        RequestBrushAnswer request = new RequestBrushAnswer(serialId, SessionInfo.userId, answers);

        // 提交答案数据
        BaseEntry<List<UserAnswer>> response = AppClient.INSTANCE.getApi().saveBrushAnswers(courseId, 6, request);
        response.throwExceptionIfError();

        List<UserAnswer> userAnswers = response.getData();

        // Returns true only when the server echoes back at least one saved answer.
        if (userAnswers != null && userAnswers.size() > 0) {

            return true;
        }

        return false;
    }

    /**
     * 刷新题目ID.
     *
     * @param answerList 用户答案列表.
     * @param type
     * @param pageNo
     * @param pageSize
     * @return 刷新结果，无答案列表时返回null
     * @throws BizException
     */
    public static RefreshQuestion refreshBrushQuestions(HashMap<Integer, ArrayList<BrushAnswer>> answerList, int type, int pageNo, int pageSize) throws BizException {

        // Without answers nothing is refreshed, and null is returned.
        if (answerList != null && answerList.size() > 0) {

            // Groups are looked up by the keys 0 to size-1 in order, so each group must be stored
            // under its position.
            for (int i = 0; i < answerList.size(); i++) {

                // 1. 提交每个系列下的答案
                submitBrushAnswers(answerList.get(i));
            }
        } else {

            return null;
        }

        // The last argument is true only for type 0. pageNo and pageSize are passed through
        // unchanged.
        BaseEntry<RefreshQuestion> response = AppClient.INSTANCE.getApi().getRefreshQuestionSpread(AssistModule.INSTANCE.getUserState().getCourseId(), type, pageNo, pageSize, type == 0);
        response.throwExceptionIfError();

        // This is reached only after every group was submitted. A BizException from any group
        // aborts the method before the refresh request.
        return response.getData();
    }

    /**
     * 提交试卷系列所有答案.
     *
     * @param answerList 用户答案列表.
     * @return null
     * @throws BizException
     */
    public static None submitBrushSerial(String serialId, HashMap<Integer, ArrayList<BrushAnswer>> answerList) throws BizException {

        // Without a serial id, neither the groups nor the subjective answers are submitted.
        if (TextUtils.isEmpty(serialId)) {
            return null;
        }

        if (answerList != null && answerList.size() > 0) {

            // Groups are read by keys 0 to size-1, as in refreshBrushQuestions. Even with no
            // groups, the subjective answers of the serial are still submitted.
            for (int i = 0; i < answerList.size(); i++) {

                // 提交每个系列下的答案
                submitBrushAnswers(answerList.get(i));
            }
        }

        // 提交当前系列下所有主观题
        submitSubjectiveAnswers(serialId);

        // Always returns null. The None return type only signals completion.
        return null;
    }

    /**
     * 提交系列答案（带系列号）.
     *
     * @param answerList
     * @return 是否返回了用户答案
     * @throws BizException
     */
    public static boolean submitSerialAnswers(String serialId, List<BrushAnswer> answerList) throws BizException {

        // Unlike submitBrushAnswers, the serial id comes from the argument and is not checked for
        // emptiness, and answerList is not indexed, so it may be empty.
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        RequestBrushAnswer request = new RequestBrushAnswer(serialId, SessionInfo.userId, answerList);

        // 提交答案数据
        BaseEntry<List<UserAnswer>> response = AppClient.INSTANCE.getApi().saveBrushAnswers(courseId, 6, request);
        response.throwExceptionIfError();

        // Returns true only when the server returns at least one saved answer.
        if (response.getData() != null && response.getData().size() > 0) {

            return true;
        }

        return false;
    }

    /**
     * 加载试题ID.
     *
     * @param position
     * @param type
     * @param pageNo
     * @param pageSize
     * @return 试题ID及试卷号，无数据时返回null
     * @throws BizException
     */
    public static BrushQuestionIds loadBrushQuestionIds(int position, String type, int pageNo, int pageSize) throws BizException {

        // Filled and returned only when the server gave a non-empty id list; in every other case
        // null is returned.
        BrushQuestionIds cacheResult = new BrushQuestionIds();

        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        // 1. 调用接口
        BaseEntry<BrushQuestion> response = AppClient.INSTANCE.getApi().buildBrushQuestions(courseId, position, type, pageNo, pageSize, -1);
        response.throwExceptionIfError();

        // 2. 检查服务器的数据
        if (response.getData() != null && response.getData().getQuestionIds() != null) {

            // Details are cached for at most the first ten ids. Answer sync for subjective
            // questions is enabled only when pageSize is exactly 2; other page sizes cache details
            // without it.
            List<Integer> questionIds = response.getData().getQuestionIds();

            // 3. 从服务器端加载详情并缓存
            if (questionIds != null && questionIds.size() > 0) {

                // 缓存试题
                cacheBrushQuestions(response.getData().getQuestionIds(), response.getData().getSerialId(), 2 == pageSize);

                // The cast requires the server's list to be an ArrayList at runtime; any other
                // List type would throw ClassCastException.
                cacheResult.setQuestionIds((ArrayList<Integer>) response.getData().getQuestionIds());
                cacheResult.setSerialId(response.getData().getSerialId());
                return cacheResult;
            }
        }

        return null;
    }

    /**
     * 由ID加载对应题目的详情并缓存.
     *
     * @param questionIds
     * @param serialId
     * @throws BizException
     */
    private static void cacheBrushQuestions(List<Integer> questionIds, String serialId, boolean saveUserAnswer) throws BizException {

        // The collect query uses the screenWidth-or-course-id rule, while the detail query below
        // always uses the user state's course id.
        int courseId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;

        List<Integer> ids = new ArrayList<Integer>();
        // Caps the request to ten ids, as fillErrorQuestionDetails does. A list of exactly ten is
        // taken whole.
        if (questionIds.size() > 10) {

            ids.addAll(questionIds.subList(0, 10));
        } else {
            ids.addAll(questionIds);
        }

        // 1. 获取题目详细信息
        BaseEntry<List<Question>> queryQuestionResponse = AppClient.INSTANCE.getApi().getQuestionList(AssistModule.INSTANCE.getUserState().getCourseId(), ids);
        queryQuestionResponse.throwExceptionIfError();

        // 2. 获取收藏状态及结果
        BaseEntry<List<CollectResult>> collectResponse = AppClient.INSTANCE.getApi().getCollectResults(courseId, ids);
        collectResponse.throwExceptionIfError();

        // An empty detail list caches nothing and skips answer sync.
        List<Question> questions = queryQuestionResponse.getData();

        if (questions != null && questions.size() > 0) {

            // Same mapping as in fillErrorQuestionDetails: question id to collect result, with -1
            // used below when no result exists.
            HashMap<Integer, Integer> collectMap = new HashMap<Integer, Integer>();

            if (collectResponse.getData() != null && collectResponse.getData().size() > 0) {
                for (CollectResult collectResult : collectResponse.getData()) {

                    collectMap.put(collectResult.getQuestionId(), collectResult.getResult());
                }
            }

            for (Question question : questions) {

                // 设置用户id，方便批量保存题目
                question.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");

                // 设置试卷号
                question.setSerialId(serialId);

                // 设置收藏状态
                if (collectMap.get(question.getQuestionId()) != null) {

                    question.setCollectResult(collectMap.get(question.getQuestionId()));
                } else {
                    question.setCollectResult(-1);
                }
            }

            // 2. 批量缓存
            ActiveAndroid.beginTransaction();
            // These lists stay empty when saveUserAnswer is false, which makes
            // syncLastSerialAnswers return at once.
            List<Integer> subjectiveQuestions = new ArrayList<Integer>();
            List<Question> subjectiveQuestionList = new ArrayList<Question>();

            for (Question question : questions) {

                // 需要同步用户答案时才收集主观题
                if (saveUserAnswer) {

                    // 判断当前是否主观题，步骤：1. 含有子题 2. 首个子题非客观题
                    if (question.getSubQuestions() != null && question.getSubQuestions().size() > 0 && !question.getSubQuestions().get(0).isObjective()) {

                        subjectiveQuestions.add(question.getQuestionId());
                        subjectiveQuestionList.add(question);
                    }
                }

                // Each question is saved regardless of saveUserAnswer; the flag only affects
                // answer sync.
                question.save();
            }

            // Commits all saves together before the answer sync makes its own network calls.
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();

            // 同步已提交的用户答案
            syncLastSerialAnswers(serialId, subjectiveQuestions, subjectiveQuestionList);
        }
    }

    /**
     * 获取标记流程.
     *
     * @param position
     * @param type
     * @param model    外部组装参数对象
     * @return 标记试卷，无标记时返回null
     * @throws BizException
     */
    public static ExerciseSerial loadMarkSerial(int position, int type, SpCollectQuestion model) throws BizException {

        // The course id follows the screenWidth rule and is used for every mark-list page.
        int courseId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;

        // 1. 获取收藏试卷试题ID
        List<CollectResult> marks = new ArrayList<CollectResult>();
        String serialId = loadSerialId(type, position);

        // 1.1 循环请求接口：分页加载标记列表
        int pageNoStart = 0;
        // Marks are fetched in pages of 50.
        int pageSize = 50;
        int totalPages = -1;
        while (true) {

            // The page number comes from how many marks are already held: 0 marks gives page 0, 50
            // gives page 1, and 100 gives page 2.
            pageNoStart = marks.size() / pageSize;

            // 1.1.1 组装接口，网络请求
            BaseEntry<MarkListEntry> response = AppClient.INSTANCE.getApi().getMarkList(courseId, position, type, pageNoStart, pageSize);
            response.throwExceptionIfError();

            if (response.getData() != null) {
                marks.addAll(response.getData().getMarkList());
            }

            // 1.1.2 只有第一次请求得到总页数
            if (totalPages < 0) {

                // totalPages is the last zero-based page index, computed once from the first
                // response. A total of 120 gives 119 / 50 = 2, so pages 0, 1 and 2 are fetched. A
                // total of 50 gives 0, so only one page is fetched.
                totalPages = (response.getData().getTotalCount() - 1) / pageSize;
            }

            // 1.1.3 小于总页数则一直进行循环
            if (totalPages <= 0 || pageNoStart >= totalPages) {
                // Stops when only one page exists or when the last page index has been fetched.
                break;
            }
        }

        // 2.1 获取题目详细信息
        ExerciseSerial exerciseSerial = null;

        // With no marks, nothing is cached and null is returned.
        if (marks != null && marks.size() > 0) {

            List<Integer> brushIds = new ArrayList<Integer>();
            for (CollectResult collectResult : marks) {

                // brushIds keeps the server's mark order, and the window below indexes into it.
                brushIds.add(collectResult.getQuestionId());
            }

            exerciseSerial = new ExerciseSerial();

            // 2.2 试题超过10个时只缓存上次做答题目附近的试题
            List<Integer> qIds = windowQuestionIds(brushIds, model, exerciseSerial);

            // Only the windowed ids are passed for caching, with answer sync enabled.
            // cacheBrushQuestions caps them at ten in any case.
            cacheBrushQuestions(qIds, serialId, true);

            exerciseSerial.setSerialId(serialId);
            // The full id list is stored, not the window, so the serial keeps every marked
            // question id.
            exerciseSerial.setQuestionIds(brushIds);
        }

        return exerciseSerial;
    }

    /**
     * 截取上次做答题目附近的试题ID，并记录上次做答位置.
     *
     * @param brushIds
     * @param model
     */
    private static List<Integer> windowQuestionIds(List<Integer> brushIds, SpCollectQuestion model, ExerciseSerial exerciseSerial) {

        // -1 stands for no last-answered position.
        int index = -1;
        // If any part of the caller's model is missing (null model, empty id list or negative
        // question id), the full list is returned with position -1.
        if (model == null || model.getQuestionIdList() == null || model.getQuestionIdList().size() <= 0 || model.getQuestionId() < 0) {

            // 没有外部参数对象则不用处理
            exerciseSerial.setLastAnswerQuestionPosition(index);
            return brushIds;
        }

        List<Integer> total = model.getQuestionIdList();
        int lastQuestionIndex = index;
        List<Integer> result = new ArrayList<Integer>();

        // When brushIds holds the model's question id, the position is the model's index minus
        // one. Otherwise the id is searched in the model's own list from that index onward, and
        // the first match gives the position. In both cases the position is an index into the
        // model's list, and it is then applied to brushIds.
        if (!brushIds.contains(model.getQuestionId())) {

            // ID列表里无对应试题ID时，在外部题号列表中查找其位置
            for (int i = model.getQuestionIdIndex(); i < model.getQuestionIdList().size(); i++) {

                // Comparing an int with an Integer unboxes the Integer, so ids are compared by
                // value.
                if (model.getQuestionId() == total.get(i)) {

                    lastQuestionIndex = i;
                    break;
                }
            }
        } else {

            // 取外部题号索引的前一题
            lastQuestionIndex = model.getQuestionIdIndex() - 1;
        }

        // 未找到上次做答的题目：返回全部ID
        if (lastQuestionIndex < 0) {

            // Covers both an id that was never found and a model index of 0 in the contains
            // branch.
            exerciseSerial.setLastAnswerQuestionPosition(-1);
            return brushIds;
        }

        // The default window is ten ids starting at the beginning of the list.
        int startIndex = 0, endIndex = 10;

        // Near the start of the list: position 3 gives 3 - 5 <= 0, so ids 0 to 9 are taken, or
        // fewer if the list is shorter.
        if (lastQuestionIndex - 5 <= 0) {
            startIndex = 0;
            if (10 > brushIds.size()) {

                endIndex = brushIds.size();
            } else {
                endIndex = 10;
            }
        } else {

            // Near the end of the list: with 30 ids and position 27, 27 + 5 >= 30, so the window
            // is 20 to 29. With only 8 ids and position 6, the start stays 0 and all 8 ids are
            // taken.
            if (lastQuestionIndex + 5 >= brushIds.size()) {
                endIndex = brushIds.size();

                if (brushIds.size() - 10 >= 0) {
                    startIndex = brushIds.size() - 10;
                }
            } else if (lastQuestionIndex - 5 <= 0 && lastQuestionIndex + 5 >= brushIds.size()) {
                startIndex = 0;
                endIndex = brushIds.size();
            } else {

                // Middle of the list: with 30 ids and position 12, the window is 7 to 16, which is
                // five ids before the position and five from it onward.
                startIndex = lastQuestionIndex - 5;
                endIndex = lastQuestionIndex + 5;
            }
        }

        // The position is recorded as it was computed, not relative to where the window starts.
        exerciseSerial.setLastAnswerQuestionPosition(lastQuestionIndex);

        // subList end is exclusive, so the window holds endIndex - startIndex ids.
        result.addAll(brushIds.subList(startIndex, endIndex));
        return result;
    }

    /**
     * 加载试卷号.
     *
     * @param position
     * @param type
     * @return 试卷号
     * @throws BizException
     */
    public static String loadSerialId(int position, int type) throws BizException {

        // Builds a serial using the fixed arguments 5, an empty string and -1 alongside position
        // and type.
        int courseId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
        // 组装试卷id请求参数
        BaseEntry<ExerciseSerial> response = AppClient.INSTANCE.getApi().buildSerial(courseId, position, 5, type, "", -1);

        response.throwExceptionIfError();
        // Only the new serial's id is returned; the rest of the response is dropped.
        return response.getData().getSerialId();
    }

    /**
     * 加载收藏流程.
     *
     * @param position
     * @return 收藏试题ID，无数据时返回null
     * @throws BizException
     */
    public static ArrayList<Integer> loadCollectSerial(int position) throws BizException {

        // Always uses the user state's course id, both for building the serial and for the queries
        // below.
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        // 1. 获取收藏试卷试题ID
        BaseEntry<ExerciseSerial> idResponse = AppClient.INSTANCE.getApi().buildSerialByBank(courseId, position, 7, null);
        // The built serial supplies both the question ids and the serial id used for tagging.
        idResponse.throwExceptionIfError();

        // 2. 获取详情
        if (idResponse.getData() != null) {

            List<Integer> brushIds = idResponse.getData().getQuestionIds();

            if (brushIds != null && brushIds.size() > 0) {

                // 3.1 获取题目详细信息
                BaseEntry<List<Question>> queryQuestionResponse = AppClient.INSTANCE.getApi().getQuestionList(courseId, brushIds);
                // Unlike the brush loaders, all ids are fetched here, with no ten-id cap.
                queryQuestionResponse.throwExceptionIfError();

                // 3.2 获取收藏状态及结果
                BaseEntry<List<CollectResult>> resultResponse = AppClient.INSTANCE.getApi().getCollectResults(courseId, brushIds);
                resultResponse.throwExceptionIfError();

                // 4. 缓存题目
                if (queryQuestionResponse != null) {

                    // Copying into a new list lets the collect-type records be appended below
                    // without changing the response data.
                    List<Question> questions = new ArrayList<Question>();
                    questions.addAll(queryQuestionResponse.getData());

                    if (questions != null && questions.size() > 0) {

                        HashMap<Integer, Integer> collectMap = new HashMap<Integer, Integer>();

                        if (resultResponse.getData() != null && resultResponse.getData().size() > 0) {
                            for (CollectResult collectResult : resultResponse.getData()) {

                                collectMap.put(collectResult.getQuestionId(), collectResult.getResult());
                            }
                        }

                        for (Question question : questions) {

                            // 设置用户id，方便批量保存题目
                            question.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");

                            // 设置试卷号
                            question.setSerialId(idResponse.getData().getSerialId());

                            // 设置收藏状态
                            if (collectMap.get(question.getQuestionId()) != null) {

                                question.setCollectResult(collectMap.get(question.getQuestionId()));
                            } else {
                                question.setCollectResult(-1);
                            }
                        }

                        // 5. 每道题另插入一条收藏类型的记录
                        List<Question> collectQuestions = new ArrayList<Question>();
                        for (Question question : questions) {

                            // The copy carries only uid, question id, collect result, serial id
                            // and the collect-type flag. Each question therefore gets a second,
                            // lighter record.
                            Question item = new Question();
                            item.setUid(question.getUid());
                            item.setQuestionId(question.getQuestionId());
                            item.setCollectResult(question.getCollectResult());
                            item.setIsCollectType(true);
                            item.setSerialId(question.getSerialId());
                            collectQuestions.add(item);
                        }

                        // 缓存题干数据
                        questions.addAll(collectQuestions);

                        // Only the current user's rows are covered by the uid condition. The full
                        // records and the collect-type records are passed together.
                        QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId());
                        ModelReplacer<Question> replacer = new ModelReplacer<Question>(Question.class, condition.getWhere(), condition.getWhereArgs());
                        replacer.replace(questions);

                        // Returns the server's full id list, cast to ArrayList as the return type
                        // requires.
                        return (ArrayList<Integer>) idResponse.getData().getQuestionIds();
                    }
                }
            }
        }

        // Null is returned when the serial has no ids or no details came back.
        return null;
    }

    /**
     * 同步服务器上该serialId下提交的试题答案.
     *
     * @param serialId    试卷或标记或收藏id.
     * @param questionIds 问题id序列.
     * @return boolean
     */
    public static boolean syncUserAnswers(String serialId, ArrayList<Integer> questionIds) throws BizException {

        int courseId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;

        // Passes true and the constant 6, as the other answer queries in this class do.
        BaseEntry<List<UserAnswer>> response = AppClient.INSTANCE.getApi().getSerialUserAnswersByIds(courseId, serialId, questionIds, true, 6);
        response.throwExceptionIfError();

        // A null data list returns false; an empty list also returns false below.
        if (response.getData() == null) {

            return false;
        }

        List<UserAnswer> questions = new ArrayList<UserAnswer>();
        questions.addAll(response.getData());

        if (questions != null && questions.size() > 0) {

            // Answer states are updated on the fetched answers before they are written.
            AnswerStateUpdater.updateAnswerStates(questions);

            ModelDao<UserAnswer> dao = new ModelDao<UserAnswer>(UserAnswer.class);
            // The write covers only rows whose uid equals the current user id.
            dao.setWhere(WhereBuilder.buildWhereClause("uid"));
            dao.setWhereArgs(new String[]{AssistModule.INSTANCE.getUserState().getUserId() + ""});
            // The count from ExerciseDataManager.countUserAnswers() is passed along with the
            // answers.
            dao.replaceInTransaction(questions, ExerciseDataManager.countUserAnswers());

            return true;
        }

        return false;
    }

    /**
     * 同步最后一次已提交试卷答案.
     *
     * @param serialId
     * @param subjectiveQuestions
     */
    public static void syncLastSerialAnswers(String serialId, List<Integer> subjectiveQuestions, List<Question> subjectiveQuestionList) throws BizException {

        // With no subjective ids there is nothing to sync, and the final marking step is skipped
        // as well.
        if (subjectiveQuestions == null || subjectiveQuestions.size() <= 0){
            return;
        }

        if (subjectiveQuestions == null || subjectiveQuestions.size() <= 0) {

            return;
        }

        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();

        // Asks the server, for each subjective question, which serial and type it was last
        // answered under.
        BaseEntry<List<LastSerialId>> response = AppClient.INSTANCE.getApi().getLastSerialIds(courseId, subjectiveQuestions);
        response.throwExceptionIfError();

        List<LastSerialId> lastSerialIds = response.getData();

        // 2. 排除空串ID
        if (lastSerialIds != null && lastSerialIds.size() > 0) {

            // Entries without a serial id cannot be queried for answers, so they are removed in
            // place.
            Iterator<LastSerialId> iterator = lastSerialIds.iterator();
            while (iterator.hasNext()) {

                LastSerialId item = iterator.next();
                if (TextUtils.isEmpty(item.getSerialId())) {

                    iterator.remove();
                    continue;
                }
            }
        }

        // 3. 同步题目对应最新答案
        List<UserAnswer> userAnswers = new ArrayList<UserAnswer>();
        List<Integer> ids = new ArrayList<Integer>();

        if (lastSerialIds != null && lastSerialIds.size() > 0) {

            // One request is made per question. For example, three questions with last serials
            // give three separate answer queries.
            for (LastSerialId lastSerialId : lastSerialIds) {

                List<Integer> questionId = new ArrayList<Integer>();
                questionId.add(lastSerialId.getQuestionId());

                // A failed query for any single question throws and stops the whole sync,
                // including the local fallback below.
                BaseEntry<List<UserAnswer>> syncResponse = AppClient.INSTANCE.getApi().getSerialUserAnswers(courseId, lastSerialId.getSerialId(), lastSerialId.getType(), questionId, true, 6);
                syncResponse.throwExceptionIfError();

                if (syncResponse.getData() != null && syncResponse.getData().size() > 0) {
                    userAnswers.addAll(syncResponse.getData());
                }
            }

            // 缓存用户答案
            if (userAnswers.size() > 0) {

                for (UserAnswer userAnswer : userAnswers) {

                    // The server answers belong to earlier serials. Each one is rewritten to the
                    // current serial id and marked committed with its explanation shown before
                    // caching.
                    userAnswer.setSerialId(serialId);
                    userAnswer.setIsCommit(true);
                    userAnswer.setShowExplanation(true);
                    // ids records which questions received a server answer, for use in the
                    // fallback below.
                    ids.add(userAnswer.getQuestionId());
                }

                AnswerStateUpdater.updateAnswerStates(userAnswers);

                ModelDao<UserAnswer> dao = new ModelDao<UserAnswer>(UserAnswer.class);
                dao.setWhere(WhereBuilder.buildWhereClause("uid"));
                dao.setWhereArgs(new String[]{AssistModule.INSTANCE.getUserState().getUserId() + ""});
                dao.replaceInTransaction(userAnswers, ExerciseDataManager.countUserAnswers());
            }
        }

        // 4. 服务器未返回答案的主观题，将本地答案标记为已提交
        ActiveAndroid.beginTransaction();
        // Runs only when the counts differ. For example, 3 subjective ids and 2 returned answers
        // leave one question to be marked locally.
        if (subjectiveQuestions.size() != userAnswers.size()) {

            for (Question question : subjectiveQuestionList) {

                if (!ids.contains(question.getQuestionId())) {

                    // The question's own local answer is marked committed and moved to the current
                    // serial, matching how synced answers are stored.
                    question.getUserAnswer().setIsCommit(true);
                    question.getUserAnswer().setShowExplanation(true);
                    question.getUserAnswer().setSerialId(serialId);
                    question.getUserAnswer().save();
                }
            }
        }
        // The transaction is committed even when no local answer needed marking.
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * 提交主观题答案.
     *
     * @param serialId
     * @throws BizException
     */
    public static None submitSubjectiveAnswers(String serialId) throws BizException {

        // An empty serial id submits nothing and returns null.
        if (TextUtils.isEmpty(serialId)) {

            return null;
        }

        // 获取主观题id列表
        QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and("serialId", serialId);
        // Loads every cached question for this user and serial, to find which of them are
        // subjective.
        List<Question> questions = new Select().from(Question.class).where(condition.getWhere(), condition.getWhereArgs()).execute();

        if (questions != null && questions.size() > 0) {

            List<Integer> questionIds = new ArrayList<Integer>();
            for (Question question : questions) {
                if (question.isSubjectQuestion()) {

                    questionIds.add(question.getQuestionId());
                }
            }

            // 提交答案
            condition.and("isAnswerChange", true);
            // The isAnswerChange filter is added to the same condition only after the question
            // query ran. It therefore narrows only the answer query, to changed answers.
            List<UserAnswer> answers = new Select().from(UserAnswer.class).where(condition.getWhere(), condition.getWhereArgs()).execute();

            if (answers != null && answers.size() > 0) {

                List<GradeSubjectiveAnswer> gradeSubjectiveAnswerList = new ArrayList<GradeSubjectiveAnswer>();
                for (UserAnswer answer : answers) {

                    // Changed answers that belong to non-subjective questions are skipped.
                    if (questionIds.size() > 0 && questionIds.contains(answer.getQuestionId())) {

                        GradeSubjectiveAnswer item = new GradeSubjectiveAnswer();
                        item.setQuestionId(answer.getQuestionId());
                        item.setIncludeAnswer(true);

                        List<SubUserAnswer> subUserAnswerList = answer.getSubUserAnswers();
                        if (subUserAnswerList != null && subUserAnswerList.size() > 0) {

                            List<Float> scoreList = new ArrayList<Float>();
                            List<String> answerList = new ArrayList<String>();
                            for (SubUserAnswer subUserAnswer : subUserAnswerList) {

                                scoreList.add(subUserAnswer.getScore());
                                // Encoded answer text is decoded before sending; empty or plain
                                // text is sent as is. scoreList and answerList stay aligned, with
                                // one entry per sub-answer.
                                if (!TextUtils.isEmpty(subUserAnswer.getAnswer()) && (AnswerTextHelper.isEncodedAnswer(subUserAnswer.getAnswer()))) {

                                    answerList.add(AnswerTextHelper.decodeAnswer(subUserAnswer.getAnswer()));
                                } else {
                                    answerList.add(subUserAnswer.getAnswer());
                                }
                            }

                            item.setScoreList(scoreList);
                            item.setAnswerList(answerList);
                        }

                        // An item is added even without sub-answers, carrying only the question id
                        // and the include flag.
                        gradeSubjectiveAnswerList.add(item);
                    }
                }

                // All items go in one batch request, and nothing is sent if none qualify.
                if (gradeSubjectiveAnswerList.size() > 0) {

                    RequestGradeSubject requestGradeSubject = new RequestGradeSubject(serialId, SessionInfo.userId, gradeSubjectiveAnswerList);

                    // 请求批量接口评分
                    AppClient.INSTANCE.getApi().gradeSubject(requestGradeSubject).throwExceptionIfError();
                }
            }
        }

        // Always returns null; an error from gradeSubject is thrown instead.
        return null;
    }

    /**
     * 提交主观题.
     *
     * @param answer
     */
    private static void submitSubjectiveAnswer(UserAnswer answer) throws BizException {

        // A null answer sends nothing.
        if (answer != null) {

            // 1.1. 提交当前题号的主观题答案
            List<GradeSubjectiveAnswer> gradeSubjectiveAnswerList = new ArrayList<GradeSubjectiveAnswer>();
            GradeSubjectiveAnswer item = new GradeSubjectiveAnswer();
            item.setQuestionId(answer.getQuestionId());
            item.setIncludeAnswer(true);

            List<SubUserAnswer> subUserAnswerList = answer.getSubUserAnswers();

            if (subUserAnswerList != null && subUserAnswerList.size() > 0) {

                List<Float> scoreList = new ArrayList<Float>();
                List<String> answerList = new ArrayList<String>();
                for (SubUserAnswer subUserAnswer : subUserAnswerList) {

                    // Scores and answers are added in sub-answer order, so index i of each list
                    // refers to the same sub-answer.
                    scoreList.add(subUserAnswer.getScore());
                    // 用户答案需要解析
                    if (!TextUtils.isEmpty(subUserAnswer.getAnswer()) && (AnswerTextHelper.isEncodedAnswer(subUserAnswer.getAnswer()))) {

                        answerList.add(AnswerTextHelper.decodeAnswer(subUserAnswer.getAnswer()));
                    } else {
                        answerList.add(subUserAnswer.getAnswer());
                    }
                }

                item.setScoreList(scoreList);
                item.setAnswerList(answerList);
            }

            // The request always carries exactly one item.
            gradeSubjectiveAnswerList.add(item);

            // The serial id comes from the stored answer itself rather than from the caller.
            RequestGradeSubject requestGradeSubject = new RequestGradeSubject(answer.getSerialId(), SessionInfo.userId, gradeSubjectiveAnswerList);

            // 请求批量接口评分
            AppClient.INSTANCE.getApi().gradeSubject(requestGradeSubject).throwExceptionIfError();
        }
    }
}
