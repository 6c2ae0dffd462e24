/*
 * Runs a timed exam-paper exercise inside a view pager, with one PaperQuestionFragment built per
 * question from the paper's question ids and score list. reloadArgs reads the paper and exercise
 * from the arguments, and initData checks the network and installs the pager adapter.
 * onExerciseLoaded then either requests fresh paper info through restartExercise (answering types)
 * or works from locally stored question ids (explain types). A saved RaceContinueState carries the
 * question position, countdown and paper info across sessions, and it is written back on stop and
 * after commits. Committing sends answers with PaperScoreAction: a non-empty id list switches the
 * fragment into subjective-grading explain mode, while an empty one finishes the paper and opens
 * the result screen.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.activeandroid.query.Select;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.CheckAnswersAction;
import com.up91.android.exercise.action.PaperInfoAction;
import com.up91.android.exercise.action.PaperScoreAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.paper.PaperInfo;
import com.up91.android.exercise.service.model.paper.QuestionScore;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.util.RefreshProcessUtils;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.CommitDialogType;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.exercise.RaceExercise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 试卷
 */
public class PaperExerciseFragment extends BaseRaceExerciseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * model
     */
    Paper paper;
    /**
     * Resolved in reloadArgs and used for the screen-size config, every question page and the
     * last-doing cache key.
     */
    int courseId;
    /**
     * Taken from the paper info in restartExercise and handed to each page; it stays null until
     * that request succeeds.
     */
    List<QuestionScore> questionScores;
    /**
     * Set from the server response or restored from the continue state; its score list is sent
     * with a commit and passed to the answer card.
     */
    private PaperInfo paperInfo;
    /**
     * True once the paper is in subjective grading; it makes doCommit show a grading confirmation
     * instead of the base commit, and it is sent with PaperScoreAction.
     */
    private boolean explainMode;
    /**
     * Annotated for restoration under PAPER_REANSWER; its value is forwarded to PaperInfoAction.
     */
    @Restore("PAPER_REANSWER")
    private boolean isReAnswer;

    /**
     * The arguments are only read later, in reloadArgs, which expects a serializable "PAPER" plus
     * whatever ExerciseNavigator.createExercise reads.
     */
    public static PaperExerciseFragment newInstance(Bundle args) {
        PaperExerciseFragment fragment = new PaperExerciseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @see com.up91.android.exercise.view.fragment.BaseRaceExerciseFragment#reloadArgs()
     */
    @Override
    protected boolean reloadArgs() {
        // Returns true only when an exercise could be built; a missing paper still returns true,
        // but then courseId stays 0.
        Bundle args = getArguments();
        exercise = ExerciseNavigator.createExercise(args);
        paper = (Paper) args.getSerializable("PAPER");
        if (paper != null) {
            initViews();
            // A course id of 0 on the paper falls back to the user's course: paper course 0 with
            // user course 12 gives 12, while paper course 5 gives 5.
            courseId = paper.getCourseId() == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : paper.getCourseId();
        }
        if (exercise != null) {
            return true;
        }
        return false;
    }

    private void initViews() {
        // Records a refresh-process entry keyed by this paper's id and bank id.
        RefreshProcessUtils.saveRefreshProcess(paper.getPaperId(), paper.getBankId(), 2);
    }

    /**
     * @see com.up91.android.exercise.view.fragment.BaseRaceExerciseFragment#initData()
     */
    @Override
    protected void initData() {
        showLoading();
        // Without a network, a load error with no retry listener is shown, and the adapter is
        // never installed.
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            showLoadError(true, null);
            return;
        }

        CommonConfig.setScreenSize(courseId, exercise.getRaceId());
        // 如果是作答状态，预先加载之前的用户信息
        if (exercise.getExerciseType().isResponse()) {
            // Answering types restore or create the continue state first, so that getItem and
            // loadQuestions can read continueState.
            loadExercise();
        }

        pagerAdapter = new ExercisePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs whenever the pager creates a page, including neighbours preloaded
                // off screen, so this holds the last page created, not necessarily the visible
                // one.
                continuePosition = position;
                QuestionParam param = new QuestionParam(courseId, position,
                        questionIds, originalQuestionIds,
                        exercise.getShowPolity(), null, continueState,
                        exercise.getExerciseType());
                // The serial id is the paper id as text, matching the serialId column queried in
                // loadPaperExplain and commitIfAnswered.
                param.setSerialId(String.valueOf(paper.getPaperId()));
                param.setQuestionScoreList(questionScores);
                return PaperQuestionFragment.newInstance(param);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Runs after the adapter is set, so a later loadQuestions has an adapter to fill.
        onExerciseLoaded();

    }

    @Override
    protected void loadExercise() {
        // Three cases are handled. With no saved state, a fresh one is created for normal-response
        // types. A saved explain-type state switches the exercise into PAPER_EXPLAIN, restores the
        // paper info and shows the remaining time. Otherwise, a RACE_NORMAL_RESPONSE exercise has
        // its countdown reset to the full completion time.
        continueState = ExerciseDataManager.getRaceContinueState();// 获取断点信息
        if (continueState == null) {
            if (exercise.getExerciseType().isNormalResponse()) {// 练习冲刺作答类型
                continueState = new RaceContinueState(exercise.getRace());
                continueState.setCountDownTime(exercise.getRace().getCompletionSeconds());
                continueState.setExerciseTitle(exercise.getRace().getTitle());
            }
        } else if (continueState.getExerciseType() != null && continueState.getExerciseType().isPaperExplain()) {// 已经提交的试卷
            ((RaceExercise) exercise).setExerciseType(ExerciseType.PAPER_EXPLAIN);
            ((RaceExercise) exercise).initShowPolicy(ExerciseType.PAPER_EXPLAIN);
            explainMode = true;
            paperInfo = continueState.getLastPaperInfo();
            // The stored countdown is in milliseconds, so it is divided by 1000 before formatting;
            // for example, 90000 is formatted as 90 seconds.
            timerView.setText(TimeUtil.timeFormat(continueState.getCountDownTime() / 1000L));
        } else if (exercise.getExerciseType() == ExerciseType.RACE_NORMAL_RESPONSE) {
            continueState.setCountDownTime(exercise.getRace().getCompletionSeconds());
        }
        // Every branch above can leave continueState null, e.g. with no saved state and a response
        // type other than normal response; save() is then skipped.
        if (continueState != null) {
            continueState.save();
        }
        // Caches the paper as the last one in progress under the user and course key; showResult
        // removes the same key.
        saveLastDoing(paper);
    }

    @Override
    protected void onExerciseLoaded() {
        if (exercise.getExerciseType().isResponse()) {// 作答状态，需要强刷网络
            // Answering types always fetch the paper info from the server again.
            restartExercise();
        } else {// 解析状态,直接加载本地数据
            List<Integer> questionIds = exercise.getLocalQuestionIds();
            // Null or empty local ids mean the paper info is incomplete, so the code falls back to
            // a server reload.
            if (questionIds != null && questionIds.size() > 0) {
                if (exercise.getExerciseType().isPaperExplain()) {
                    loadQuestions(questionIds);
                    if (continueState != null) {
                        // The saved position goes unchanged into both the toast text and the pager
                        // index.
                        int position = continueState.getQuestionPosition();
                        showToast(getResources().getString(R.string.continue_to_set_subject_score, position));
                        viewPager.setCurrentItem(position);
                    }
                } else {
                    // Other explain types first ask the server to check the answers, through
                    // loadData, before reloading.
                    loadData(questionIds);
                }
            } else {// 试卷信息不完整，需要重新加载
                restartExercise();
            }
        }
    }

    @Override
    protected void restartExercise() {
        // The exercise cache is cleared every time; only RACE_NORMAL_RESPONSE also drops saved
        // user answers, so other types keep their answers for continuing.
        ExerciseDataManager.clearExerciseCache();
        boolean isResponse = exercise.getExerciseType().isResponse();
        if (exercise.getExerciseType() == ExerciseType.RACE_NORMAL_RESPONSE) {
            ExerciseDataManager.clearUserAnswers();
        }
        // The resume position sent to the server is 0 when there is no continue state.
        int pos = continueState != null ? continueState.getQuestionPosition() : 0;
        executeRequest(new PaperInfoAction(exercise.getRaceId(), isResponse, pos, exercise.getExerciseType().isExplain(), isReAnswer), new RequestCallback<PaperInfo>() {
            @Override
            public void onSuccess(PaperInfo paperInfo) {
                // A null info or an empty id list takes the same path as a request failure: an
                // error view whose retry calls restartExercise again.
                if (paperInfo != null) {
                    PaperExerciseFragment.this.paperInfo = paperInfo;
                    questionScores = PaperExerciseFragment.this.paperInfo.getQuestionScoreList();
                    List<Integer> ids = paperInfo.getQuestionIds();
                    if (ids != null && ids.size() > 0) {
                        loadQuestions(ids);
                        // Only continuing types jump to the last answered position, and this
                        // happens after the questions are loaded.
                        if (exercise.getExerciseType().isContinueResponse()) {
                            refreshQuestion();
                        }
                        exercise.setQuestionIds(ids);
                        return;
                    }

                }
                showLoadError(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        restartExercise();
                    }
                });
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showLoadError(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        restartExercise();
                    }
                });
            }
        });

    }

    @Override
    protected void loadQuestions(List<Integer> ids) {
        super.loadQuestions(ids);
        if (exercise.getExerciseType().isResponse()) {
            // This reads continueState, which loadExercise set up earlier in initData.
            timerView.start(continueState.getCountDownTime());
        }
    }

    @Override
    protected void loadPaperExplain() {
        // Selects the current user's locally stored questions whose serialId equals this paper's
        // id.
        QueryCondition queryCondition = new QueryCondition("uid",
                AssistModule.INSTANCE.getUserState().getUserId())
                .add("serialId", paper.getPaperId());
        List<Question> allQuestions = new Select().from(Question.class)
                .where(queryCondition.getWhereClause(), queryCondition.getWhereArgs()).execute();
        List<Integer> subjects = new ArrayList<>();
        for (Question question : allQuestions) {
            if (question.isSubjectQuestion()) {
                subjects.add(question.getQuestionId());
            }
        }
        // Iterating the original ids keeps paper order: original [11,12,13] with subjective ids
        // {13,11} appends 11, then 13. questionIds is appended to, not cleared.
        for (int i = 0; i < originalQuestionIds.size(); i++) {
            if (subjects.contains(originalQuestionIds.get(i))) {
                questionIds.add(originalQuestionIds.get(i));
            }
        }
    }

    @Override
    protected void refreshQuestion() {
        // After a timeout, the pager is not moved.
        if (exercise.isTimeOut()) {
            return;
        } else {
            List<UserAnswer> answers = ExerciseDataManager.getUserAnswers();
            // java.util.ConcurrentModificationException 使用迭代器删除元素
            Iterator<UserAnswer> iterator = answers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getAnswerState() == AnswerState.NONE) {
                    iterator.remove();
                }
            }
            // The list now holds only answered entries; if any remain, the pager jumps to the
            // saved position, and a position of 0 is shown as 1.
            if (answers != null && answers.size() > 0) {
                int position = continueState.getQuestionPosition();
                if (position == 0) {
                    position = position + 1;
                }
                showToast(getResources().getString(R.string.continue_to_finish_paper_exercise, position));
                viewPager.setCurrentItem(position);
            }

        }

    }

    @Override
    protected void loadData(final List<Integer> ids) {
        // Null or empty ids send no request.
        if (ids == null || ids.size() <= 0) return;
        // The cast requires ids to be an ArrayList; any other List type throws ClassCastException.
        executeRequest(new CheckAnswersAction(exercise.getRaceId(), (ArrayList<Integer>) ids), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean val) {
                // A null or false reply offers a retry with the same ids, while true reloads the
                // paper through restartExercise.
                if (val == null || val == false) {
                    showRetryDialog(ids);
                } else {
                    restartExercise();
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showRetryDialog(ids);
            }
        });
    }

    private void showRetryDialog(final List<Integer> ids) {
        showLoadError(false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData(ids);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer resumes only for answering types that have a continue state and a created
        // timer view.
        if (continueState != null
                && exercise.getExerciseType().isResponse()
                && timerView != null) {
            timerView.start(continueState.getCountDownTime());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (continueState != null
                && exercise.getExerciseType().isResponse()
                && timerView != null) {
            // The timer reports seconds, while the state stores milliseconds, matching the
            // division in loadExercise: 125 seconds left is stored as 125000.
            continueState.setCountDownTime(timerView.getCountDownTime() * 1000);
            continueState.save();
            timerView.pause();
        }
    }

    @Override
    protected void commitUserAnswer(CommitDialogType type) {
        EventBus2.post("COMMIT_USER_ANSWER");
        loadMoreProgress.show();
        // Subjective scores stay null without paper info; the cast requires the score list to be
        // an ArrayList.
        ArrayList<QuestionScore> subjective = null;
        if (paperInfo != null) {
            subjective = (ArrayList<QuestionScore>) paperInfo.getQuestionScoreList();
        }
        executeRequest(new PaperScoreAction(exercise.getRaceId(), exercise.getPaperRequesAnswer(paper.getPaperId()), subjective, explainMode), new RequestCallback<ArrayList<Integer>>() {
            @Override
            public void onSuccess(ArrayList<Integer> val) {
                loadMoreProgress.dismiss();
                // A non-empty id list means these subjective questions need grading. The state is
                // saved as PAPER_EXPLAIN with the paper info, so loadExercise re-enters explain
                // mode next time, and the pager is narrowed to those ids.
                explainMode = true;
                //主观题批阅
                if (timerView != null) {
                    timerView.pause();
                }
                if (val != null && val.size() > 0) {
                    int current = -1;
                    if (continueState != null) {
                        continueState.setCountDownTime(timerView.getCountDownTime() * 1000);
                        continueState.setExerciseType(ExerciseType.PAPER_EXPLAIN);
                        continueState.setLastPaperInfo(paperInfo);
                        continueState.save();
                        // The saved position is one-based (see updateRaceContinueStatus), so
                        // position minus 1 is the page index. current stays -1 when the position
                        // is 1 or less.
                        if (continueState.getQuestionPosition() - 1 > 0) {
                            current = questionIds.get(continueState.getQuestionPosition() - 1);
                        }
                    }
                    questionIds.clear();
                    // Filters the original ids, in paper order, to those returned: original
                    // [11,12,13] with returned [13,11] gives [11,13].
                    for (int i = 0; i < originalQuestionIds.size(); i++) {
                        if (val.contains(originalQuestionIds.get(i))) {
                            questionIds.add(originalQuestionIds.get(i));
                        }
                    }
                    int index = questionIds.indexOf(current);
                    // Setting the same adapter again makes the pager rebuild its pages for the
                    // narrowed list.
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(index);
                    EventBus2.post("SUBJECTIVE_EXPLAIN_MODE");
                    initFunctionViews();
                } else {
                    // A null or empty reply means the paper is done: the state is marked
                    // committed, and cached answers and committed race states are cleared before
                    // the result is shown.
                    if (continueState != null) {
                        continueState.setCommit(true);
                        continueState.save();
                    }
                    //清空缓存数据
                    ExerciseDataManager.clearUserAnswers();
                    ExerciseDataManager.clearCommittedRaceStates();
                    isLoaded = true;
                    showResult();
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                loadMoreProgress.dismiss();
                showToast(messageProvider.getMessage());
            }
        });


    }

    private void initFunctionViews() {
        // Shown under the same tag that showAnswerCard uses.
        DialogHelper.show(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return CommonDialogFragment.newInstance(getString(R.string.tip),
                        getString(R.string.commit_subjective_tip),
                        getString(R.string.i_know),
                        null);
            }
        }, "answercard_dialog");
    }

    @Override
    protected void showResult() {
        showToast(getResources().getString(R.string.tip_finish_commit_success));
        String uid = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());// 用户id
        // Must match the key built in saveLastDoing; user 42 with course 7 gives
        // "PEPER_LAST_DOING_42_7".
        String key = "PEPER_LAST_DOING_" + uid + "_" + courseId;
        ObjectCache<String, Paper> lastDoing = new ObjectCache<>(
                AppContextHolder.getContext(), "PEPER_LAST_DOING_",
                Paper.class);
        lastDoing.remove(key);
        // Only the course id, paper id, title and completion seconds are carried to the result
        // screen.
        Paper pagerData = new Paper();
        pagerData.setCourseId(courseId);
        pagerData.setPaperId(paper.getPaperId());
        pagerData.setTitle(paper.getTitle());
        pagerData.setCompletionSeconds(paper.getCompletionSeconds());
        ExerciseNavigator.startFinishedPaperResult(getActivity(), pagerData);
        getActivity().finish();
    }

    @Override
    protected void doBack() {
        // There are three exits. An answering exercise that has started gets a quit confirmation,
        // and explain mode gets a dialog counting ungraded subjective answers. Anything else
        // finishes at once. The race unusual state is cleared in every case, even when only a
        // dialog is shown.
        if (exercise != null && exercise.getExerciseType().isRaceResponse() && exercise.isStartResponse()) { //在做题页面
            exercise.showCommitDialogFragment(CommitDialogType.QUIT, getActivity(), questionIds.size(), R.string.quit,
                    R.string.tip_paper_quit, R.string.tip_paper_quit_complete);
        } else if (exercise != null && exercise.getExerciseType().isPaperExplain()) {
            final List<UserAnswer> answeredList = commitIfAnswered();
            DialogHelper.show(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    String tip;
                    // The plain exit tip appears only when every question has a changed answer;
                    // otherwise the remainder is shown, for example 5 questions with 3 changed
                    // gives 2.
                    if (answeredList != null && answeredList.size() > 0 && answeredList.size() == questionIds.size()) {
                        tip = getString(R.string.exit_subject_grade);
                    } else {
                        tip = String.format(getString(R.string.sure_to_exit_subject_grade), questionIds.size() - answeredList.size());
                    }
                    CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(getString(R.string.tip_title),
                            tip,
                            getString(R.string.cancel),
                            getString(R.string.dialog_positive));
                    dialogFragment.setCallback(new CommonDialogFragment.ButtonCallback() {
                        @Override
                        public void onRightBtnCallBack() {
                            // The right button finishes the activity, and the left one only
                            // dismisses.
                            getActivity().finish();
                        }

                        @Override
                        public void onLeftBtnCallBack() {
                            //取消
                        }
                    });
                    return dialogFragment;
                }
            }, "commit_dialog");

        } else if (getActivity() != null) {
            getActivity().finish();
        }
        ExerciseDataManager.clearRaceUnusualState();
    }

    @Override
    protected void showAnswerCard() {
        DialogHelper.show(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                // The answer card gets the total from the original ids, not from the narrowed
                // list.
                return PaperAnswerCardDialogFragment.newInstance(exercise.getExerciseType(), exercise.getDataPolity(), originalQuestionIds.size(), viewPager.getCurrentItem(), paperInfo, explainMode);
            }
        }, "answercard_dialog");
    }

    /**
     * 保存最后进行的操作
     */
    private void saveLastDoing(Paper paper) {
        // Uses the same key format as showResult, so the cache holds one paper per user and
        // course, and each put overwrites it.
        String uid = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());// 用户id
        String key = "PEPER_LAST_DOING_" + uid + "_" + courseId;
        ObjectCache<String, Paper> lastDoing = new ObjectCache<>(
                AppContextHolder.getContext(), "PEPER_LAST_DOING_",
                Paper.class);
        lastDoing.put(key, paper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only pauses here; the countdown is saved in onStop.
        if (timerView != null) timerView.pause();
    }

    @Override
    public void onTimeout(View view) {
        exercise.setTimeOut(true);
        if (exercise == null || getActivity() == null || questionIds == null) return;
        // Offers the time-out commit dialog with the current question count.
        exercise.showCommitDialogFragment(CommitDialogType.TIME_OUT_USER_COMMIT, getActivity(), questionIds.size(), R.string.commit, 0, R.string.tip_paper_exercise_time_out);
    }

    @Override
    protected void doCommit() {
        if (explainMode) {
            // In explain mode, a grading confirmation replaces the base commit.
            final List<UserAnswer> answeredList = commitIfAnswered();
            DialogHelper.show(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    String tip;
                    if (questionIds != null
                            && answeredList != null
                            && (answeredList.isEmpty()
                            || answeredList.size() != questionIds.size())
                            ) {
                        // Counts the questions without a changed answer: 4 questions with 1
                        // changed gives 3. When all are changed, or questionIds is null, the plain
                        // commit tip is used.
                        tip = String.format(getString(R.string.sure_to_commit_subject_grade), questionIds.size() - (answeredList == null ? 0 : answeredList.size()));
                    } else {
                        tip = getString(R.string.commit_subject_grade);
                    }
                    return CommonDialogFragment.newInstance(getString(R.string.tip_title),
                            tip,
                            getString(R.string.cancel),
                            getString(R.string.dialog_positive));
                }
            }, "commit_dialog");
        } else {
            super.doCommit();
        }
    }

    /**
     * Each DIALOG_RIGHT_CLICK event leads to a commit through commitUserAnswer.
     */
    @ReceiveEvents(name = "DIALOG_RIGHT_CLICK")
    private void commitSubjectGrade() {
        commitUserAnswer(CommitDialogType.CLICK_COMMIT);
    }

    @ReceiveEvents(name = "UPDATE_SUBJECT_ANSWER_DATA")
    private void updateRaceContinueStatus(int dummy) {
        // Stores the one-based position (current page plus 1) and saves it whenever the stored
        // value differs from the current page index.
        if (continueState != null && continueState.getQuestionPosition() != viewPager.getCurrentItem()) {
            continueState.setQuestionPosition(viewPager.getCurrentItem() + 1);
            continueState.save();
        }
    }

    /**
     * Returns a list, never null, of user answers on this paper's subjective questions that were
     * changed; it is empty when nothing is stored locally.
     */
    private List<UserAnswer> commitIfAnswered() {
        QueryCondition queryCondition = new QueryCondition("uid",
                AssistModule.INSTANCE.getUserState().getUserId())
                .add("serialId", paper.getPaperId());
        List<Question> allQuestions = new Select().from(Question.class)
                .where(queryCondition.getWhereClause(), queryCondition.getWhereArgs()).execute();
        List<UserAnswer> answers = new ArrayList<>();
        if (allQuestions != null && allQuestions.size() > 0) {
            for (Question question : allQuestions) {
                // Unchanged answers are not counted, so they show up as ungraded in the exit and
                // commit tips.
                if (question.isSubjectQuestion() && question.getUserAnswer() != null && question.getUserAnswer().isAnswerChange()) {
                    answers.add(question.getUserAnswer());
                }
            }
        }
        return answers;
    }
}
