/*
 * Runs a question-brushing practice session for one catalog node. It reads the spread data from
 * its arguments, resends any pending answers, then fetches a batch of question ids and hands them
 * to a pager adapter. While the user answers, events update running correct and error counts and
 * the progress ring. Leaving shows a result dialog built from answers stored in the local
 * database, and wrong-question correction clears saved selections and later restores them. At the
 * end of a node it either advances to the next node from the spread data's queue or, for a
 * preview, offers a course purchase. serialId is set once the id batch loads and is read by every
 * later local query and by submission.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.nd.android.lesson.action.CourseInfoQuery;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.view.pay.PayDialogFragment;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MarketUtils;
import com.nd.hy.android.hermes.assist.view.fragment.CommenNotifyDialog;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.BrushQuestionIdsAction;
import com.up91.android.exercise.action.RefreshQuestionAction;
import com.up91.android.exercise.action.SubmitAnswersAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.QuestionSummary;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.brush.BrushQuestionData;
import com.up91.android.exercise.service.model.brush.BrushQuestionIds;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.service.model.request.BrushAnswer;
import com.up91.android.exercise.util.ElapsedTimer;
import com.up91.android.exercise.util.RefreshProcessUtils;
import com.up91.android.exercise.view.adapter.QuestionPagerAdapter;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.ComQuestionExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题库刷题练习
 */
public class BrushQuestionExerciseFragment extends BaseExerciseFragment implements BrushResultFragmentDialog.BrushResultListener {

	/**
	 * Log tag for the answer-count diagnostics written by showResultDialog.
	 */
	private static final String TAG = "BrushQuestionExerciseFragment";

	/**
	 * Study-time timer. It is started once questions are ready, paused in onStop, resumed in
	 * onResume, and passed to the result dialog as its state listener.
	 */
	private ElapsedTimer studyTimer;
	private String catalogTitle;
	private int catalogId;
	/**
	 * Identifies the current batch returned by BrushQuestionIdsAction. It is the key for local
	 * UserAnswer and Question queries and for answer submission, and it is cleared when switching
	 * nodes.
	 */
	private String serialId;

	/**
	 * Pending answers taken from the exercise, grouped by an integer key. Only the list under key
	 * 0 decides whether they are resent.
	 */
	private HashMap<Integer, ArrayList<BrushAnswer>> brushAnswerMap;
	
	/**
	 * Holds the figures shown by the result dialog. showExerciseReady sets the baseline counts,
	 * showResultDialog adds deltas and the current position comes from updateCurrentPosition.
	 */
	private BrushQuestionData brushQuestionData = new BrushQuestionData();
	
    /**
     * Restored under the same key that newInstance uses for the argument bundle.
     */
    @Restore("ANSWER_SPREAD_DATA")
    private AnswerSpreadData answerSpreadData;
	
	// 错题订正时暂存的子题选项
    private Map<Integer, Map<Integer, List<Boolean>>> subQuestionOptionSelects = new HashMap<Integer, Map<Integer, List<Boolean>>>();
	
	/**
	 * Passes the spread data through the argument bundle so that isArgumentsValid can read it back
	 * when the fragment is created.
	 */
	public static BrushQuestionExerciseFragment newInstance(AnswerSpreadData answerSpreadData) {
		BrushQuestionExerciseFragment fragment = new BrushQuestionExerciseFragment();
        Bundle args = new Bundle();
        args.putSerializable("ANSWER_SPREAD_DATA", answerSpreadData);
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Created before the base creation runs, so the timer already exists when later lifecycle
		// callbacks start or stop it.
		studyTimer = new ElapsedTimer(0L);
		super.onBaseCreate(savedInstanceState);
		CommonConfig.setScreenSize(AssistModule.INSTANCE.getUserState().getCourseId(), catalogId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only a timer that has already run. The first onResume, which comes before
		// showExerciseReady, therefore leaves it idle.
		if (studyTimer != null && studyTimer.getElapsedMillis() > 0L) {
			studyTimer.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (studyTimer != null) {
			studyTimer.stop();
		}
	}

	@Override
	protected boolean isArgumentsValid() {
		Bundle bundle = getArguments();
		if(null == bundle) {
			return false;
		}
		
		answerSpreadData = (AnswerSpreadData) bundle.getSerializable("ANSWER_SPREAD_DATA");
		catalogTitle = answerSpreadData.getTitle();
		catalogId = answerSpreadData.getCatalogId();

        this.exercise = new ComQuestionExercise();
        
        if(null != answerSpreadData) {
        	loadCatalogQuestions();
        }
		return true;
	}
	
	/**
	 * Writes progress 0 for the current catalog and bank. It is also called after
	 * loadNextNodeLevel switches nodes, so each node starts from zero.
	 */
	private void loadCatalogQuestions() {
        // 刷题进度重置为0
        RefreshProcessUtils.saveRefreshProcess(catalogId, answerSpreadData.getBankId(), 0);
	}

	@Override
	protected void requestExerciseData() {
		new SafeAsyncTask2<Boolean>() {

            @Override
            public Boolean call() throws Exception {
            	// 检查是否存在作答记录，如果有则刷新订正数据，如果没有则直接加载刷题接口
            	brushAnswerMap = exercise.getBrushAnswerMap();
            	// A null map, an empty map, or a missing or empty list under key 0 all count as
            	// having nothing to resend.
            	if(null != brushAnswerMap && brushAnswerMap.size() > 0) {
            		ArrayList<BrushAnswer> brushAnswers = brushAnswerMap.get(0);
            		if(null != brushAnswers && brushAnswers.size() > 0) {
            			return true;
            		}
            	}
				return false;
            }

            @Override
            protected void onSuccess(Boolean answered) throws Exception {
                super.onSuccess(answered);
                
        		if(answered) {
        			refreshBrushQuestions(brushAnswerMap);
        		} else {
        			loadBrushQuestionIds();
        		}
            }
        }.execute();
	}
	
	/**
	 * 刷新已作答习题
	 */
	private void refreshBrushQuestions(HashMap<Integer, ArrayList<BrushAnswer>> brushAnswers) {
		// Success and failure are handled the same way: local answers are cleared and a fresh
		// batch is loaded. A failed resend therefore does not block the session.
		executeRequest(new RefreshQuestionAction(brushAnswers, catalogId, 1, answerSpreadData.getBankId()),
                new RequestCallback<RefreshQuestion>() {

                    @Override
                    public void onSuccess(RefreshQuestion response) {
                    	ExerciseDataManager.clearUserAnswers();
                    	// 加载刷题题目Id
                        loadBrushQuestionIds();
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                    	ExerciseDataManager.clearUserAnswers();
                    	// 加载刷题题目Id
                        loadBrushQuestionIds();
                    }
                });
	}
	
	private void loadBrushQuestionIds() {
        // Notes, cached exercise data and user answers are wiped before the request, so rows from
        // an earlier batch cannot mix with the new one.
        ExerciseDataManager.deleteNotes();
        ExerciseDataManager.clearExerciseCache();
        ExerciseDataManager.clearUserAnswers();
		executeRequest(new BrushQuestionIdsAction(catalogId, serialId, answerSpreadData.getBankId(), answerSpreadData.getAnswerModle()),
                new RequestCallback<BrushQuestionIds>() {

                    @Override
                    public void onSuccess(BrushQuestionIds response) {
                        // A null response or an empty id list is treated as a load failure.
                        if (response != null && response.getQuestionIds() != null && response.getQuestionIds().size() > 0) {
                            questionIds.clear();
                            questionIds.addAll(response.getQuestionIds());
                            // The new serialId replaces the old one. Every later local query and
                            // the final submission are scoped to it.
                            serialId = response.getSerialId();
                            totalCount = questionIds.size();

                            // 续作时通过出题量重新设置记录的answerCount
                            if(!(1 == answerSpreadData.getAnswerModle()) && (2 == answerSpreadData.getAnswerModle())){
                            	answerSpreadData.setAnswerCount(totalCount);
                            }

                            showExerciseReady();
                        } else {
                            showLoadFailed();
                        }
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        showToast(error.getMessage());
                        showLoadFailed();
                    }
                });
	}
	
	@ReceiveEvents(name = "SAVE_BRUSH_QUESTION_ANSWER")
    private void commitUserAnswer() {
        EventBus2.clearStickyEvents(new String[]{"SAVE_BRUSH_QUESTION_ANSWER"});
        HashMap<Integer, ArrayList<BrushAnswer>> brushAnswers = exercise.getBrushAnswerMap();
        // 提交作答信息
        loadingView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);
        submitBrushAnswerMap(brushAnswers); 
    }
	
	@ReceiveEvents(name = "UPDATE_MENU_DATA")
    private void updateMenuData(final Question question) {
		updateCurrentPosition();
        // 设置作答正确率
		if(1 == answerSpreadData.getAnswerModle()) {
			QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and(
                    "serialId", serialId).and("isAnswerChange", true);
            List<UserAnswer> userAnswers = new Select().from(UserAnswer.class).where(queryCondition.getWhere(), queryCondition.getArgs()).execute();
            List<Integer> mErrorQuestionIds = new ArrayList<>();
            for(UserAnswer userAnswer : userAnswers) {
            	if(userAnswer.getAnswerState() != AnswerState.RIGHT) {
            		mErrorQuestionIds.add(userAnswer.getQuestionId());
            	}
            }
            correctCount = answerSpreadData.getAnswerRightCount() + userAnswers.size() - mErrorQuestionIds.size();
            errorCount = answerSpreadData.getAnswerCount() + userAnswers.size() - correctCount;
		} else if (2 == answerSpreadData.getAnswerModle()){
	        UserAnswer uerAnswer = question.getUserAnswer();
		     if(!question.isSubjectQuestion()) {
		            if(question.isAnswerChange()) {
		                if(AnswerState.RIGHT == question.getUserAnswer().getAnswerState()) {
		                	correctCount++;
		                	errorCount--;
		                } else if(AnswerState.WRONG == question.getUserAnswer().getAnswerState()) {
		                	correctCount--;
		                	errorCount++;
		                }
		            }
		        } else {
		            // For subjective questions, isHasRight holds the earlier rightness. A count
		            // moves only when the current state differs from it.
		            if(question.isHasRight() && uerAnswer.getAnswerState() != AnswerState.RIGHT) {
		            	correctCount--;
		            	errorCount++;
		            } else if(!question.isHasRight() && uerAnswer.getAnswerState() == AnswerState.RIGHT) {
		            	correctCount++;
		            	errorCount--;
		            }
		        }
		    } 
        refreshProgress();
    }
	
	private void refreshProgress() {
		// 刷新正确率和正确题数
        int correctRate = correctCount * 100 / answerSpreadData.getTotalCount();
        correctRateView.setProgress(correctRate);
        
        SpannableString rateText = new SpannableString(correctRate + "%");
        // The digits get the large style and the trailing percent sign gets the small style.
        // Example: "23%" spans 0 to 2 for the digits and 2 to 3 for the sign.
        rateText.setSpan(new TextAppearanceSpan(AppContextHolder.getContext(), R.style.LargeSize), 0, rateText.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rateText.setSpan(new TextAppearanceSpan(AppContextHolder.getContext(), R.style.SmallSize), rateText.length() - 1,
                rateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMenuTotalCorrectRate.setText(rateText, TextView.BufferType.SPANNABLE);
        tvMenuCorrectAnswer.setText(String.valueOf(correctCount));
        tvMenuErrorAnswer.setText(String.valueOf(errorCount));
	}
	
	private void submitBrushAnswerMap(HashMap<Integer, ArrayList<BrushAnswer>> brushAnswers) {
		// The activity finishes whether the submission succeeds or fails. Local answers are
		// cleared only on success.
		executeRequest(new SubmitAnswersAction(serialId, brushAnswers),
                new RequestCallback<None>() {

                    @Override
                    public void onSuccess(None response) {
                    	ExerciseDataManager.clearUserAnswers();
                    	getActivity().finish(); //提交成功直接关闭界面
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        showToast(error.getMessage());
                        getActivity().finish(); // 提交失败也把界面关闭
                    }
                });
	}
	
	@Override
	protected void showExerciseReady() {
		super.showExerciseReady();
		
		// 设置题数信息
		brushQuestionData.setTotalCount(answerSpreadData.getTotalCount());
		brushQuestionData.setHasAnswerQuestionCount(answerSpreadData.getAnswerCount());
        brushQuestionData.setCatalogTitle(catalogTitle);
		brushQuestionData.setHasAnswerQuestionRightCount(answerSpreadData.getAnswerRightCount());
		
		//重新更新刷题的正确率和正确题数
		correctCount = answerSpreadData.getAnswerRightCount();
		errorCount = answerSpreadData.getAnswerCount() - answerSpreadData.getAnswerRightCount();
        refreshProgress();

        // The timer is started here, and onResume resumes it only after this first start.
        studyTimer.start();
    }
	
	@Override
	protected void prepareExerciseView() {
		// Returns early when the fragment is not attached, because the body needs the activity and
		// the child fragment manager.
		if(!isAdded()) {
            return;
        }
        // The adapter is built once, with subjective explanations on only in mode 2. Later calls
        // reuse it and only refresh the ids, title, count, source and next-node flag.
        if (exercisePagerAdapter == null) {
            exercisePagerAdapter = new QuestionPagerAdapter(getActivity(), getChildFragmentManager(), new BrushQuestionFragment(),
                    questionIds, exercise.getShowPolity());
            if (2 == answerSpreadData.getAnswerModle()) { //只有续作显示答案解析
            	exercisePagerAdapter.setSubjectiveExplain(true);
            } else {
            	exercisePagerAdapter.setSubjectiveExplain(false);
            }
        }
        exercisePagerAdapter.setQuestionIds(questionIds);
        exercisePagerAdapter.setNodeTitle(answerSpreadData.getNextKnowledgeTitle());
        exercisePagerAdapter.setTotalCount(totalCount);
        exercisePagerAdapter.setSource(serialId);
        // isLastKnowledge is passed to setHasNextNode unchanged.
        exercisePagerAdapter.setHasNextNode(answerSpreadData.isLastKnowledge());
        // Any exception from attaching the adapter is printed and otherwise ignored.
        try {
            exercisePager.setAdapter(exercisePagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the last node, the next-node entry is hidden and a finished message is shown. When
        // MarketUtils allows it, a rating entry opens the app-store detail page, or a dialog if no
        // store is installed.
        if(answerSpreadData.isLastKnowledge()) {
        	tvMenuNextKnowledge.setVisibility(View.GONE);
        	tvMenuTitleTip.setText(getString(R.string.has_finish_all_knowledge_node));
        	if(MarketUtils.needShow()) {
        		llEvaluationApp.setVisibility(View.VISIBLE);
        		llEvaluationApp.setOnClickListener((view) -> {
                    MobclickAgent.onEvent(getActivity(), "ENTRY_END_LAST_REFRESH");
                    //检测是否安装应用商店
                    boolean isInstallApp = MarketUtils.hasInstallAppStore(AppContextHolder.getContext());
                    if (isInstallApp) {
                        MarketUtils.launchAppDetail(getActivity());
                    } else {
                        MarketUtils.showUnableJumpDialog(getChildFragmentManager());
                    }
                });
        	}
        	
        } else {
        	// When more nodes remain, the rating entry is hidden and the next node's title is
        	// formatted into the menu label.
        	tvMenuNextKnowledge.setVisibility(View.VISIBLE);
        	llEvaluationApp.setVisibility(View.GONE);
        	tvMenuNextKnowledge.setText(String.format(AppContextHolder.getString(R.string.next_knowledge_title), answerSpreadData.getNextKnowledgeTitle()));
        }
		
	}
	
	@Override
    protected void doBack() {
        if (questionIds != null && questionIds.size() > 0) {
        	showResultDialog();
        } else {
        	getActivity().finish();
        }
    }
	
	private void showResultDialog() {
		// Reads this batch's changed answers. Every answer that is not RIGHT adds its question id
		// to the error list.
		QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and(
                "serialId", serialId).and("isAnswerChange", true);
        List<UserAnswer> userAnswers = new Select().from(UserAnswer.class).where(queryCondition.getWhere(), queryCondition.getArgs()).execute();
        List<Integer> mErrorQuestionIds = new ArrayList<>();
        int addHasAnswerQuestionRight = 0;
        int addHasAnswerQuestion = 0;
        
		if(userAnswers != null && userAnswers.size() > 0) {
            
            for(UserAnswer userAnswer : userAnswers) {
            	if(userAnswer.getAnswerState() != AnswerState.RIGHT) {
            		mErrorQuestionIds.add(userAnswer.getQuestionId());
            	}
            }
            
            // Mode 1 computes deltas against the baseline. Example: right 5, answered 10, 4
            // changed with 1 wrong, baseline right 5 and answered 10 gives +3 right and +4
            // answered.
            if(1 == answerSpreadData.getAnswerModle()) {
            	Log.i(TAG, "UNDONE:" + userAnswers.size()+ "_"+mErrorQuestionIds.size());
            	addHasAnswerQuestionRight = (answerSpreadData.getAnswerRightCount() + userAnswers.size() - mErrorQuestionIds.size()) 
            			- brushQuestionData.getHasAnswerQuestionRightCount();
            	addHasAnswerQuestion = (answerSpreadData.getAnswerCount() + userAnswers.size()) - brushQuestionData.getHasAnswerQuestionCount();
            	brushQuestionData.setAddHasAnswerQuestionRight(addHasAnswerQuestionRight);
            	brushQuestionData.setAddHasAnswerQuestion(addHasAnswerQuestion);
            } else if(2 == answerSpreadData.getAnswerModle()){
            	QueryCondition conditions = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and
            			("serialId", serialId);
            	List<Question> questions = new Select().from(Question.class).where(conditions.getWhere(), conditions.getArgs()).execute();
            	List<UserAnswer> mAllRightAnswers = new ArrayList<>();
            	List<UserAnswer> mAllErrorAnswers = new ArrayList<>();
            	if(questions != null && questions.size() > 0) {
                    for(Question question : questions) {
                        for(UserAnswer userAnswer : userAnswers) {
                            if (question.getQuestionId() == userAnswer.getQuestionId()) {
                                if(question.isSubjectQuestion()) {
                                    if(question.isHasRight() && userAnswer.getAnswerState() != AnswerState.RIGHT) {
                                    	mAllErrorAnswers.add(userAnswer);
                                        break;
                                    } else if(!question.isHasRight() && userAnswer.getAnswerState() == AnswerState.RIGHT) {
                                    	mAllRightAnswers.add(userAnswer);
                                    }
                                    break;
                                } else {
                                    if (question.isAnswerChange()) {
                                        if (question.isHasRight()) {
                                            mAllRightAnswers.add(userAnswer);
                                            break;
                                        } else {
                                        	mAllErrorAnswers.add(userAnswer);
                                        }
                                    }
                                }
                                break;
                            }
                        
                    }
                    }
            	}
            	addHasAnswerQuestionRight = (answerSpreadData.getAnswerRightCount() + mAllRightAnswers.size() - mAllErrorAnswers.size()) 
            			- brushQuestionData.getHasAnswerQuestionRightCount();
            	brushQuestionData.setAddHasAnswerQuestionRight(addHasAnswerQuestionRight);
                Log.i(TAG, "HASDONE:" + addHasAnswerQuestionRight);
            }

            // Reads the correct and error figures left by the previous call, because they are
            // reassigned just below. When their sum equals the loaded id count, a finish toast
            // appears.
            if(questionIds.size() == (brushQuestionData.getCorrectSubjectCount() + brushQuestionData.getmErrorQuestionIds().size())) {
                showToast(getString(R.string.finish_brush_question_exercise));
            }
            
            
            // Correct is the number of changed answers minus the non-right ones. Example: 4
            // changed with 1 wrong gives 3.
            brushQuestionData.setCorrectSubjectCount(userAnswers.size() - mErrorQuestionIds.size());
            brushQuestionData.setmErrorQuestionIds(mErrorQuestionIds);
            // The countdown value is in seconds and is multiplied by 1000 to give milliseconds.
            brushQuestionData.setCostTime(timerView.getCountDownTime() * 1000);
        }
		
        // The dialog appears even when there are no changed answers, in which case it shows the
        // existing figures. This fragment receives its continue and refresh callbacks.
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                new DialogHelper.DialogBuilder<DialogFragment>() {
                    @Override
                    public DialogFragment build() {
                        BrushResultFragmentDialog resultDialog = BrushResultFragmentDialog.newInstance(brushQuestionData);
                        resultDialog.setResultListener(BrushQuestionExerciseFragment.this);
                        resultDialog.setStateListener(studyTimer);
                        return resultDialog;
                    }

                }, "BrushResultFragmentDialog");
	}

	@Override
	public void onContinueBrush() {
		if(null != questionIds && questionIds.size() > 0) {
			exercisePager.setCurrentItem(brushQuestionData.getCurQuestionPosition());
		}
	}
	
	@Override
    public void onErrorQuestionsRefresh(final List<Integer> mErrorQuestionIds) {
        if(null == mErrorQuestionIds || mErrorQuestionIds.size() <= 0) {
            return;
        }
        loadMoreProgress.show();
        
        new SafeAsyncTask2<Void>() {

            @Override
            public Void call() throws Exception {
                QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                .and(
                        "serialId", serialId);
                List<Question> errorQuestions = new Select().from(Question.class).where(queryCondition.getWhere(), queryCondition.getArgs()).execute();
                List<Integer> complexIds = new ArrayList<>();
                if(errorQuestions != null && errorQuestions.size() > 0) {
                	// Cleared on each run, so showBrushQuestionResultDialog restores only
                	// selections saved by the latest refresh.
                	subQuestionOptionSelects.clear();
                    // The saves are grouped into one transaction, which is marked successful only
                    // after every matching question has been saved.
                    ActiveAndroid.beginTransaction();
                    for(Question question : errorQuestions) {
                        if(mErrorQuestionIds.contains(question.getQuestionId())) {
                            // Selections from non-subjective sub-questions are saved only when
                            // non-empty, keyed by question id and then sub-question index.
                            // Example: question 42 with sub 0 [true,false] and sub 1 empty stores
                            // {42:{0:[true,false]}}. Both sub-questions are then set to null.
                            if(!question.isSubjectQuestion()) {
                                List<SubQuestion> subQuestions = question.getSubQuestions();
                                if (subQuestions != null && subQuestions.size() > 0) {
                                    for (int i = 0; i < subQuestions.size(); i++) {
                                    	if(subQuestions.get(i).getOptionSelects() != null && subQuestions.get(i).getOptionSelects().size() > 0) {
                                    		List<Boolean> loadChecks = new ArrayList<>();
                                    		loadChecks.addAll(subQuestions.get(i).getOptionSelects());
                                    		Map<Integer, List<Boolean>> subSelectMap = subQuestionOptionSelects.get(question.getQuestionId());
                                    		if (subSelectMap == null) {
                                    			subSelectMap = new HashMap<>();
                                    		}
                                    		// One map per question id holds the selections of every
                                    		// sub-question that had any, keyed by sub-question index.
                                    		subSelectMap.put(i, loadChecks);
                                    		subQuestionOptionSelects.put(question.getQuestionId(), subSelectMap);
                                    	}
                                        subQuestions.get(i).setOptionSelects(null);
                                    }
                                   
                                }
                            } else {
                                // Subjective question ids are collected so the answer loop below
                                // leaves their answers untouched.
                                complexIds.add(question.getQuestionId());
                            }
                            question.setNewAnswerDone(false); // 清除作答状态
                            question.save();
                        }
                    }
                    
                    ActiveAndroid.setTransactionSuccessful();
                    ActiveAndroid.endTransaction();
                }
                
                List<UserAnswer> userAnswers = new Select().from(UserAnswer.class).where(queryCondition.getWhere(), queryCondition.getArgs()).execute();
                if(userAnswers != null && userAnswers.size() > 0) {
                    ActiveAndroid.beginTransaction();
                    for (UserAnswer userAnswer : userAnswers) {
                        // The filter excludes only subjective ids. Every other answer in the
                        // batch, including answers to questions outside the error list, has its
                        // checks cleared and its explanation hidden.
                        if(!complexIds.contains(userAnswer.getQuestionId())) {
                        	List<UserAnswer.SubUserAnswer> subUserAnswers = userAnswer.getSubUserAnswers();
                            for (UserAnswer.SubUserAnswer subUserAnswer : subUserAnswers) {
                                subUserAnswer.clearChecks();
                            }
                            userAnswer.setShowExplanation(false);
                            userAnswer.save();
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                    ActiveAndroid.endTransaction();
                }
                return null;
            }
            
            @Override
            protected void onSuccess(final Void t) throws Exception {
            	super.onSuccess(t);
            	
            	loadMoreProgress.dismiss();
            	
            	// 弹出完成后的对话框
            	DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                        new DialogHelper.DialogBuilder<DialogFragment>() {
                            @Override
                            public DialogFragment build() {
                                CleanErrorQuestionDialog questionDialog = CleanErrorQuestionDialog.newInstance((ArrayList<Integer>) mErrorQuestionIds, serialId);
                                return questionDialog;
                            }

                        }, "CleanErrorQuestionDialog");
            	
            }
        }.execute();
    }
	
	/**
     * 错题订正结果
     */
	@ReceiveEvents(name = "SHOW_BRUSH_QUESTION_RESULT_DIALOG")
    private void showBrushQuestionResultDialog(final QuestionSummary summary) {
		new SafeAsyncTask2<Void>() {

            @Override
            public Void call() throws Exception {
            	 QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).
            			 and(
                         "serialId", serialId);
                 List<UserAnswer> userAnswers = new Select().from(UserAnswer.class).where(queryCondition.getWhere(), queryCondition.getArgs()).execute();
                 if(userAnswers != null && userAnswers.size() > 0) {
                     ActiveAndroid.beginTransaction();
                     for(UserAnswer userAnswer : userAnswers) {
                    	 userAnswer.setShowExplanation(true); // 显示解析
                     	userAnswer.save();
                     }
                     ActiveAndroid.setTransactionSuccessful();
                     ActiveAndroid.endTransaction();
                 }
                
                 List<Question> questions = new Select().from(Question.class).where(queryCondition.getWhere(), queryCondition.getArgs()).execute();
                 if(questions != null && questions.size() > 0) {
                     ActiveAndroid.beginTransaction();
                     for(Question question : questions) {
                         if(summary != null && summary.getIds() != null && summary.getIds().contains(question.getQuestionId())) {
                             if (subQuestionOptionSelects != null && subQuestionOptionSelects.size() > 0 && subQuestionOptionSelects.get(question.getQuestionId()) != null) {
                                 List<SubQuestion> subQuestions = question.getSubQuestions();
                                 if (subQuestions != null && subQuestions.size() > 0) {
                                     for (int i = 0; i < subQuestions.size(); i++) {
                                    	 // A selection is written back only when the
                                    	 // sub-question's own selection is still null. One already
                                    	 // set again by the user is kept.
                                    	 if(subQuestionOptionSelects != null && subQuestionOptionSelects.size() > 0 && subQuestionOptionSelects.get(question.getQuestionId())
                                                 != null && subQuestionOptionSelects.get(question.getQuestionId()).get(i) != null) {
                                    		 if(subQuestions.get(i).getOptionSelects() == null) { // 如果未保存选择则保存答案
                                    			 subQuestions.get(i).setOptionSelects(subQuestionOptionSelects.get(question.getQuestionId()).get(i));
                                    		 } else {
                                    			 // Moves on to the next index, which is the same as
                                    			 // falling through.
                                    			 continue;
                                    		 }
                                    	 }
                                     }
                                 }
                             }
                             question.setNewAnswerDone(true);
                         }
                         question.save();
                     }
                     ActiveAndroid.setTransactionSuccessful();
                     ActiveAndroid.endTransaction();
                 }

                 return null;
            }
            
            @Override
            protected void onSuccess(final Void t) throws Exception {
            	super.onSuccess(t);   	
            	
            	setFavouriteBg();
                // The toast appears only for a positive position, with the position and count
                // formatted into the result text.
                if (summary != null && summary.getPosition() > 0) {
                    String text = String.format(getResources().getString(R.string.clean_error_question_result), summary.getPosition(),
                            summary.getCount());
                    showToast(text);
                }
                
                // Reattaching the adapter rebuilds the pages from the updated database rows, and
                // the pager returns to the position it had.
                exercisePager.setAdapter(exercisePagerAdapter);
                exercisePager.setCurrentItem(currentPosition);
            }
        }.execute();
		
		showResultDialog();
    }
	
	@Override
	protected void loadNextPage() {
		if(answerSpreadData.isPreview()) {
			 checkPreviewPayment();
		} else {
			loadNextNodeLevel();
		}
	}
	
	private void checkPreviewPayment() {
        // Fetches the course info and shows a lock dialog with the price. The sale price is
        // divided by 100 as a float, so 1990 gives "19.9" before subZeroAndDot formats it.
        // Confirming opens the pay dialog, and a failed fetch only shows a toast.
        executeRequest(new CourseInfoQuery(AssistModule.INSTANCE.getUserState().getCourseId()), new RequestCallback<CourseInfo>() {
                    @Override
                    public void onSuccess(final CourseInfo courseInfo) {
                        DialogHelper.showDialog(getChildFragmentManager(),
                                new DialogHelper.DialogBuilder<DialogFragment>() {

                                    @Override
                                    public DialogFragment build() {
                                        String title = getString(R.string.preview_question_finish);
                                        String content = getString(R.string.bank_open_price,
                                                CommonUtils.subZeroAndDot(String.valueOf(courseInfo.getPriceStrategy().getSalePrice() / 100f)), answerSpreadData.getOpenTimeUnit());
                                        final CommenNotifyDialog dialog = CommenNotifyDialog.newInstance(
                                                ThemeManager.getThemeResourceId(com.nd.android.lesson.R.attr.ic_dia_fee_bank_lock), "", title, content);
                                        dialog.setListener(new CommenNotifyDialog.ConfirmListener() {

                                            @Override
                                            public void onConfirm() {
                                                openCoursePayDialog(courseInfo);
                                                dialog.dismissAllowingStateLoss();
                                            }
                                        });

                                        return dialog;
                                    }

                                }, "");

                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        showToast(error.getMessage());
                    }
                });
    }
	
	private void openCoursePayDialog(CourseInfo courseInfo) {
        // Copies the course fields into the pay info. When a price strategy exists, a single
        // whole-course chapter priced at the sale price is added.
        CoursePayInfo coursePayInfo = new CoursePayInfo();
        PriceStrategy priceStrategy = courseInfo.getPriceStrategy();
        coursePayInfo.setPriceStrategy(priceStrategy);
        coursePayInfo.setType(courseInfo.getType());
        coursePayInfo.setBuyChapterIds(courseInfo.getBuyChapterIds());
        coursePayInfo.setCourseId(courseInfo.getCourseId());
        coursePayInfo.setCourseTitle(courseInfo.getTitle());
        coursePayInfo.setProductType(courseInfo.getProductType());
        coursePayInfo.setOpenBank(true);

        if (null != priceStrategy) {
        	coursePayInfo.setHasPackage(priceStrategy.isHasPackage());
            Chapter chapter = new Chapter();
            chapter.setIsAll(true);
            chapter.setTitle(getString(com.nd.android.lesson.R.string.all_course));
            chapter.setPrice(priceStrategy.getSalePrice());
            List<Chapter> chapters = new ArrayList<Chapter>();
            chapters.add(chapter);
            coursePayInfo.setChapters(chapters);
        }
        PayDialogFragment.showPayDialog(getActivity(), coursePayInfo);
    }
	
	@ReceiveEvents(name = "COURSE_OPEN_SUCCESS")
    private void afterOpenCourse() {
        EventBus2.clearStickyEvents(new String[]{"COURSE_OPEN_SUCCESS"});
        EventBus2.postEvent("COURSE_BRUSH_OPEN_SUCCESS");
        loadNextNodeLevel();
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {

            @Override
            public DialogFragment build() {
                String title = AppContextHolder.getString(com.nd.android.lesson.R.string.bank_open_success);
                String content = AppContextHolder.getString(com.nd.android.lesson.R.string.please_plan_study_time);
                CommenNotifyDialog dialog = CommenNotifyDialog.newInstance(ThemeManager.getThemeResourceId(com.nd.android.lesson.R.attr.ic_pay_success),
                        title, content, "");
                return dialog;
            }

        }, "");
    }
	
	private void loadNextNodeLevel() {
		// Moves the first queued node into answerSpreadData and removes it from the queue. When
		// the queue is null or empty, nothing happens.
		List<AnswerSpreadData> nodeLevelData = answerSpreadData.getNodeLevelData();
    	if(null != nodeLevelData && nodeLevelData.size() > 0) {
    		setCollectButtonsEnabled(false);	// 切换下一节点之前,暂时不允许设置收藏
    		// serialId is cleared so nothing is scoped to the previous node's batch until the new
    		// ids load.
    		serialId = ""; // 清空serialId
    		answerSpreadData.cloneData(nodeLevelData.get(0));
    	
    		nodeLevelData.remove(0);
	    	// Catalog id and title are re-read after cloneData, so later requests and the progress
	    	// reset use the new node.
	    	catalogId = answerSpreadData.getCatalogId();
	    	catalogTitle = answerSpreadData.getTitle();
	        nextKnowledgeTitle.setText(answerSpreadData.getTitle());
	        animateHeader(false);
	        
	        startLoading();
	        
	        // Announces the node change on the event bus after loading has started.
	        EventBus2.postEvent("refresh_question_change");
	        
	        // 重置下一节点的刷题进度
	        loadCatalogQuestions();
    	}
	}

	@Override
	protected void onNextKnowledgeClick() {
		// 刷题模式下为空实现
	}
	
	private void updateCurrentPosition() {
		// Stores a one-based position. Example: pager index 0 is stored as 1.
		brushQuestionData.setCurQuestionPosition(exercisePager.getCurrentItem() + 1);
	}

}
