/*
 * Drives a swipeable, question-per-page exercise screen whose subclasses supply arguments,
 * question loading, commit, answer card and back handling. After the arguments load, initViews
 * inflates a response or explain toolbar from the ViewStub, and loadQuestions later fills
 * questionIds, refreshes the pager and binds the toolbar buttons. Each page change re-reads the
 * current question from the local database through setFavouriteBg, which sets currentQuestion;
 * favourite, popup and collect requests all read that field. Event-bus handlers move the pager,
 * toggle the header or open a course, and a loaded advertisement is published through the static
 * currentAd field.
 */
package com.up91.android.exercise.view.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.AdvertisementAction;
import com.up91.android.exercise.action.CheckPaperAnswersAction;
import com.up91.android.exercise.action.SaveCollectAction;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.SaveCollectResult;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.view.adapter.CollectionLevelAdapter;
import com.up91.android.exercise.view.adapter.QuestionMoreAdapter;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.BaseExercise;
import com.up91.android.exercise.view.exercise.CommitDialogType;
import com.up91.android.exercise.view.widget.CustomViewPager;
import com.up91.android.exercise.view.widget.TimerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BaseRaceExerciseFragment extends TrackAssistFragment implements AdapterView.OnItemClickListener, TimerView.TimeoutListener {
	
	/**
	 * Static, so every instance shares it; loadAd clears it and the ad listener sets it before
	 * posting UPDATE_QUESTION_AD.
	 */
	public static Advertisement currentAd;
	/**
	 * 用于日志
	 */
	protected static final String logTag = "LLL-" + ExerciseFragment.class.getName();
	/**
	 * 头部布局
	 */
	protected LinearLayout headerLayout;
	/**
	 * 头部的stub
	 */
	protected ViewStub headerStub;
	/**
	 * 返回
	 */
	protected ImageButton backButton;
	/**
	 * 草稿
	 */
	protected ImageButton scratchButton;
	/**
	 * 答题卡
	 */
	protected ImageButton answerCardButton;
	/**
	 * 交卷
	 */
	protected ImageButton commitButton;
	/**
	 * 讨论
	 */
	protected ImageButton discussButton;
	/**
	 * 报错
	 */
	protected ImageButton wrongAlarmButton;
	/**
	 * 收藏
	 */
	protected ImageButton favouriteButton;
	/**
	 * 自定义ViewPager
	 */
	protected CustomViewPager viewPager;
	/**
	 * ViewPager的适配器
	 */
	protected ExercisePagerAdapter pagerAdapter;
	/**
	 * 考试计时
	 */
	protected TimerView timerView;
	/**
	 * 练习的具体实现
	 */
	public BaseExercise exercise;
	/**
	 * 保存试题ID序列
	 */
	public List<Integer> questionIds;
	/**
	 * Keeps the list passed to loadQuestions unchanged, while questionIds may be a filtered
	 * rebuild of it.
	 */
	public List<Integer> originalQuestionIds;
	/**
	 * 保存上次答题栈的位置
	 */
	public int continuePosition;
	/**
	 * 继续的答题状态
	 */
	public RaceContinueState continueState;

	protected boolean isLoaded;
	/**
	 * 读取的时候转圈
	 */
	protected ProgressBarCircularIndeterminate loadMoreProgress;
	
	/**
	 * A new PopupWindow is created on each opening; this field lets the next anchor tap or list
	 * click dismiss the one showing.
	 */
	private PopupWindow popupWindow;
	// 解析类
	private RelativeLayout explainFunctionLayout;
	// 答题类
	private LinearLayout responseFunctionLayout;
	// 进度条
	private ProgressBarCircularIndeterminate loadingProgress;
	// 失败图标
	private ImageView failImage;
	// 提示语
	private TextView loadingTip;
	// 收藏
	private ListView collectionList;
	/**
	 * The adapter and names are built once from a string array and reused across popup openings;
	 * the last name's index means cancel collection in onItemClick.
	 */
	private CollectionLevelAdapter collectionAdapter;
	private List<String> collectionNames;
	// 当前的试题
	private Question currentQuestion;
	/**
	 * Written on every page selection, but favourite logic reads the pager's current item rather
	 * than this value.
	 */
	private int currentPosition;
	// 更多
	private QuestionMoreAdapter moreAdapter;
	private ListView moreList;
	private List<String> moreItems;

	private ScratchDialogFragment scratchDialog;
	/**
	 * 广告请求参数
	 */
	private int adSlot = 6;
	/**
	 * These five values are passed unchanged as the AdvertisementAction request parameters.
	 */
	private int adPage = 0;
	private int adLimit = 10;
	private boolean adFlag = true;
	private int adCategory = 6;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_exercise;
	}

	/**
	 * reloadArgs must succeed first: initViews reads exercise.getExerciseType(), so the subclass
	 * has to set exercise there, and a false result finishes the activity before any view is
	 * touched. Notes are deleted before initData so data loading starts without stale notes.
	 */
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		if (!reloadArgs()) {
			Log.e(logTag, "reloadArgs method return false!");
			getActivity().finish();
			return;
		}
		initViews();
		ExerciseDataManager.deleteNotes();
		initData();
	}
	
	/**
	 * 读取参数
	 */
	protected abstract boolean reloadArgs();
	/**
	 * 数据初始化
	 */
	protected abstract void initData();
	
	/**
	 * 初始化view
	 */
	private void initViews() {
		headerLayout = (LinearLayout) getView().findViewById(R.id.ll_header);
		headerStub = (ViewStub) getView().findViewById(R.id.vs_header);
		viewPager = (CustomViewPager) getView().findViewById(R.id.vp_exercise);
		loadingView = getView().findViewById(R.id.exercise_loading);
		loadingText = (TextView) getView().findViewById(R.id.tv_loading_content);
		// The touch listener only records swipe direction and returns false, so the pager still
		// receives and handles the gesture.
		viewPager.setOnTouchListener(swipeListener);
		viewPager.setOnPageChangeListener(pageChangeListener);
		loadMoreProgress = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_load_more);
		loadingProgress = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loading);
		failImage = (ImageView) getView().findViewById(R.id.iv_fail);
		loadingTip = (TextView) getView().findViewById(R.id.tv_loading_tip);
		initFunctionViews();
	}
	
	/**
	 * 刷新试题
	 */
	protected abstract void refreshQuestion();
	
	/**
	 * 加载练习
	 */
	protected abstract void loadExercise();

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	protected void showResult() {
	}

	/**
	 * 初始化底部功能键
	 */
	private void initFunctionViews() {
		// Response mode inflates the layout with commit, timer and scratch controls; any other
		// mode inflates the explain layout. Only the branch taken sets its fields, so the other
		// mode's fields stay null.
		if (exercise.getExerciseType().isResponse()) {
			headerStub.setLayoutResource(R.layout.viewstub_race_response);
			headerStub.inflate();
			commitButton = (ImageButton) getView().findViewById(R.id.tv_commit_exercise);
			timerView = (TimerView) getView().findViewById(R.id.tv_timer);
			timerView.setTimeoutListener(this);
			responseFunctionLayout = (LinearLayout) getView().findViewById(R.id.ll_function);
			scratchButton = (ImageButton) findView(R.id.ib_scratch);
			scratchButton.setOnClickListener(clickListener);
		} else {
			headerStub.setLayoutResource(R.layout.viewstub_race_explain);
			headerStub.inflate();
			explainFunctionLayout = (RelativeLayout) getView().findViewById(R.id.rl_function);
		}
		// These lookups run after inflate because the buttons live inside the inflated toolbar;
		// only back (and scratch above) get listeners here, the rest are bound in bindButtons
		// after the questions load.
		discussButton = (ImageButton) getView().findViewById(R.id.ib_discuss);
		favouriteButton = (ImageButton) getView().findViewById(R.id.ib_favourite);
		wrongAlarmButton = (ImageButton) getView().findViewById(R.id.ib_wrong_alarm);
		backButton = (ImageButton) getView().findViewById(R.id.ib_back);
		backButton.setOnClickListener(clickListener);
		answerCardButton = (ImageButton) getView().findViewById(R.id.ib_answer_card);
	}

	/**
	 * 显示更多及集合popupwindow
	 */
	private void showPopup(View anchor, int layoutId) {
		// Acts as a toggle: tapping the anchor while the popup is showing closes it instead of
		// opening a second one.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		View contentView = View.inflate(getActivity(), layoutId, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 需要先调用setBackgroundDrawable,这样返回键和外部点击才会都dismiss
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.CollectPopRightAnim);
		// 获取popupwindow要显示的View在窗口中的位置
		int[] locations = new int[2];
		anchor.getLocationInWindow(locations);
		// 相对于这个位置修改popupwindow出现的位置
		int px70 = DisplayUtil.dip2px(getActivity(), 130.0F);
		int px60 = DisplayUtil.dip2px(getActivity(), 49.0F);
		// Places the popup 130dp left of and 49dp below the anchor's top-left corner in window
		// coordinates.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, locations[0] - px70,
				locations[1] + px60);
		popupWindow.update();
		// The two layouts need different list setups; any other layoutId just shows the inflated
		// view.
		if (R.layout.popupwindow_question_more == layoutId) {
			moreList = (ListView) contentView.findViewById(R.id.lv_question_more);
			moreList.setOnItemClickListener(this);
			if (moreItems == null) {
				moreItems = Arrays.asList(getResources().getStringArray(R.array.question_more));
			}
			if (moreAdapter == null) {
				moreAdapter = new QuestionMoreAdapter(getActivity(), moreItems);
			}
			moreList.setAdapter(moreAdapter);
			// Replaces the listener set two lines above, so taps on the "more" list are handled
			// here, not by this fragment's onItemClick.
			moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// Index 0 opens the font-size dialog and index 1 the error report for the
					// question at the pager's current item; an unregistered user gets the
					// logon/register dialog instead.
					if (position == 0) {
						new ToggleFontSizeDialogFragment().show(getChildFragmentManager(), null);
					} else if (1 == position) { // 报错
						if (AssistModule.INSTANCE.isNoneRegisterState()) {
							CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
						} else {
							ReportErrorFragment
									.newInstance(
											exercise.getCourseId(),
											questionIds.get(viewPager.getCurrentItem()))
									.show(getChildFragmentManager(), null);
						}
					}
				}
			});
		} else if (R.layout.popupwindow_favourite_category == layoutId) { // 收藏分类
			collectionList = (ListView) contentView.findViewById(R.id.lv_collection);
			collectionList.setOnItemClickListener(this);
			if (collectionNames == null) {
				collectionNames = Arrays.asList(getResources().getStringArray(R.array.question_collect));
			}
			if (collectionAdapter == null) {
				collectionAdapter = new CollectionLevelAdapter(getActivity(), collectionNames);
			}
			// The stored collectResult is used as the highlighted list index, so a value of 2
			// highlights the third name.
			if (currentQuestion != null) {
				collectionAdapter.setSelectedItem(currentQuestion.getCollectResult());
			}
			collectionList.setAdapter(collectionAdapter);
		}
	}

	/**
	 * 继续和重做栏目
	 */
	@ReceiveEvents(name = "CONTINUE_OR_RESTART")
	protected void continueOrRestart(int position) {
		// Restarts and stores a 1-based position; loadQuestions converts it back. For example
		// position 4 gives continuePosition 5, which later shows page index 4.
		restartExercise();
		continuePosition = position + 1;
	}
	
	/**
	 * 重做
	 */
	protected abstract void restartExercise();
	
	/**
	 * 返回键按钮
	 */
	@ReceiveEvents(name = "KEYCODE_BACK")
	protected abstract void doBack();

	/**
	 * 加载试题
	 */
	protected abstract void loadData(List<Integer> questionIdList);
	

	/**
	 * 练习加载完成
	 */
	protected abstract void onExerciseLoaded();
	
	/**
	 * 加载试题
	 */
	protected void loadQuestions(List<Integer> questionIdList) {
		// Rebuilds questionIds in three ways: wrong-answer explain keeps the ids
		// exercise.buildWrongExplainExercise returns from the input and the stored right answers,
		// paper explain defers to loadPaperExplain, and every other type copies the input.
		// Wrong-answer explain with no ids left shows a toast and finishes the activity.
		questionIds = new ArrayList<Integer>();
		originalQuestionIds = questionIdList;		
		// 如果是错题专项解析，重新生成questionIds
		if (exercise.getExerciseType().isWrongExplain()) {
			questionIds = exercise.buildWrongExplainExercise(questionIdList, ExerciseDataManager.getRightAnswers());
			if (questionIds == null || questionIds.size() <= 0) {
				showToast(getString(R.string.the_answer_no_error_question));
				getActivity().finish();
				return;
			}
		} else if (exercise.getExerciseType().isPaperExplain()) {
			// The base hook does nothing, so questionIds stays empty here unless a subclass fills
			// it.
			loadPaperExplain();
		} else {
			questionIds.clear();
			questionIds.addAll(questionIdList);
		}
		// Needed so the adapter re-reads getCount from the rebuilt questionIds.
		pagerAdapter.notifyDataSetChanged();
		// 处理continue
		if (exercise.getExerciseType().isContinueResponse() && continuePosition > 0
				&& continuePosition <= pagerAdapter.getCount()) {
			// Converts the 1-based continuePosition to an index and steps back once more when it
			// lands on the last page. For example with 10 pages, 10 becomes 9, equals the last
			// index, and becomes 8; 3 becomes 2.
			continuePosition--;
			if (continuePosition == pagerAdapter.getCount() - 1) {
				continuePosition--;
			}
			viewPager.setCurrentItem(continuePosition);
		}
		showContent();
		// Buttons are bound only now, so taps before the questions load cannot read an empty
		// questionIds.
		bindButtons(clickListener); // 绑定答题卡、交卷按钮
		loadAd();
	}
	
	/**
	 * 绑定答题卡、交卷按钮
	 */
	private void bindButtons(View.OnClickListener clickListener) {
		// Commit and timer serve answering and paper explain; other types get discuss and
		// favourite. Answer card and error report are bound in every mode.
		if (exercise.getExerciseType().isResponse() || exercise.getExerciseType().isPaperExplain()) { // 如果是答题、试卷解析
			timerView.setVisibility(View.VISIBLE);
			commitButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.commit_exercise_bg));
			commitButton.setOnClickListener(clickListener);

		} else { // 其他练习
			discussButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.discuss_bg));
			discussButton.setOnClickListener(clickListener);
			favouriteButton.setOnClickListener(clickListener);
		}
		wrongAlarmButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.bg_report_error_selector));
		answerCardButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.answer_card_bg));
		answerCardButton.setOnClickListener(clickListener);
		wrongAlarmButton.setOnClickListener(clickListener);
	}

	/**
	 * 加载试卷解析
	 */
	protected void loadPaperExplain(){
		
	}
	
	/**
	 * 交卷
	 */
	@ReceiveEvents(name = "COMMIT_USER_ANSWER")
	protected abstract void commitUserAnswer(CommitDialogType type);

	/**
	 * 答题卡
	 */
	protected abstract void showAnswerCard();

	/**
	 * 更改题目位置
	 */
	@ReceiveEvents(name = "QUESTION_CHANGE_POSITION")
	private void changeQuestionPosition(Object object) {
		// Clears the sticky event so it is not delivered again when the fragment re-registers.
		EventBus2.clearStickyEvents(new String[]{"QUESTION_CHANGE_POSITION"});
		// The payload is 1-based; for 10 pages, 1 to 10 select pages 0 to 9, 11 gives 10 and opens
		// the answer card, and 0 or less does nothing.
		continuePosition = (Integer) object - 1;
		if(continuePosition >= 0 && continuePosition < pagerAdapter.getCount()){
			viewPager.setCurrentItem(continuePosition);
		}else if(continuePosition > 0 && continuePosition == pagerAdapter.getCount()){
			showAnswerCard();
		}
	}

	protected void commitExercise() {
		// A zero width in CommonConfig falls back to the width kept in the user state.
		int screenWidth = CommonConfig.screenWidth;
		if (screenWidth == 0) {
			screenWidth = AssistModule.INSTANCE.getUserState().getScreenWidth();
		}
		// A resolved width of 1771 takes the path that refuses to commit with no answers; any
		// other width commits directly.
		if (screenWidth == 1771) {
			commitIfAnswered();
		} else {
			doCommit();
		}
	}

	/**
	 * 草稿
	 */
	protected void showScratchDialog() {
		// The same ScratchDialogFragment instance is built once and reused, so its content carries
		// over between openings.
		DialogHelper.showDialog(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {

			@Override
			public DialogFragment build() {
				if (scratchDialog == null) {
					scratchDialog = new ScratchDialogFragment();
				}
				return scratchDialog;
			}
		}, "ScratchDialogFragment");
	}

	protected void doCommit() {
		// Passes the full question count, not the answered count.
		exercise.doCommit(getActivity(), questionIds.size());
	}

	private void commitIfAnswered() {
		// Commits only when the answer map holds at least one entry; a null or empty map shows the
		// unfinished toast.
		HashMap<Integer, ArrayList<RequestAnswer>> userAnswer = exercise.getRequestAnswerMap();
		if (userAnswer != null && userAnswer.size() > 0) {
			exercise.doCommit(getActivity(), questionIds.size());
		} else {
			showToast(getResources().getString(R.string.exercise_un_done));
		}
	}

	/**
	 * 左右滑动监听
	 */
	View.OnTouchListener swipeListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reset on every touch event, so the flag is true only from the latest ACTION_UP until
			// the next touch.
			swipedToNext = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					break;
	
				case MotionEvent.ACTION_UP:
					lastTouchX = event.getX();
					// Finger moved more than 100 pixels leftwards between down and up, i.e. a
					// swipe toward the next page.
					if (touchDownX - lastTouchX > 100) {
						swipedToNext = true;
					}
					// -1 marks that no down position is held; the move branch uses this to capture
					// a start point when ACTION_DOWN was not seen.
					touchDownX = -1;
					break;
	
				case MotionEvent.ACTION_MOVE:
					if (touchDownX <= 0) {
						touchDownX = event.getX();
					}
					break;
	
				default:
					break;
			}
			return false;
		}
	};
	/**
	 * ViewPager滑动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// States follow ViewPager's constants: 0 idle, 1 dragging, 2 settling.
		int lastState = -1; // 上次的滑动状态
		int mLastPosition = -1; // 上次滑动页面的位置
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mLastPosition = position;
		}
	
		@Override
		public void onPageSelected(int position) {
			// Each selection reloads currentQuestion and the button state for the new page, then
			// notifies question pages through a sticky event.
			currentPosition = position;
			setFavouriteBg();
			EventBus2.postStickyEvent("QUESITON_FRAGMENT_SWITCHED");
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
			// Going straight from dragging to idle means the page did not change; combined with a
			// left swipe on the last page this means the user pushed past the end. Explain modes
			// show an end toast; others open the answer card.
			if (mLastPosition == questionIds.size() - 1 && state == 0 && lastState == 1 && swipedToNext) {
				if (exercise.getExerciseType().isExplain()) {
					showToast(getString(R.string.end_of_question));
				} else { // 如果是答题
					showAnswerCard();
				}
			}
			lastState = state;
		}
	};
	
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ib_back) { // 返回
				doBack();
			} else if (id == R.id.ib_answer_card) { // 答题卡
				showAnswerCard();
			} else if (id == R.id.tv_commit_exercise) { // 交卷
				commitExercise();
			} else if (id == R.id.ib_discuss) { // 讨论
				// The discussion and error report act on the id at the pager's current item, so
				// questionIds must already be filled.
				NoteFragment.newInstance(
						exercise.getCourseId(),
						questionIds.get(viewPager.getCurrentItem())).show(getChildFragmentManager(), null);
			} else if (id == R.id.ib_wrong_alarm) { // 报错
				showPopup(v, R.layout.popupwindow_question_more);
			} else if (id == R.id.ib_favourite) { // 收藏
				// Unregistered users get the logon/register dialog, and without a network a toast
				// shows before anything is sent.
				if (AssistModule.INSTANCE.isNoneRegisterState()) {
					CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
				} else {
					if (!CommonUtils.isNetworkConnected(getActivity())) {
						showToast(getResources().getString(R.string.network_connet_fail));
						return;
					}
					// A not-yet-collected question is collected directly at level 0 with a success
					// toast; an already collected one opens the level picker instead.
					if (currentQuestion != null && currentQuestion.getCollectResult() < 0) {
						currentQuestion.setCollectResult(0);
						SaveCollectResult saveCollectResult = new SaveCollectResult();
						saveCollectResult.setQuestionId("" + currentQuestion.getQuestionId());
						saveCollectResult.setResult("" + currentQuestion.getCollectResult());
						saveCollect(saveCollectResult, true);
					} else {
						showPopup(v, R.layout.popupwindow_favourite_category);
					}
				}
			} else if (id == R.id.ib_scratch) { // 草稿
				showScratchDialog();
			}
		}
	};

	private View loadingView;
	private TextView loadingText;

	/**
	 * The loading view and the pager are shown alternately; the click listener is cleared so a
	 * retry set by showLoadError cannot fire while loading.
	 */
	protected void showLoading() {
		viewPager.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		failImage.setVisibility(View.GONE);
		loadingTip.setVisibility(View.GONE);
		loadingView.setOnClickListener(null);
		loadingText.setText(R.string.build_exercise);
	}

	/**
	 * Also clears any retry listener left by showLoadError.
	 */
	protected void showContent() {
		viewPager.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		loadingView.setOnClickListener(null);
	}

	/**
	 * Switches the loading view to its failure look, picking the no-network or empty-data image
	 * and texts.
	 */
	protected void showLoadError(boolean isNoNetwork, final View.OnClickListener onClickListener) {
		viewPager.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		failImage.setVisibility(View.VISIBLE);
		loadingTip.setVisibility(View.VISIBLE);
		if (isNoNetwork) { // 如果网络异常
			failImage.setImageResource(R.drawable.no_network);
			loadingText.setText(R.string.no_network);
			loadingTip.setText(R.string.no_network_tip);
		} else { // 加载失败
			failImage.setImageResource(R.drawable.data_empty);
			loadingText.setText(R.string.fail_load_data);
			loadingTip.setText(R.string.fail_load_data_tip);
		}
		// With a null listener no click listener is set here; one set by an earlier call can stay
		// attached.
		if (onClickListener != null) {
			loadingView.setOnClickListener(onClickListener);
		}
	}
	/**
	 * 收藏或更改收藏状态
	 */
	private void saveCollect(SaveCollectResult saveCollectResult, final boolean isShowToast) {
		if (saveCollectResult == null) {
			return;
		}
		loadMoreProgress.showProgress();
		// Captured before the request so the callback saves the question that was current at
		// request time, even if the user pages away meanwhile.
		final Question question = currentQuestion;
		executeRequest(new SaveCollectAction(saveCollectResult), new RequestCallback<None>() {

			@Override
			public void onSuccess(None arg) {
				loadMoreProgress.hideProgress();
				if (isShowToast) {
					showToast(getResources().getString(R.string.collection_success));
				}
				// Persists the collect level already set on the question before the request, then
				// refreshes the favourite icon from the database.
				question.save();
				setFavouriteBg();
			}

			@Override
			public void onFail(MessageProvider messageProvider) {
				loadMoreProgress.hideProgress();
				showToast(messageProvider.getMessage());
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect(final int questionId) {
		// Sends CheckPaperAnswersAction with a one-element id list; only a true result marks the
		// captured question uncollected (-1), saves it and refreshes the icon, while false changes
		// nothing.
		loadMoreProgress.showProgress();
		ArrayList<Integer> questionIds = new ArrayList<Integer>();
		questionIds.add(questionId);
		final Question question = currentQuestion;
		executeRequest(new CheckPaperAnswersAction(questionIds),
				new RequestCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean cancelled) {
						loadMoreProgress.hideProgress();
						if (cancelled) {
							showToast(getResources().getString(R.string.cancel_collection));
							question.setCollectResult(-1);
							question.save();
							setFavouriteBg();
						}
					}

					@Override
					public void onFail(MessageProvider messageProvider) {
						loadMoreProgress.hideProgress();
						showToast(messageProvider.getMessage());
					}
				});
	}
	/**
	 * 收藏分类的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Handles taps in the collection-level list; position is compared with collectResult
		// because the two share the same numbering.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		SaveCollectResult saveCollectResult = new SaveCollectResult();
		// Picking the level already stored does nothing.
		if (position == currentQuestion.getCollectResult()) {
			return;
		} else if (position == collectionNames.size() - 1) {
			cancelCollect(currentQuestion.getQuestionId());
		} else {
			currentQuestion.setCollectResult(position);
			saveCollectResult.setQuestionId("" + currentQuestion.getQuestionId());
			saveCollectResult.setResult("" + currentQuestion.getCollectResult());
			// Changing between levels shows no toast, unlike the first direct collect from the
			// favourite button.
			saveCollect(saveCollectResult, false);
		}
	}

	/**
	 * 加载广告
	 */
	private void loadAd() {
		// Clears the shared ad before each request, so an earlier screen's ad is gone until a new
		// one loads.
		currentAd = null;
		executeRequest(new AdvertisementAction(adSlot, adPage, adLimit, adFlag, adCategory),
				new RequestCallback<Advertisement>() {

					@Override
					public void onSuccess(Advertisement ad) {
						if (ad == null) {
							return;
						}
						if (ad.getItems() == null || ad.getItems().size() <= 0) {
							return;
						}
						// A null response or one with no items leaves currentAd null; failures are
						// ignored as well.
						ad.setiLoadAdListener(new AdvertisementListener() {
							
							@Override
							public void onStart() {
								currentAd = null;
							}

							@Override
							public void onAdLoaded(final Advertisement advertisement) {
								// Question pages learn of the ad only through this event.
								currentAd = advertisement;
								EventBus2.postEvent("UPDATE_QUESTION_AD");
							}
						});
						
					}

					@Override
					public void onFail(MessageProvider messageProvider) {
					}
				});
	}

	/**
	 * Also runs on UPDATE_COLLECTION. Looks up the current page's question for the logged-in user
	 * in the local table and stores it in currentQuestion, which the favourite and collect paths
	 * then use.
	 */
	@ReceiveEvents(name = "UPDATE_COLLECTION")
	protected void setFavouriteBg() {
		QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId()).and("questionId",
				questionIds.get(viewPager.getCurrentItem()));
		currentQuestion = new Select().from(Question.class).where(condition.getSelection(), condition.getSelectionArgs()).executeSingle();
		if (currentQuestion == null) {
			// A question missing locally disables discuss, error report and favourite so they
			// cannot act on it.
			setButtonsEnabled(false);
			return;
		}
		setButtonsEnabled(true);
		// Answering mode keeps the buttons enabled but skips the favourite icon.
		if (exercise.getExerciseType().isResponse()) { // 答题时不用看收藏状态
			return;
		}
		// Below 0 means not collected, 0 to 3 each map to one icon, and any higher value leaves
		// the icon unchanged.
		int collectResult = currentQuestion.getCollectResult();
		if (collectResult < 0) { // 未收藏
			favouriteButton.setImageResource(ThemeManager
					.getThemeResourceId(R.attr.ic_cancel_collection));
		} else if (collectResult == 0) {
			favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_n));
		} else if (1 == collectResult) {
			favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_yellow));
		} else if (2 == collectResult) {
			favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_red));
		} else if (3 == collectResult) {
			favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_green));
		}
	}

	/**
	 * Disabling swaps in fixed drawables and removes the listeners; enabling restores the themed
	 * icons for discuss and error report only, leaving the favourite icon to setFavouriteBg.
	 */
	protected void setButtonsEnabled(boolean enabled) {
		if (enabled) {
			discussButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.discuss_bg));
			wrongAlarmButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.bg_report_error_selector));
			discussButton.setOnClickListener(clickListener);
			wrongAlarmButton.setOnClickListener(clickListener);
			favouriteButton.setOnClickListener(clickListener);
		} else {
			favouriteButton.setImageResource(R.drawable.ic_favourite_p);
			discussButton.setImageResource(R.drawable.discuss_p);
			wrongAlarmButton.setImageResource(R.drawable.ic_report_error_p);
			favouriteButton.setOnClickListener(null);
			discussButton.setOnClickListener(null);
			wrongAlarmButton.setOnClickListener(null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the header and passes true to setScanScroll; any other orientation hides
		// the header and passes false.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 横屏、竖屏
			headerLayout.setVisibility(View.VISIBLE);
			viewPager.setScanScroll(true);
		} else {
			headerLayout.setVisibility(View.GONE);
			viewPager.setScanScroll(false);
		}
	}

	/**
	 * Clears the sticky event first, then asks the server whether the user is enrolled in the
	 * course.
	 */
	@ReceiveEvents(name = "JUMP_COURSE_DETAIL")
	private void jump2CourseDetails(final CourseJumpInfo courseJumpInfo) {
		EventBus2.clearStickyEvents(new String[]{"JUMP_COURSE_DETAIL"});

		executeRequest(new CourseEnrollmentCheck(courseJumpInfo.getCourseId()), new RequestCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean enrolled) {
				FragmentActivity activity = getActivity();
				// Nothing happens on a null result or when the activity is gone or finishing.
				if (enrolled == null || activity == null || activity.isFinishing()) {
					return;
				}
				if (enrolled) {
					// Enrolled users go to the study screen with the course id narrowed to int;
					// others go to the course detail page.
					CourseStudyActivity.launch(activity, (int) courseJumpInfo.getCourseId(), false);
				} else {
					// 未注册
					CourseDetailActivityV2.start(activity, courseJumpInfo.getCourseId(), courseJumpInfo.getTitle());
				}

			}

			@Override
			public void onFail(MessageProvider messageProvider) {
				showToast(messageProvider.getMessage());
			}
		});

	}

	/**
	 * Timer callback with an empty body here.
	 */
	@Override
	public void onSurplusTime(View view, long surplusTime) {

	}

	@ReceiveEvents(name = "HIDE_OR_SHOW_HEADER_VIEW")
	private void hideOrShowHeaderView(boolean isHide) {
		// Only the layout inflated in initFunctionViews is non-null, so exactly one of these
		// branches has an effect.
		if (explainFunctionLayout != null) {
			if (isHide) {
				explainFunctionLayout.setVisibility(View.GONE);
			} else {
				explainFunctionLayout.setVisibility(View.VISIBLE);
			}
		}

		if (responseFunctionLayout != null) {
			if (isHide) {
				responseFunctionLayout.setVisibility(View.GONE);
			} else {
				responseFunctionLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Touch state shared by swipeListener and pageChangeListener; -1 means no down position
	 * recorded.
	 */
	private float touchDownX = -1.0F;
	private float lastTouchX;
	private boolean swipedToNext;
	
	/**
	 * Subclasses supply the page fragments; the count follows questionIds and is 0 while it is
	 * null, before loadQuestions runs.
	 */
	public abstract class ExercisePagerAdapter extends FragmentStatePagerAdapter{
		public ExercisePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			if(questionIds == null){
				return 0;
			}
			return questionIds.size();
		}
		
	}
}
