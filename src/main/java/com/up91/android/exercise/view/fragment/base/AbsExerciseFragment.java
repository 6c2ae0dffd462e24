/*
 * Runs a race-style exercise screen from loading through submission. initData builds a pager of
 * QuestionFragment pages. For response types, loadExercise restores or creates the saved progress
 * record (continueState) and the recovery record (unusualState), and onExerciseLoaded then syncs
 * the server clock. The user's race status from the server picks the next step: fetch a fresh
 * question set, resume a crashed run, or continue a quit one. Answers are uploaded page by page,
 * then endRace confirms with the server and showResult closes the activity.
 */
package com.up91.android.exercise.view.fragment.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.BooleanCheckAction;
import com.up91.android.exercise.action.BooleanResultAction;
import com.up91.android.exercise.action.LoadServerTimeAction;
import com.up91.android.exercise.action.SubmitAnswersAction2;
import com.up91.android.exercise.action.UserRaceStateAction;
import com.up91.android.exercise.session.SessionInfo;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerStatusChecks;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.RaceUnusualState;
import com.up91.android.exercise.service.model.RequestBooleanResult;
import com.up91.android.exercise.service.model.ServerTime;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.service.model.request.RequestRaceAnswer;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.CommitDialogType;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.fragment.AnswerCardDialogFragment;
import com.up91.android.exercise.view.fragment.BaseRaceExerciseFragment;
import com.up91.android.exercise.view.fragment.QuestionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：练习页面
 * </p>
 */
public abstract class AbsExerciseFragment extends BaseRaceExerciseFragment implements AdapterView.OnItemClickListener {

    /**
     * When true, race statuses outside the known ones no longer close the activity, and the
     * time-out and success texts use the mock strings.
     */
    protected boolean mockMode = false;
    /** 服务器时间是否已同步 */
    protected boolean serverTimeSynced;
    /**
     * Filled by requestUserRaceState; restartExercise reads it, and 0 (also the value before any
     * response) skips the race-start request.
     */
    protected int userRaceStatus;
    /**
     * Key of the next answer page to upload; commitUserAnswer resets it to 0 and each accepted
     * page raises it by one.
     */
    int commitPageIndex;
    /**
     * Recovery record prepared in loadExercise; resumeUnusualRace takes its saved question
     * position and begin time from here.
     */
    RaceUnusualState unusualState;

    /**
     * Called just before the activity finishes, both from showResult and when the server reports
     * the race as submitted or finished.
     */
    protected abstract void initFunctionViews();

    /**
     * Called by doBack in place of finishing when the user leaves a race that has already started.
     */
    protected abstract void commitIfAnswered();

    /**
     * The remaining-time callback is ignored here; only onTimeout reacts to the timer.
     */
    @Override
    public void onSurplusTime(View view, long surplus) {
    }

    @Override
    protected boolean reloadArgs() {
        // Rebuilds the exercise from the fragment arguments each time; views are only initialised
        // when that succeeds, and the return value reports it.
        exercise = ExerciseNavigator.createExercise(getArguments());
        if (exercise != null) {
            initViews();
        }
        return exercise != null;
    }

    protected void initViews() {
    }

    @Override
    protected void initData() {
        // Loading is shown first so that, when offline, the error view replaces it and no adapter
        // is ever set.
        showLoading();
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            showLoadError(true, null);
            return;
        }

        CommonConfig.setScreenSize(exercise.getCourseId(), exercise.getRaceId());
        pagerAdapter = new ExercisePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Records the position of each page the adapter builds, so continuePosition
                // follows the last page created rather than the one shown.
                continuePosition = position;
                QuestionParam questionParam = new QuestionParam(exercise.getCourseId(),
                        position, questionIds, originalQuestionIds,
                        exercise.getShowPolity(), unusualState, continueState,
                        exercise.getExerciseType());
                return QuestionFragment.newInstance(questionParam);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // Only response types restore saved race state here; other types go straight to
        // onExerciseLoaded and use locally stored question ids.
        if (exercise.getExerciseType().isResponse()) {
            loadExercise();
        }

        onExerciseLoaded();
    }

    @Override
    protected void loadExercise() {
        //首先判断是否有保存的做题进度，如果没有就新建一条
        continueState = ExerciseDataManager.getRaceContinueState();
        // A new progress record is taken from the normal race or from the finish race, depending
        // on the exercise type, and saved at once.
        if (continueState == null) {
            if (exercise.getExerciseType().isNormalResponse()) {
                continueState = new RaceContinueState(exercise.getRace());
            } else if (exercise.getExerciseType().isFinishResponse()) {
                continueState = new RaceContinueState(exercise.getFinishRace());
            }
            continueState.save();
        }
        //是否是故障恢复
        //如果不是，重新new一个RaceUnusualState，并save
        if (exercise.getExerciseType().isContinueUnusualResponse()) {
            // Recovery needs a saved record; without one the activity is closed and no clock or
            // question request follows.
            unusualState = ExerciseDataManager.getRaceUnusualState();
            if (unusualState == null) {
                Log.i(logTag, "mRaceUnusualState is null");
                getActivity().finish();
                return;
            }
            // Copies the begin time and question position from the progress record so both records
            // agree before recovery starts.
            unusualState.setUserBeginTime(continueState.getUserBeginTime());
            unusualState.setQuestionPosition(continueState.getQuestionPosition());
            unusualState.save();
        } else {
            if (exercise.getExerciseType().isNormalResponse()) {
                // Any non-recovery response starts a fresh recovery record and saves it over the
                // stored one.
                unusualState = new RaceUnusualState(exercise.getRace());
            } else if (exercise.getExerciseType().isFinishResponse()) {
                unusualState = new RaceUnusualState(exercise.getFinishRace());
            }
            unusualState.save();
        }
    }

    /**
     * Subclasses turn a race time string into the millisecond value that startCountdown uses as a
     * begin time.
     */
    protected abstract long parseTimeMillis(String time);

    @Override
    protected void onExerciseLoaded() {
        // Response types sync the clock and ask the server for the race status first; other types
        // load saved ids, or fetch a new set when none are stored.
        if (exercise.getExerciseType().isResponse()) {
            requestServerTime();
        } else {
            List<Integer> questionIds = exercise.getLocalQuestionIds();
            if (questionIds != null) {
                loadData(questionIds);
            } else {
                restartExercise();
            }
        }
    }

    /**
     * 加载服务器时间
     */
    private void requestServerTime() {
        executeRequest(new LoadServerTimeAction(), new RequestCallback<ServerTime>() {
            @Override
            public void onSuccess(ServerTime response) {
                // A null body returns without going on to the status request.
                if (response == null) {
                    return;
                }
                serverTimeSynced = true;
                // Stores the server-minus-device offset; for example, a server time of 1,000,500
                // ms against a device time of 1,000,000 ms stores 500.
                CommonConfig.setTimestamp(TimeUtil.parseServerMill(response.getTime()) - System.currentTimeMillis());

                // The status request only runs once the offset is stored, so later time checks use
                // the synced clock.
                requestUserRaceState();
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showLoadError(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        requestServerTime();
                    }
                });
            }
        });

    }

    /**
     * 获取用户Race的有效状态
     */
    protected void requestUserRaceState() {
        executeRequest(new UserRaceStateAction(exercise.getCourseId(), exercise.getRaceId()), new RequestCallback<UserRaceState>() {
            @Override
            public void onSuccess(UserRaceState response) {
                if (response == null) {
                    return;
                }
                userRaceStatus = response.getStatus();
                // Waiting, or a status of 0, fetches a fresh question set; running resumes;
                // submitted or finished closes the screen; any other status closes it unless
                // mockMode is on.
                if (AnswerStatusChecks.isWaiting(userRaceStatus) || userRaceStatus == 0) {
                    restartExercise();
                } else if (AnswerStatusChecks.isRunning(userRaceStatus)) {
                    //如果是开始做题还是继续做题
                    if (exercise.getExerciseType().isContinueUnusualResponse()) {
                        resumeUnusualRace();
                    } else {
                        refreshQuestion();
                    }
                } else if (AnswerStatusChecks.isSubmitted(userRaceStatus) || AnswerStatusChecks.isFinished(userRaceStatus)) {
                    initFunctionViews();
                    getActivity().finish();
                } else {
                    if (!mockMode) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                // The retry listener repeats only the status request; the clock offset already
                // stored is kept.
                showLoading();
                showLoadError(false,
                        v -> requestUserRaceState()
                );
            }
        });
    }

    /**
     * 故障恢复
     */
    private void resumeUnusualRace() {
        long beginTime;
        // Normal races count from the race's fixed begin time; finish races count from the user's
        // own begin time in the recovery record, falling back to the race record when that value
        // is 0 or less.
        if (exercise.getExerciseType().isNormalResponse()) {
            //普通故障恢复
            exercise.setExerciseType(ExerciseType.RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE);
            beginTime = parseTimeMillis(exercise.getRace().getBeginTime());
        } else {
            //完美模式故障恢复
            exercise.setExerciseType(ExerciseType.RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE);
            beginTime = unusualState.getUserBeginTime();
            if (beginTime <= 0) {// 取出的问题开始时间是0
                beginTime = parseTimeMillis(exercise.getFinishRace().getUserBeginTime());
            }
        }

        //启动计时器，并恢复到原来的题目
        startCountdown(beginTime);
        //设置当前题号
        continuePosition = unusualState.getQuestionPosition() + 1;
        // Saved ids are reloaded directly; when none are stored a fresh set is fetched from the
        // server instead.
        List<Integer> questionIds = exercise.getLocalQuestionIds();
        if (questionIds != null) {
            loadQuestions(questionIds);
        } else {
            restartExercise();
        }

    }

    /**
     * 恢复练习开始计时的方法
     *
     * @param beginTime 开始做题时间
     */
    protected void startCountdown(long beginTime) {
        // Remaining time is the race length minus the time passed since beginTime, that is the
        // value from CommonConfig.getSessionId() minus beginTime; with a length of 600,000 and
        // 120,000 passed, the timer starts at 480,000.
        long startTime = exercise.getRaceLengthMill() - (CommonConfig.getSessionId() - beginTime);
        Log.i(logTag, "startTime = " + startTime);
        // Less than one second left counts as expired: the exercise is marked timed out and the
        // commit dialog is shown instead of starting the timer.
        if (startTime < 1000) {
            exercise.setTimeOut(true);
            //提示时间到
            exercise.showCommitDialogFragment(CommitDialogType.TIME_OUT_USER_COMMIT, getActivity(), 0, R.string.commit, 0, mockMode ? R.string.tip_mock_time_out : R.string.tip_time_out);
        } else {
            timerView.start(startTime);
        }
    }

    @Override
    protected void restartExercise() {
        ExerciseDataManager.clearExerciseCache(); // as the paper's and the brush's starts: no cached question keeps another practice's ticks
        executeRequest(exercise.buildExerciseAction(), new RequestCallback<ExerciseSerial>() {
            @Override
            public void onSuccess(ExerciseSerial response) {
                // An empty question set shows the error view with no retry listener.
                if (response == null || response.getQuestionIds().size() == 0) {
                    showLoadError(false, null);
                    return;
                }

                // With status 0 no race-start initialisation is requested; otherwise start types
                // ask the server to start the race, continue types resume, and the rest reload the
                // user's answers first.
                if (userRaceStatus == 0) {
                    //不需要进行初始化用户作答
                    resumeQuestions(response.getQuestionIds());
                } else {
                    //如果是开始链接
                    if (exercise.getExerciseType().isStartResponse()) {
                        requestRaceStart(response);
                    } else if (exercise.getExerciseType().isContinueResponse()) {
                        resumeQuestions(response.getQuestionIds());
                    } else {
                        loadData(response.getQuestionIds());
                    }
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showLoadError(false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                restartExercise();
                            }
                        }
                );
            }
        });
    }

    protected void requestRaceStart(final ExerciseSerial exerciseSerial) {
        executeRequest(new BooleanResultAction(exercise.getCourseId(), exercise.getRaceId()), new RequestCallback<RequestBooleanResult>() {
            @Override
            public void onSuccess(RequestBooleanResult response) {
                // Questions load and the clock restarts only when the server accepts the start; a
                // false result shows an error without retry.
                if (response.getResult()) {
                    //开始链接
                    resumeQuestions(exerciseSerial.getQuestionIds());
                    resetRaceStartTime();
                } else {
                    showLoadError(false, null);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showLoadError(false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                requestRaceStart(exerciseSerial);
                            }
                        }
                );
            }
        });
    }

    protected void resetRaceStartTime() {
        //将当前时间重新赋值给 userBeginTime 字段
        continueState.setUserBeginTime(CommonConfig.getSessionId());
        continueState.save();

        //并把校正了的时间重新设置到 unusualState开始时间
        unusualState.setUserBeginTime(CommonConfig.getSessionId());
        unusualState.save();

        long startTime;
        // Normal races still count down from the race's fixed begin time; other types count from
        // the value just stored.
        if (exercise.getExerciseType().isNormalResponse()) {
            startTime = parseTimeMillis(exercise.getRace().getBeginTime());
        } else {
            startTime = CommonConfig.getSessionId();
        }
        startCountdown(startTime);
    }

    /**
     * 开始答题
     */
    protected void resumeQuestions(final List<Integer> curQuestionIds) {
        // Starts from the saved position, or 0 when there is no progress record, as for types that
        // never create one.
        int position = continueState != null ? continueState.getQuestionPosition() : 0;
        fetchRemoteQuestions(curQuestionIds, position);
    }

    /**
     * 获取服务器上的答疑
     *
     * @param curQuestionIds 题目id
     * @param position       位置
     */
    private void fetchRemoteQuestions(final List<Integer> curQuestionIds, final int position) {
        // Reports the id list and position to the server, and questions load only after that
        // succeeds; the cast requires callers to pass an ArrayList.
        SubmitAnswersAction2 answerReport = new SubmitAnswersAction2(
                (ArrayList<Integer>) curQuestionIds, position);
        executeRequest(answerReport, new RequestCallback<None>() {
            @Override
            public void onSuccess(None response) {
                loadQuestions(curQuestionIds);
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                // A failure is logged and a retry view is shown.
                Log.e(logTag, "getRemoteQuestions fail = " + messageProvider.getMessage());
                showLoadError(false, v -> {
                    showLoading();
                    fetchRemoteQuestions(curQuestionIds, position);
                });
            }
        });
    }

    @Override
    protected void refreshQuestion() {
        //退出并花费的时间继续做
        long beginTime;
        // Same begin-time choice as resumeUnusualRace, but a finish race reads the progress record
        // rather than the recovery record.
        if (exercise.getExerciseType().isNormalResponse()) {
            //普通模式续做
            exercise.setExerciseType(ExerciseType.RACE_CONTINUE_QUIT_NORMAL_RESPONSE);
            beginTime = parseTimeMillis(exercise.getRace().getBeginTime());
        } else {
            exercise.setExerciseType(ExerciseType.RACE_CONTINUE_QUIT_FINISH_RESPONSE);
            beginTime = continueState.getUserBeginTime();
            if (beginTime <= 0) {// 取出的问题开始时间是0
                beginTime = parseTimeMillis(exercise.getFinishRace().getUserBeginTime());
            }
        }

        //启动计时器，并恢复到原来的题目
        startCountdown(beginTime);

        // A saved position of 0 means there is no earlier progress, so continueOrRestart(0) is
        // called directly instead of posting the choice event.
        if (continueState.getQuestionPosition() == 0) {
            //如果本身就是0，则没有上次做题记录
            continueOrRestart(0);
        } else {
            loadAd();
        }
    }

    /**
     * 设置续做或重做选择答疑
     */
    protected void loadAd() {
        // Posts the saved position under the "CONTINUE_OR_RESTART" key for whichever subscriber
        // offers the continue-or-restart choice.
        EventBus2.post("CONTINUE_OR_RESTART", continueState.getQuestionPosition());
    }

    @Override
    protected void loadData(final List<Integer> questionIds) {
        ExerciseDataManager.clearUserAnswers(); // the action stores the server's answers, marked right or wrong, in their place
        executeRequest(exercise.getUserAnswersAction(), new RequestCallback<BaseEntry<List<UserAnswer>>>() {
            @Override
            public void onSuccess(BaseEntry<List<UserAnswer>> response) {
                // A missing body is treated like a failed request and offers a retry.
                if (response == null || response.getData() == null) {
                    showRetryDialog(questionIds);
                } else {
                    // The server's answers are only used through the store here; the ids then pass
                    // to resumeQuestions, which opens the saved position.
                    resumeQuestions(questionIds);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showRetryDialog(questionIds);
            }
        });
    }

    /**
     * Each retry reruns loadData with the same ids, which clears the stored answers again before
     * fetching.
     */
    private void showRetryDialog(final List<Integer> questionIds) {
        showLoadError(false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData(questionIds);
                    }
                }
        );
    }

    @Override
    protected void commitUserAnswer(CommitDialogType commitDialogType) {
        // Clears the sticky commit event so it is not delivered again to a later subscriber.
        EventBus2.clearStickyEvents(new String[]{"COMMIT_USER_ANSWER"});
        // isLoaded becomes true once every page has been accepted, so a later commit skips the
        // upload and only ends the race.
        if (isLoaded) {
            endRace(commitDialogType);
        } else {
            commitPageIndex = 0;
            // A missing answer map is replaced by an empty one before upload starts.
            HashMap<Integer, ArrayList<RequestAnswer>> requestAnswerMap = exercise.getRequestAnswerMap();
            if (requestAnswerMap == null) {
                requestAnswerMap = new HashMap<>();
            }
            commitAnswersPage(commitDialogType, requestAnswerMap);
            loadMoreProgress.show();
        }
    }

    /**
     * Uploads the answer page at commitPageIndex and recurses only after the server accepts it, so
     * keys must run 0 to size-1; a map of 3 pages sends 0, 1 and 2, then finishes.
     */
    private void commitAnswersPage(final CommitDialogType commitDialogType, final HashMap<Integer, ArrayList<RequestAnswer>> requestAnswerMap) {
        final ArrayList<RequestAnswer> requestAnswers = requestAnswerMap.get(commitPageIndex);
        RequestRaceAnswer answer = new RequestRaceAnswer(exercise.getRaceId(), requestAnswers, SessionInfo.userId);
        AppClient.INSTANCE.getApi().observeSaveRaceAnswer(exercise.getCourseId(), answer)
                //把异步请求结果通知调用方法
                .observeOn(AndroidSchedulers.mainThread())
                //指定下标执行线程
                .subscribeOn(Schedulers.io())
                .subscribe(responseEntry -> {
                    // Error entries are thrown here so they reach the throwable handler and report
                    // a commit failure.
                    responseEntry.throwRuntimeExceptionIfError();
                    RequestBooleanResult requestBooleanResult = responseEntry.getData();
                    showContent();
                    if (requestBooleanResult != null && requestBooleanResult.getResult()) {
                        commitPageIndex++;
                        if (commitPageIndex < requestAnswerMap.size()) {
                            commitAnswersPage(commitDialogType, requestAnswerMap);
                        } else {
                            // After the last page, the progress record is marked committed and the
                            // recovery state and cached questions are cleared, so no later launch
                            // resumes this race.
                            if (continueState != null) {
                                continueState.setCommit(true);
                                continueState.save();
                            }
                            ExerciseDataManager.clearRaceUnusualState();
                            ExerciseDataManager.clearCachedQuestions();
                            isLoaded = true;
                            // An automatic time-out commit only uploads; ending the race waits for
                            // a later commit call, which then takes the isLoaded branch.
                            if (commitDialogType != CommitDialogType.TIME_OUT_AUTO_COMMIT) {
                                endRace(commitDialogType);
                            }
                        }
                    } else {
                        onCommitFailed(commitDialogType, "commitUserAnswer remote return false commitPage = " + commitPageIndex);
                    }
                }, throwable -> onCommitFailed(commitDialogType, "commitUserAnswer error " + throwable.getMessage()));
    }

    /**
     * 结束本次竞赛
     */
    private void endRace(final CommitDialogType commitDialogType) {
        executeRequest(new BooleanCheckAction(exercise.getCourseId(), exercise.getRaceId()), new RequestCallback<RequestBooleanResult>() {
            @Override
            public void onSuccess(RequestBooleanResult response) {
                //判断返回重，然后显示本地结果
                if (response == null || !response.getResult()) {
                    onCommitFailed(commitDialogType, "endRace remote return false");
                } else {
                    showResult();
                }
                // The race result is posted sticky on every success callback, with the joined flag
                // true only for a true result.
                EventBus2.postSticky("USER_JOIN_RACE", new RaceParam(exercise.getCourseId(), exercise.getRaceId(), response != null && response.getResult()));
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                String msg = messageProvider.getMessage();
                // A failure whose message contains the already-ended text is treated as success
                // and shows the result.
                if (!TextUtils.isEmpty(msg) && msg.contains("用户已经结束竞赛")) {
                    showResult();
                } else {
                    onCommitFailed(commitDialogType, "endRace error " + msg);
                }
            }
        });
    }

    /**
     * 提交失败
     */
    private void onCommitFailed(CommitDialogType commitType, String msg) {
        loadMoreProgress.dismiss();
        // The toast is skipped for the automatic time-out commit, so that background upload fails
        // quietly.
        if (commitType != CommitDialogType.TIME_OUT_AUTO_COMMIT) {
            showToast(getResources().getString(R.string.tip_commit_fail));
        }
    }


    @Override
    protected void showResult() {
        loadMoreProgress.dismiss();
        // Normal races show the normal or mock success text; every other type shows the
        // finish-race text.
        if (exercise.getExerciseType().isNormalResponse()) {
            showToast(AppContextHolder.getString(mockMode ? R.string.tip_mock_normal_commit_success : R.string.tip_normal_commit_success));
        } else {
            showToast(getResources().getString(R.string.tip_finish_commit_success));
        }
        initFunctionViews();
        getActivity().finish();
    }

    @Override
    protected void doBack() {
        // A race that has started is committed rather than closed; the recovery state is cleared
        // on every back press either way.
        if (exercise != null && exercise.getExerciseType().isRaceResponse() && exercise.isStartResponse()) {
            commitIfAnswered();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        ExerciseDataManager.clearRaceUnusualState();
    }

    @Override
    protected void showAnswerCard() {
        DialogHelper.DialogBuilder<DialogFragment> dialogBuilder = new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                // The answer card gets the exercise type, data polity, total question count and
                // the page currently shown.
                return AnswerCardDialogFragment.newInstance
                        (exercise.getExerciseType(),
                                exercise.getDataPolity(), originalQuestionIds.size(), viewPager.getCurrentItem
                                        ());
            }
        };
        DialogHelper.show(getActivity().getSupportFragmentManager() , dialogBuilder, "answercard_dialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerView != null) {
            timerView.pause();
        }
        // Explain-type exercises drop their cached questions when the screen is destroyed.
        if (exercise != null && exercise.getExerciseType().isExplain()) {
            ExerciseDataManager.clearCachedQuestions();
        }
    }

    @Override
    public void onTimeout(View v) {
        exercise.setTimeOut(true);
        if (exercise == null || getActivity() == null || questionIds == null) {
            return;
        }
        // The answers are uploaded automatically first, then the time-out dialog with the question
        // count lets the user finish the commit.
        commitUserAnswer(CommitDialogType.TIME_OUT_AUTO_COMMIT);
        exercise.showCommitDialogFragment(CommitDialogType.TIME_OUT_USER_COMMIT, getActivity(), questionIds.size(), R.string.commit, 0, mockMode ? R.string.tip_mock_time_out : R.string.tip_time_out);
    }
}
