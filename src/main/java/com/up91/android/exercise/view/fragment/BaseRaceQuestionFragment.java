/*
 * Shows one question of a race exercise as a list: the question id is read from the fragment
 * arguments, the question comes from the local cache or a server request, and its body is rendered
 * into a list header while SubQuestionAdapter supplies the option rows. An option tap updates that
 * sub-question's selection flags, the answer state and the answeredSingle flag, then hands the
 * answer to the subclass through onAnswerChanged. In explain mode, notes are loaded from the local
 * database and the server into a footer, a banner is shown and the per-question countdown is
 * restored. Event-bus handlers refresh notes, fonts, icons and ads. The static listener classes
 * reach the fragment only through weak references.
 */
package com.up91.android.exercise.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.VideoTrackerListener;
import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.bk.video.view.DefaultVideoView;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;
import com.nd.android.lesson.util.AnswerTextHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.loader.ModelLoader;
import com.nd.hy.android.hermes.frame.loader.ResultCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.LoadNoteListAction;
import com.up91.android.exercise.action.QuestionRequest;
import com.up91.android.exercise.action.RemoteIntAction;
import com.up91.android.exercise.listener.ViewClickListener;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.Note;
import com.up91.android.exercise.service.model.NoteListResult;
import com.up91.android.exercise.service.model.RaceContinueState;
import com.up91.android.exercise.service.model.RequestIntResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.service.model.request.RequestAnswer;
import com.up91.android.exercise.util.ClickGuard;
import com.up91.android.exercise.view.adapter.NoteListAdapter;
import com.up91.android.exercise.view.adapter.SubQuestionAdapter;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.common.GuideDialogHelper;
import com.up91.android.exercise.view.exercise.QuestionParam;
import com.up91.android.exercise.view.widget.CountDownTimer;
import com.up91.android.exercise.view.widget.DisableListView;
import com.up91.android.exercise.view.widget.OptionListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 大赛的题干 fragment
 */
public abstract class BaseRaceQuestionFragment extends AssistFragment implements AdapterView.OnItemClickListener, VideoTrackerListener, VideoEventListener, NoteListAdapter.NoteActionListener, NoteListAdapter.NoteClickListener {
	private static final String logTag = "LLL-" + BaseRaceQuestionFragment.class.getName();
	/** 题目 ListView 的 Header View */
	private View listHeaderView;
	/** 题目内容 */
	private TextView headerComplexText;
	/** 标记位，提示界面显示不遮挡标记显示 */
	protected boolean showExplainTip = true;
	/** 是否已显示过题组引导 */
	private boolean explanationShown;
	/** 记录用户开始做题的时间 */
	protected long startTime = -1L;
	/**
	 * Ids of the questions this fragment can show; position indexes into it to pick questionId.
	 */
	private List<Integer> questionIds;
	/** 当前ID在 Ids 中的位置 */
	protected int position;
	/** 当前题目Id */
	private int questionId;
	/** 显示题目列表 */
	private DisableListView questionList;
	/** 题干 ScrollView */
	private ScrollView groupScroll;
	/** 题干 ScrollView 中的 TextView, 用来存放题干信息 */
	private TextView scrollComplexText;
	/** 视频播放入口的点击回调 */
	private ViewClickListener videoCallback;
	/** 列表的底部视图，包括笔记列表、写笔记和广告 */
	protected View footerView;
	/** 笔记列表的底部行，查看全部笔记 */
	private View noteFooterView;
	/** 是否单选题且已选中 */
	protected boolean answeredSingle;
	/** 子题做题限时监听器 */
	private CountDownTimer.OnTimeOutListener timeoutListener = new CountDownTimer.OnTimeOutListener() {
		@Override
		public void onTimeOut() {
			saveTimerState(question);
		}
	};
	/** 用来存储笔记的我的和他人笔记 */
	private List<Note> myNotes, otherNotes;
	/** 显示广告的 Banner */
	protected AdView bannerAd;
	/**
	 * Shown in place of bannerAd when no current advertisement is available.
	 */
	protected AdWebView webBannerAd;
	/** 包含广告图片的容器 */
	protected LinearLayout bannerLayout;
	/** 大赛 Header 选项: 题号 题型 倒计时，展开收起题干按钮*/
	private TextView headerPosition, headerTotal, headerType;
	private ImageButton showGroupButton, hideGroupButton;
	private RelativeLayout groupLayout;
	/** 当前题目 */
	protected Question question;
	/** 头部按钮和笔记按钮的点击监听 */
	protected View.OnClickListener headerClickListener = new HeaderClickListener(this);
	/** 题目的进入模式 解析 考试 */
	protected boolean isExplainMode;
	/**
	 * Rebuilt on every showQuestion call; refreshNoteList and the font and icon handlers only
	 * notify it.
	 */
	protected SubQuestionAdapter questionAdapter;
	protected ProgressBarCircularIndeterminate loader;
	protected QuestionParam exerciseParam;
	/**
	 * Bound only when the show policy enables the sub timer, so it stays null otherwise and each
	 * use is guarded by that policy or a null check.
	 */
	protected CountDownTimer subTimer;
	private View loadingView;
	private TextView loadingContent;
	/** 存储笔记列表的ListView */
	private OptionListView noteList;
	private NoteListAdapter noteAdapter;
	/**
	 * Backing list of noteAdapter: all of the user's own notes first, then at most three notes by
	 * others, so a row index below myNotes.size() is one of the user's own notes.
	 */
	private List<Object> noteItems;
	/** 头部的分隔线 */
    private View headerLine;
    /** 触摸按下和抬起的坐标 */
    private float downX, downY, upX, upY;
    /** 笔记显示区域 */
	private LinearLayout noteLayout;
	/** 显示和更新笔记 */
	private TextView writeNoteButton, checkAllNoteButton, noNoteText;
	/** 加载笔记时的UI显示(圆形进度框 和 无笔记显示) */
	private ProgressBarCircularIndeterminate noteProgress;
	private RelativeLayout noteLoadingLayout;
	/**
	 * Both listeners hold this fragment weakly, so attaching them to views does not keep the
	 * fragment reachable through those views.
	 */
	private QuestionScrollListener scrollListener = new QuestionScrollListener(this);

	private GroupTouchListener groupTouchListener = new GroupTouchListener(this);

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_question;
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		bindViews();
		boolean shouldShow = readParams();
		// On bad arguments the error panel is shown and nothing else is set up, so header views,
		// lists and the question stay null.
		if(!shouldShow) {
			showError(getResources().getString(R.string.question_load_fail), null);
			return;
		}
		bindHeaderViews(); //绑定导航等上部分控件
		initLists();  //在显示数据列表之前初始化列表数据
		loadQuestion(questionId); //加载数据到列表
	}

	private void initLists() {
		noteItems = new ArrayList<Object>();
		myNotes = new ArrayList<Note>();
		otherNotes = new ArrayList<Note>();
	}

	/**
	 * Returns false when the arguments, the QuestionParam under "EXERCISE_CONTAINER" or its id
	 * list is missing; position must be a valid index, otherwise the get call throws.
	 */
	private boolean readParams() {
		Bundle bundle = getArguments();
		if(bundle == null) {
			Log.e(logTag, "bundle is null");
			return false;
		}
		exerciseParam = (QuestionParam) bundle.getSerializable("EXERCISE_CONTAINER");
		if(exerciseParam == null) {
			Log.e(logTag, "mQuestionParam is null");
			return false;
		}
		position = exerciseParam.getPosition();
		questionIds = exerciseParam.getQuestionIds();
		if(questionIds == null) {
			Log.e(logTag, "mQuestionIds is null");
			return false;
		}
		questionId = questionIds.get(position);
		return true;
	}

	/**
	 * Looks up the list and loading views, inflates the list header and the two footers, and wires
	 * the note controls to the shared click listener.
	 */
	private void bindViews() {
        loader = (ProgressBarCircularIndeterminate) findView(R.id.pb_loader);
        questionList = (DisableListView) findView(R.id.lv_question_body);
        questionList.setOnScrollListener(scrollListener);

		loadingView = findView(R.id.vg_quiz_body_loading);
		loadingContent = (TextView) findView(R.id.tv_loading_content);

		loader = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loader);
		questionList = (DisableListView) getView().findViewById(R.id.lv_question_body);

		loadingView = getView().findViewById(R.id.vg_quiz_body_loading);
		loadingContent = (TextView) getView().findViewById(R.id.tv_loading_content);
		// The header holds the question body; footerView holds the notes, the write-note button
		// and the banners; noteFooterView is the "check all notes" row under the note list.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listHeaderView = inflater.inflate(R.layout.list_header_question, null);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom, null);
        noteFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom_note, null);
        //笔记底部行的控件(列表、写笔记、查看所有笔记)
        noteList = (OptionListView) footerView.findViewById(R.id.lv_note);
        noteLayout = (LinearLayout) footerView.findViewById(R.id.ll_note_layout);
        writeNoteButton = (TextView) footerView.findViewById(R.id.tv_write_note);
        checkAllNoteButton = (TextView) noteFooterView.findViewById(R.id.tv_check_all_note);
        noteProgress = (ProgressBarCircularIndeterminate) footerView.findViewById(R.id.pb_load_note_data);
        noteLoadingLayout = (RelativeLayout) footerView.findViewById(R.id.rl_load_note_data);
        noNoteText = (TextView) footerView.findViewById(R.id.tv_has_no_note_data);
		bannerAd = (AdView) footerView.findViewById(R.id.ad_bander);
		webBannerAd = (AdWebView) footerView.findViewById(R.id.ad_web_bander);
		bannerLayout = (LinearLayout) footerView.findViewById(R.id.ll_banner);

		// Header and footer are attached here, before showQuestion sets the adapter, which older
		// ListView versions require for addHeaderView.
		questionList.addFooterView(footerView);
		questionList.addHeaderView(listHeaderView);
        noteList.addFooterView(noteFooterView);
		headerComplexText = (TextView) listHeaderView.findViewById(R.id.tv_question_complex);
        writeNoteButton.setOnClickListener(headerClickListener);
        checkAllNoteButton.setOnClickListener(headerClickListener);
        noteList.setOnItemClickListener
                (new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Only rows in the leading my-notes part of noteItems open the editor; rows of
				// other users' notes and the footer row are ignored.
				if(myNotes != null && myNotes.size() > 0 && position < myNotes.size()) {
					int userId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
					// Opens the edit dialog with the tapped note's text, passing false where
					// writeNote passes whether this is the first note.
					NoteEditDialogFragment.newInstance(((Note) noteItems.get(position)).getContent(), userId, question.getQuestionId(), false)
							.show(getActivity().getSupportFragmentManager(), null);
				}
			}
		});
	}

    /**
     * Bus handler that re-reads the current question's notes from the local database.
     */
    @ReceiveEvents(name = "UPDATE_NOTE")
    private void upDateNote()
    {
        reloadNotes();
    }

	/**
	 * Binds the header row (number, total, type, timer) and the collapsible body panel with its
	 * show and hide buttons.
	 */
	private void bindHeaderViews() {
        headerPosition = (TextView) getView().findViewById(R.id.tv_header_position);
        headerTotal = (TextView) getView().findViewById(R.id.tv_header_total);
        headerType = (TextView) getView().findViewById(R.id.tv_header_question_type);

        // The timer view is bound and shown only when the policy asks for it; this is why subTimer
        // can stay null.
        if (exerciseParam.getShowPolicy().isShowSubTimer()){
            subTimer = (CountDownTimer) getView().findViewById(R.id.tv_header_question_timer);
            subTimer.setVisibility(View.VISIBLE);
            subTimer.setTimeOutListener(timeoutListener);
        }
		groupLayout = (RelativeLayout) getView().findViewById(R.id.ll_group);
        groupScroll = (ScrollView) getView().findViewById(R.id.sv_group_text);
        // Starts the body scroll at full display height; adjustGroupHeight shrinks it each time
        // the panel opens.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupScroll.getLayoutParams();
        lp.height = CommonUtils.getDisplayHeight(getActivity());
        groupScroll.setLayoutParams(lp);
		scrollComplexText = (TextView) getView().findViewById(R.id.tv_scroll_view_complex);
		showGroupButton = (ImageButton) getView().findViewById(R.id.ib_show_group);
		hideGroupButton = (ImageButton) getView().findViewById(R.id.ib_hide_group);
		headerLine = getView().findViewById(R.id.question_header_line);
        showGroupButton.setOnClickListener(headerClickListener);
		hideGroupButton.setOnClickListener(headerClickListener);
		showGroupButton.setOnTouchListener(groupTouchListener);
		hideGroupButton.setOnTouchListener(groupTouchListener);
	}

	/** 保存子题计时状态 */
	protected void saveTimerState(Question question){
		// Nothing happens without an active timer. While the saved cost is below the allowed
		// seconds, the timer's current value is copied into the answer and the countdown stops;
		// the answer is saved in both cases. Example: allowed 60, saved 0, timer reads 25 -> cost
		// becomes 25.
		if (exerciseParam.getShowPolicy().isShowSubTimer() && subTimer != null) {
			UserAnswer userAnswer = question.getUserAnswer();
			if (userAnswer.getCostSeconds() < question.getCompletionSeconds()) {
				userAnswer.setCostSeconds(subTimer.getCurTime());
				subTimer.stopCountDown();
			}
			userAnswer.save();
		}
	}

	/** 恢复计时状态 */
	protected void restoreTimer(Question question){
		//只有在大赛解析时才恢复subTimer 中的计数
		if (!isExplainMode)
			return;
		// Uses the argument's id with the field's serial id; showQuestion sets the field before
		// calling here, so both refer to the same question.
		UserAnswer userAnswer = ExerciseDataManager.getUserAnswer(question.getQuestionId(), this.question.getSerialId());
		int costSeconds;
		if (userAnswer != null){
			costSeconds = userAnswer.getCostSeconds();
		}else{
			costSeconds = 0;
		}
		// Example: allowed 90 and saved 30 -> total 90, countdown resumes from 30; saved 90 or
		// more -> the timed-out display instead.
		if (costSeconds < question.getCompletionSeconds()){
			subTimer.setTotalTime(question.getCompletionSeconds());
			subTimer.startCountDown(costSeconds);
		}else{
			subTimer.showTimeOut();
		}
	}

	/**
	 * 选择题子题列表列表项点击
	 * @param optionPosotion 选项位置
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int optionPosotion, long id) {
		// Taps are refused after the whole exercise has timed out, or after this question's own
		// timer has run out when that timer is enabled.
		if (exerciseParam.getShowPolicy().isTimeOut()){
			showToast(getResources().getString(R.string.exercise_time_out));
			return;
		}
		if (exerciseParam.getShowPolicy().isShowSubTimer() && question.isSubTimeOut()){
			showToast(getResources().getString(R.string.speed_time_out));
			return;
		}
		//对点击进行防抖动处理
		if (ClickGuard.isRapidClick())
			return;

		// The tapped list's tag carries the SubQuestion it shows; its index position selects the
		// live sub-question inside question, and only that live object is changed.
		SubQuestion subQuestionTmp = (SubQuestion) parent.getTag();
		if (question.getSubQuestions() == null || question.getSubQuestions().size() <= 0 || subQuestionTmp == null) {
			return;
		}
		SubQuestion subQuestion = question.getSubQuestions().get(subQuestionTmp.getIndexPosition());
		List<Boolean> optionSelects = subQuestion.getOptionSelects();
		// Selection flags are created lazily, all false. Size: a choice type gets one flag per
		// option, objective type 30 and non-objective types get 2, other objective types get 0.
		// Example: four options -> [false, false, false, false].
		if (optionSelects == null) {
			boolean isChoice = QuestionType.isObjective(subQuestion.getType());
			int optionSize = 2;
			if (isChoice) {
				if (QuestionType.isChoice(subQuestion.getType()))
					optionSize = subQuestion.getOptions().size();
				else if (subQuestion.getType() != 30)
					optionSize = 0;
			}
			optionSelects = new ArrayList<Boolean>();
			for (int i = 0; i < optionSize; i++) {
				optionSelects.add(false);
			}
			question.getSubQuestions().get(subQuestionTmp.getIndexPosition()).setOptionSelects(optionSelects);
		}
		/* 点击选项变色 */
		if (subQuestion.isSingleChoice()) {
			boolean select = optionSelects.get(optionPosotion);
			optionSelects.set(optionPosotion, !select); //如果原来是true, 点后是false
			for (int i = 0; i < optionSelects.size(); i++) {
				if (optionSelects.get(i) && i != optionPosotion) { //单项选择题中未点击的选项设置为未选中
					optionSelects.set(i, false);
				}
			}
		} else {
			// Multiple choice toggles only the tapped flag and keeps the others.
			boolean select = optionSelects.get(optionPosotion);
			optionSelects.set(optionPosotion, !select); //变色，如果原来是true, 点击后为false
		}
		// The adapter is refreshed before checkAnswer, which gets the tapped index and its new
		// flag.
		questionAdapter.updateSubQuestion(subQuestionTmp.getIndexPosition(), subQuestion);
		question.checkAnswer(subQuestion, optionPosotion, optionSelects.get(optionPosotion));

		 //该子题是否作答, 更新选项没有全 false 表示选过，否则就是没有选过
		UserAnswer userAnswer = question.getUserAnswer();
		// For base type 50 the answer counts as done when any sub-question has a selected option;
		// sub-questions whose flags were never created count as unanswered.
		if (question.getBaseQuestionType() == 50) {
            //任一小题选上了答案，都算作做过
            boolean isDone = false;
            for (SubQuestion item : question.getSubQuestions())
            {
                if (item.getOptionSelects() != null && item.getOptionSelects().contains(true))
                {
                    isDone = true;
                    break;
                }
            }
            if (!isDone)
			{
				userAnswer.setAnswerState(AnswerState.NONE);
			}
			else
			{
				userAnswer.setAnswerState(AnswerState.DONE);
			}
		}else {
			//用户在普通题目中选上了答案才算作做过
			if(!subQuestion.getOptionSelects().contains(true)) {
				userAnswer.setAnswerState(AnswerState.NONE);
			}else
			{
				userAnswer.setAnswerState(AnswerState.DONE);
			}
		}
		//记录是否为单选并且选中
		if (subQuestion.isSingleChoice() && optionSelects.get(optionPosotion) && !question.isGroup())
		{
			answeredSingle = true;
		} else {
			answeredSingle = false;
		}
		// Subclass hook, called after the selection, the adapter and the answer state are all
		// updated.
		onAnswerChanged(userAnswer);
	}

	/**
	 * Hides the list and shows the loading panel with no click action, which clears any retry
	 * handler from an earlier failure.
	 */
	private void showLoading() {
		questionList.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setOnClickListener(null);
		loadingContent.setText(R.string.loading);
	}

	protected void showContent() {
		questionList.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		loadingView.setOnClickListener(null);
	}

	/**
	 * A null onclick leaves any handler already on the loading panel in place; only the spinner is
	 * hidden, the text is replaced.
	 */
	protected void showError(String errText, View.OnClickListener onclick) {
		questionList.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
		if (onclick != null) {
			loadingView.setOnClickListener(onclick);
		}
		loadingContent.setText(errText);
	}

	/**
	 * isNet picks the no-network image and texts, otherwise the empty-data ones; the fail image
	 * and tip become visible in both cases.
	 */
	protected void showLoadFailure(boolean isNet, View.OnClickListener onClick) {
		questionList.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
		ImageView ivFail = (ImageView) loadingView.findViewById(R.id.iv_fail);
		TextView tvLoadingTip = (TextView) loadingView.findViewById(R.id.tv_loading_tip);
		TextView tvLoadingContent = (TextView) loadingView.findViewById(R.id.tv_loading_content);
		ivFail.setVisibility(View.VISIBLE);
		tvLoadingTip.setVisibility(View.VISIBLE);
		if (isNet) {
			ivFail.setImageResource(R.drawable.no_network);
			tvLoadingContent.setText(R.string.no_network);
			tvLoadingTip.setText(R.string.no_network_tip);
		} else {
			ivFail.setImageResource(R.drawable.data_empty);
			tvLoadingContent.setText(R.string.fail_load_data);
			tvLoadingTip.setText(R.string.fail_load_data_tip);
		}
		if (onClick != null) {
			loadingView.setOnClickListener(onClick);
		}
	}

	/** 根据params确定加载哪一题 */
	private void loadQuestion(final int questionId) {
		// A cached question is shown at once and posts UPDATE_COLLECTION first; a cache miss goes
		// to the server.
		showLoading();
		Question quizTempModel = ExerciseDataManager.getQuestion(questionId);
		if (quizTempModel != null) {
            //通知刷新收藏状态
            EventBus2.post("UPDATE_COLLECTION");
			showQuestion(exerciseParam, quizTempModel);
		} else {
			requestQuestion(questionId);
		}
	}

	protected void requestQuestion(final int quizIndex) {
		// Fetches by course id and the given question id; a null result and a failed request both
		// lead to the failure panel with a retry.
		executeRequest(new QuestionRequest(exerciseParam.getCourseId(), quizIndex, ""), new RequestCallback<Question>() {

			@Override
			public void onSuccess(Question quizTempModel) {
				if (quizTempModel != null) {
					loader.stopLoading();
					showContent();
					showQuestion(exerciseParam, quizTempModel);
                    //通知刷新收藏状态
                    EventBus2.post("UPDATE_COLLECTION");
				} else {
					//数据加载失败显示
					showLoadFailure(false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry brings the list back, starts the spinner and asks again for
							// the same question id.
							showContent();
							loader.startLoading();
							requestQuestion(quizIndex);
						}
					});
				}
			}

			@Override
			public void onFail(RequestCallback.MessageProvider error) {
				loader.stopLoading();
				//数据加载失败显示
				showLoadFailure(false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showContent();
						loader.startLoading();
						requestQuestion(quizIndex);
					}
				});
			}

		});
	}

	/** 显示题目数据 */
	protected void showQuestion(final QuestionParam param, final Question question) {
		// Text sizes come from FontManager, the same four sizes updateFontSize applies again
		// later.
		headerComplexText.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_16));
		headerPosition.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_14));
		headerTotal.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_14));
		headerType.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_10));
		showContent();
		// The field is assigned before the null check, so passing null clears the current
		// question.
		this.question = question;
		if (getActivity() == null || question == null) {
			return;
		}

		// In explain mode the guide is shown at most once per fragment instance, and not at all
		// when the policy already shows explanations.
		if (isExplainMode && showExplainTip && !exerciseParam.getShowPolicy().isShowExplanation()) {
			GuideDialogHelper.showQuestionGuide(getActivity(), question.getBaseQuestionType());
			showExplainTip = false;
		}

		exerciseParam.getShowPolicy().setStartResponse(true);
		showQuestionHeader(question);
		// The timer is restored only if it is not already running, so showing the question again
		// does not restart the countdown.
		if (exerciseParam.getShowPolicy().isShowSubTimer() && !subTimer.isRunning()){
			restoreTimer(question);
		}
		question.getUserAnswer();

		// A fresh adapter is built for each shown question and gets this fragment as its listener
		// argument.
		questionAdapter = new SubQuestionAdapter(getActivity(), param, question, this);
		if (question.getAnalysisVideo() != null) {
			attachVideoCallback();
		}
		questionList.setAdapter(questionAdapter);
    	// Explain exercises show notes from the local database at once; the server is asked only
    	// while the question is not marked as fetched, and requestNotes sets and saves that mark.
    	if (exerciseParam.getExerciseType().isExplain()){
    		reloadNotes();
    		if (!question.isHasGetNoteData())
			{
				requestNotes();
			}
    	}
	}

	/** 绑定Adapter中的有关视频播放的回调,视频播放的入口,入口在adapter 里面*/
	private void attachVideoCallback() {
		// Created once and reused for later questions shown by this fragment.
		if(videoCallback == null) {
			videoCallback = new VideoCallbackHolder(this);
		}
		questionAdapter.setVideoListener(videoCallback);
	}

	/** 获取笔记列表 */
	protected void requestNotes() {
		// Shows the note area and its spinner before requesting notes for questionId with the
		// argument 3.
		noteLayout.setVisibility(View.VISIBLE);
		noteProgress.startLoading();
		executeRequest(new LoadNoteListAction(questionId, 3), new RequestCallback<NoteListResult>() {

			@Override
			public void onSuccess(NoteListResult result) {
				// The fetched mark is saved even when the result is null, so later shows rely on
				// the local database.
				question.setHasGetNoteData(true);
				question.save();
				if(result != null) {
					List<Note> noteList = result.getNoteList();
					// The held lists are cleared only when the response has notes; an empty or
					// null result keeps what was there. Notes with any other type string are
					// dropped.
					if(noteList != null && noteList.size() > 0) {
						myNotes.clear();
						otherNotes.clear();
						for(Note item: noteList) {
							if (item.getNoteType().equals("MY_NOTE_TYPE")){
								myNotes.add(item);
							}else if (item.getNoteType().equals("OTHER_NOTE_TYPE")){
								otherNotes.add(item);
							}
						}
					}
				}
				refreshNoteList();
			}

			@Override
			public void onFail(RequestCallback.MessageProvider error) {
				// On failure the note area is still rebuilt from the notes already held.
				refreshNoteList();
			}
		});
	}

	/** 刷新笔记列表 */
	private void refreshNoteList()
	{
		// Example: 2 own notes and 5 others give 5 rows, the own notes first and then the first
		// three others.
		noteItems.clear();
		if(myNotes != null && myNotes.size() > 0) {
			noteItems.addAll(myNotes);
		}

		if (otherNotes != null && otherNotes.size() > 0) {
			if (otherNotes.size() > 3)
			{
				noteItems.addAll(otherNotes.subList(0, 3));
			}
			else
			{
				noteItems.addAll(otherNotes);
			}
		}

		// The adapter is created on the first non-empty list and only notified afterwards, since
		// noteItems is the same list object every time.
		if (noteItems != null && noteItems.size() > 0)
		{
			noteLoadingLayout.setVisibility(View.GONE);
			if (noteAdapter == null)
			{
				noteAdapter = new NoteListAdapter(getActivity(), noteItems);
				noteList.setAdapter(noteAdapter);
				noteAdapter.setClickListener(this);
                noteAdapter.setActionListener(this);
			}
			else
			{
				noteAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// With no notes, the spinner is hidden and the no-notes text shown; the loading layout
			// stays visible to hold that text.
			noteProgress.setVisibility(View.GONE);
			noNoteText.setVisibility(View.VISIBLE);
		}
		// The banner sits in the same footer, and the question adapter is notified because that
		// footer is part of the question list.
		showBanner();
		questionAdapter.notifyDataSetChanged();
	}

	/** 查询本地数据库的笔记信息 */
	protected void reloadNotes() {
		// Selects notes by user id, question id and a course value; restartLoader runs the query
		// again each call instead of reusing an earlier result.
		int userId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
		QueryCondition queryCondition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
				.and("questionId", question.getQuestionId()).and("courseId",userId);
		getLoaderManager().restartLoader(genLoaderId(), null, new ModelLoader<Note>(Note.class, new ResultCallback<List<Note>>() {
			@Override
			public void onResult(List<Note> data) {
				if(data != null && data.size() > 0) {
                    List<Note> myNotes = new ArrayList<Note>(); //用户自己的笔记
                    List<Note> otherNotes = new ArrayList<Note>(); //别人的笔记
                    for(Note item: data) {
                        if (item.getNoteType().equals("MY_NOTE_TYPE")){
                            myNotes.add(item);
                        }else if (item.getNoteType().equals("OTHER_NOTE_TYPE")){
                            otherNotes.add(item);
                        }
                    }

					// Each held list is replaced only when the query found notes of that type, so
					// an empty query keeps earlier notes.
					if (myNotes != null && myNotes.size() > 0)
					{
						BaseRaceQuestionFragment.this.myNotes.clear();
						BaseRaceQuestionFragment.this.myNotes.addAll(myNotes);
					}
					if (otherNotes != null && otherNotes.size() > 0)
					{
						BaseRaceQuestionFragment.this.otherNotes.clear();
						BaseRaceQuestionFragment.this.otherNotes = otherNotes;
					}
				}
				// The note area is made visible and rebuilt whether or not the query found
				// anything.
				noteLayout.setVisibility(View.VISIBLE);
				refreshNoteList();
			}

		}).setSelection(queryCondition.getSelection(), queryCondition.getSelectionArgs()));
	}

	/** 显示题目头部信息 */
	private void showQuestionHeader(Question question) {
		// The number is the index of questionId in the full id list plus one. Example: index 4 of
		// 20 ids -> "5" and "/20"; an id not in the list gives "0".
		getView().findViewById(R.id.rl_header).setVisibility(View.VISIBLE);

		headerPosition.setText("" + (exerciseParam.getAllQuestionIds().indexOf(questionId) + 1));
		headerTotal.setText("/" + exerciseParam.getAllQuestionIds().size());
		headerType.setText(QuestionType.getTypeName(question.getBaseQuestionType()));
		//设置题干
		if (question.isGroup()) {
			if (!TextUtils.isEmpty(question.getComplexBody())) {
				ComplexBodyRenderer.render(headerComplexText, 0, question.getComplexBody(), getActivity(), true);
			}
		} else {
			if (question == null) return;
			List<SubQuestion> subQuestions = question.getSubQuestions();
			if (subQuestions == null) return;
			ComplexBodyRenderer.render(headerComplexText, 0, subQuestions.get(0).getBody(), getActivity(), true);
		}
	}

	@Override
	public void onActivated(VideoTracker videoTracker) {
		// A video that becomes active is made visible straight away.
		videoTracker.show();
	}

	@Override
	public void onVisibilityChanged(float progress, VideoTracker videoTracker) {
		// Outside full screen, playback pauses at or below half visibility and resumes above it.
		// Example: 0.5 pauses, 0.51 resumes.
		if (!videoTracker.getFloatLayer().getVideoPlayerView().isFullScreen()) {
			if (progress <= 0.5) {
				VideoTrackerManager.pausePlayer();
			} else {
				VideoPlayerManager.getInstance().start();
			}
		}
	}

	public void onVideoStop(VideoTracker videoTracker) {
		// Full screen is left before the tracker is released.
		if (videoTracker.isFullScreen()) {
			videoTracker.exitFullScreen();
		}
		videoTracker.release();
	}

	/** 点击事件 */
	private void handleButtonClick(View view) {
		// Dispatches every click routed through HeaderClickListener by view id: body panel, notes,
		// write note and video.
		int id = view.getId();
		if (id == R.id.ib_show_group) {
			//展开题干
			toggleGroup(true);
			// Opening the body hides the show button and line without animation; closing fades the
			// show button back in.
			setHeaderButtonsVisible(false);
		} else if (id == R.id.ib_hide_group) {
			//关闭题干
			toggleGroup(false);
			toggleHeaderButtons(true);
		} else if (id == R.id.tv_check_all_note) {
			//查看全部笔记
			NoteFragment.newInstance(CommonConfig.screenWidth == 0 ?
					AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth, question.getQuestionId())
					.show(getChildFragmentManager(), null);
		} else if (id == R.id.tv_write_note) {
			// A user in the unregistered state gets the logon or register dialog instead of the
			// editor.
			if (AssistModule.INSTANCE.isNoneRegisterState()) { //未登录
				CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
			} else {
				writeNote();
			}
		}else if (id == R.id.view_play_video){
			startVideo(view);
		}
	}

	/** 弹出写笔记对话框 */
	private void writeNote() {
		// With no own notes the dialog opens empty and as a first note; otherwise it edits the
		// text of the first own note.
		boolean isFirstNote = myNotes == null || myNotes.size() <= 0; //判断是否是首次写笔记:
		NoteEditDialogFragment.newInstance(myNotes == null || myNotes.size() <= 0 ? ""
			: myNotes.get(0).getContent(), AssistModule.INSTANCE.getUserState().getCourseId(),
				question.getQuestionId(), isFirstNote).show(getActivity().getSupportFragmentManager(), null);
	}

	/** 更新笔记(自动触发) */
	@ReceiveEvents(name = "UPDATE_NOTE")
	private void updateNoteData() {
		// Bound to the same UPDATE_NOTE event as upDateNote, so one event reloads the notes
		// through both handlers.
		reloadNotes();
	}

	/** 设置题干的显示/收起 */
    private void toggleGroup(boolean show) {
    	// Acts only on a change of state. Opening slides the panel down from one full height above
    	// over 400 ms, sizes it and renders the shared body into it.
    	if(show && groupLayout.getVisibility() == View.INVISIBLE) {
    		// 处理显示动画
			TranslateAnimation downAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, (float) 0.0, TranslateAnimation.RELATIVE_TO_SELF, (float) 0.0,
					TranslateAnimation.RELATIVE_TO_SELF, (float) -1.0, TranslateAnimation.RELATIVE_TO_SELF, (float) 0.0);
			downAction.setDuration(400);
			groupLayout.startAnimation(downAction);
			groupLayout.setVisibility(View.VISIBLE);
			adjustGroupHeight(); //显示完后调整高度
			ComplexBodyRenderer.render(scrollComplexText, 0, question.getComplexBody(), getActivity(), true);
		} else if(!show && groupLayout.getVisibility() == View.VISIBLE) {
    		// 处理收起动画
			TranslateAnimation upAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, (float) 0.0, TranslateAnimation.RELATIVE_TO_SELF, (float) 0.0,
					TranslateAnimation.RELATIVE_TO_SELF, (float) 0.0, TranslateAnimation.RELATIVE_TO_SELF, (float) -1.0);
			upAction.setDuration(400);
			groupLayout.startAnimation(upAction);
			// Closing slides up by one full height and leaves the panel INVISIBLE rather than
			// GONE, which is the state the open branch checks for.
			groupLayout.setVisibility(View.INVISIBLE);
		}
    }

	private void toggleHeaderButtons(boolean show) {
		// Fades the show button in or out over 400 ms; the visibility and the divider line change
		// at once, without waiting for the fade.
		if(show) {
			// 处理显示动画
			AlphaAnimation downAction = new AlphaAnimation(0, 1);
			downAction.setDuration(400);
			showGroupButton.startAnimation(downAction);
			showGroupButton.setVisibility(View.VISIBLE);
            headerLine.setVisibility(View.VISIBLE);
		} else {
			// 处理收起动画
			AlphaAnimation upAction = new AlphaAnimation(1, 0);
			upAction.setDuration(400);
			showGroupButton.startAnimation(upAction);
			showGroupButton.setVisibility(View.GONE);
            headerLine.setVisibility(View.GONE);
        }
	}

	/**
	 * Same visibility change as toggleHeaderButtons, without any animation.
	 */
	private void setHeaderButtonsVisible(boolean visible) {
		if(visible) {
			showGroupButton.setVisibility(View.VISIBLE);
            headerLine.setVisibility(View.VISIBLE);
		} else {
			showGroupButton.setVisibility(View.GONE);
            headerLine.setVisibility(View.GONE);
		}
	}

    /** 显示题干时,显示全部题目，包括设置高度 */
    private void adjustGroupHeight(){
		// Height is the header text height plus 10 dp, capped at the display height. Example: 300
		// px text, 10 dp = 30 px at density 3, display 1920 -> 330 px.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupScroll.getLayoutParams();
        int groupHeight = CommonUtils.getDisplayHeight(getActivity());
        int complexHeight = headerComplexText.getHeight() + DisplayUtil.dip2px(getActivity(), 10.0F);
        lp.height = complexHeight > groupHeight ? groupHeight: complexHeight;
        groupScroll.setLayoutParams(lp);
    }

	/**
	 * 根据列表滚动位置切换题干按钮和分隔线
	 */
	private static class QuestionScrollListener implements AbsListView.OnScrollListener {
		WeakReference<BaseRaceQuestionFragment> fragmentRef;

		public QuestionScrollListener(BaseRaceQuestionFragment fragment) {
			fragmentRef = new WeakReference<BaseRaceQuestionFragment>(fragment);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			BaseRaceQuestionFragment fragment = fragmentRef.get();
			if(fragment == null) return;
			if(fragment.question != null) {
				if(fragment.question.isGroup()) {
					if(fragment.questionList.getFirstVisiblePosition() == 0) {
						fragment.toggleGroup(false);
						fragment.setHeaderButtonsVisible(false);
					} else if(fragment.groupLayout.getVisibility() != View.VISIBLE) {
						fragment.setHeaderButtonsVisible(true);
						if(!fragment.exerciseParam.getShowPolicy().isShowExplanation() && !fragment.explanationShown) {
							// The guide call's result is stored, so the guide is tried again on
							// later scrolls until it reports that it was shown.
							fragment.explanationShown = GuideDialogHelper.showGroupPointGuideIfNeeded(fragment.getActivity(), fragment.question.getBaseQuestionType());
						}
					}
				} else {
					if(fragment.questionList.getFirstVisiblePosition() == 0) {
                        fragment.headerLine.setVisibility(View.GONE);
					} else if(fragment.groupLayout.getVisibility() != View.VISIBLE) {
                        fragment.headerLine.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onNoteZan(final Note note) {
		// Sends a like request for the note's author on the current question; a result of 3 flips
		// the local like state without a reload. Example: liked with count 4 -> unliked with 3.
		loader.startLoading();
		//点赞
		int userId = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() :
				CommonConfig.screenWidth;
		executeRequest(new RemoteIntAction(userId, String.valueOf(note.getUserId()), question.getQuestionId()),
				new RequestCallback<RequestIntResult>() {
			@Override
			public void onSuccess(RequestIntResult data) {
				loader.stopLoading();
				if(data == null) {
					return;
				}
                if(data.getResult() == 3) {
                    if(note.isHasUserDigg()) {
                        note.setDigCount(note.getDigCount() - 1);
                    } else {
                        note.setDigCount(note.getDigCount() + 1);
                    }
                    note.setHasUserDigg(!note.isHasUserDigg()); //直接更改点赞状态，不要重新请求
                }

				//更新 ListView 中用户点赞信息
				TextView view = (TextView) noteList.findViewWithTag(note.getUserId());
                if (view != null)
                {
                    if(note.isHasUserDigg()) {
                        view.setBackgroundResource(R.drawable.ic_note_zan_click);
						view.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        view.setBackgroundResource(R.drawable.ic_note_zan_normal);
                        view.setBackgroundResource(R.drawable.ic_note_zan_normal);
                    }
                }
				note.save();
				noteAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail(RequestCallback.MessageProvider error) {
				// The spinner is stopped and the request's message shown; the note is left
				// unchanged.
				loader.stopLoading();
				showToast(error.getMessage());
			}
		});
	}

	@Override
	public void onNeedRegister() {
		// Called when a note action needs a logged-in user.
		CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
	}

	@ReceiveEvents(name = "UPDATE_QUESTION_AD")
	protected void showBanner() {
		if (exerciseParam.getExerciseType().isExplain()) {
			Advertisement advertisement = BaseRaceExerciseFragment.currentAd;
			if (advertisement != null) {
				bannerAd.setVisibility(View.VISIBLE);
				webBannerAd.setVisibility(View.GONE);
				bannerAd.loadAds(advertisement.getItems(), 6);
				bannerLayout.setVisibility(View.VISIBLE);
			} else {
				bannerAd.setVisibility(View.GONE);
				webBannerAd.setVisibility(View.VISIBLE);
			}
		}
	}

	@ReceiveEvents(name = "UPDATE_FONT_SIZE")
	private void updateFontSize(int fontIndex) {
		FontManager.setFontIndex(fontIndex);
		if (questionAdapter != null) {
			questionAdapter.notifyDataSetChanged();
		}
		if (noteAdapter != null) {
			noteAdapter.notifyDataSetChanged();
		}
		headerComplexText.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_16));
		headerPosition.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_14));
		headerTotal.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_14));
		headerType.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_10));
		if (subTimer != null) {
			subTimer.setProgressSize(getActivity());
		}
	}

	@ReceiveEvents(name = "UPDATE_QUESTION_ICON")
	private void updateQuestionIcon() {
		if (questionAdapter != null) {
			questionAdapter.refreshAll();
		}
	}

	@ReceiveEvents(name = "CLOSE__AD")
	private void closeAd(int type) {
		// Type 6 is the same value showBanner passes to loadAds, so this hides the banner
		// container.
		if (6 == type) {
			bannerLayout.setVisibility(View.GONE);
		}
	}

	/** 输入型题目作答之后，更新续答位置和做题用时 */
	@ReceiveEvents(name = "AFTER_INPUT_QUESTION_ANSWER")
	private void afterInputQueAnswer(int questionId) {
		// Events for other questions are ignored, and so is an answer whose id is not this
		// question's.
		if (this.questionId == questionId) {
			UserAnswer userAnswer = question.getUserAnswer();
			if (userAnswer != null && this.questionId == userAnswer.getQuestionId()) {
				if (userAnswer.getAnswerState() != AnswerState.NONE) {
					RaceContinueState continueState = exerciseParam.getRaceContinueState();
					// An answered question moves the saved resume point to the next position.
					if(continueState != null){
						continueState.setQuestionPosition(position + 1);
						continueState.save();
					}
				}

				// Outside explain exercises, the whole seconds since startTime are stored as cost.
				// Example: start 10,000 ms, now 45,500 ms -> 35.
				if (!exerciseParam.getExerciseType().isExplain()) {
					userAnswer.setCostSeconds((int) ((System.currentTimeMillis() - startTime) / 1000));
						userAnswer.save();
				}
			}
		}
	}

	/**
	 * Builds a one-element list with the question id, one answer string per sub-answer and the
	 * cost seconds.
	 */
	protected List<RequestAnswer> buildRequestAnswers(UserAnswer userAnswer) {
		List<String> sAnswers = new ArrayList<String>();
		List<Float> sScores = new ArrayList<Float>();
		for (UserAnswer.SubUserAnswer subUserAnswer : userAnswer.getSubUserAnswers()) {
			// Answers that need formatting are formatted; an empty formatted result becomes "",
			// and other answers pass through unchanged.
			if (!TextUtils.isEmpty(subUserAnswer.getAnswer()) && AnswerTextHelper.needsFormat(subUserAnswer.getAnswer())) {
				String sTempAnswer = AnswerTextHelper.format(subUserAnswer.getAnswer());
				if (!TextUtils.isEmpty(sTempAnswer)) {
					sAnswers.add(sTempAnswer);
				} else {
					sAnswers.add("");
				}
			} else {
				sAnswers.add(subUserAnswer.getAnswer());
			}
			sScores.add(subUserAnswer.getScore());
		}
		//构造这次答题结果
		RequestAnswer RequestAnswer = new RequestAnswer(userAnswer.getQuestionId(), sAnswers, userAnswer.getCostSeconds());
		List<RequestAnswer> datas = new ArrayList<RequestAnswer>();
		datas.add(RequestAnswer);
		return datas;
	}

	/**
	 * Called after each option tap, once the answer state has been updated.
	 */
	protected abstract void onAnswerChanged(UserAnswer userAnswer);

    @ReceiveEvents(name = "QUESITON_FRAGMENT_SWITCHED")
    public void onSwitched() {
        EventBus2.clearStickyEvents(new String[] {"QUESITON_FRAGMENT_SWITCHED"});
        if (VideoTrackerManager.peekTracker(getActivity()) != null) {
            VideoTrackerManager.peekTracker(getActivity()).release();
        }
    }
    /**
     * 处理输入法导致内存泄露;
     */
    @Override
    public void onDestroy()
    {
        // The list views register themselves as touch-mode listeners on the window's tree
        // observer, so they are removed here, before super.onDestroy.
        clearInputMethodViews(getActivity());
        //移除触摸模式监听，避免内存泄露
        ViewTreeObserver treeObserver = getActivity().getWindow()
                .getDecorView().getViewTreeObserver();
        treeObserver.removeOnTouchModeChangeListener(noteList);
        treeObserver.removeOnTouchModeChangeListener(questionList);
        super.onDestroy();
    }

    /**
     * Uses reflection on three private fields of the input method manager and sets each field to
     * null when it holds a View of this context. A view from another context ends the loop; errors
     * are printed and the next field is tried.
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager == null) {
            return;
        }
        String[] keys = new String[] {
                "mCurRootView", "mServedView", "mNextServedView"
        };

        Field field;
        Object obj;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            try {
                field = mInputMethodManager.getClass().getDeclaredField(key);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                obj = field.get(mInputMethodManager);
                if (obj != null && obj instanceof View) {
                    View view = (View) obj;
                    Context viewContext = view.getContext();
                    if (viewContext == context) {
                        field.set(mInputMethodManager, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable t) {
                ThrowableExtension.printStackTrace(t);
            }
        }
    }

	/**
	 * Starts the video for the clicked entry view while holding the fragment only weakly.
	 */
	private static class VideoCallbackHolder implements ViewClickListener {

        private WeakReference<BaseRaceQuestionFragment> fragmentRef;

        public VideoCallbackHolder(BaseRaceQuestionFragment fragment) {
            fragmentRef = new WeakReference<BaseRaceQuestionFragment>(fragment);
        }


		@Override
		public void onClick2(View v) {
           BaseRaceQuestionFragment fragment = fragmentRef.get();
           if (fragment != null) {
               fragment.startVideo(v);
           }
		}
	}

    /**
     * Swipe handling on the show and hide buttons. A release more than 200 px sideways from the
     * press is ignored; upward movement closes the body, downward opens it, and no vertical
     * movement does nothing. Example: press at y 400, release at 300 -> close.
     */
    private static class GroupTouchListener implements View.OnTouchListener {

        private WeakReference<BaseRaceQuestionFragment> fragmentRef;

        public GroupTouchListener(BaseRaceQuestionFragment fragment) {
            fragmentRef = new WeakReference<BaseRaceQuestionFragment>(fragment);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            BaseRaceQuestionFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    fragment.downX = event.getX();
                    fragment.downY = event.getY();
                }break;

                case MotionEvent.ACTION_UP: {
                    fragment.upX = event.getX();
                    fragment.upY = event.getY();
                    if (Math.abs(fragment.downX - fragment.upX) > 200) {
                        return false;
                    }

                    if (fragment.downY - fragment.upY > 0) //向上滑动, 收起题干
                    {
                        fragment.toggleGroup(false);
                        fragment.toggleHeaderButtons(true);
                    }
                    else if (fragment.downY - fragment.upY < 0) //向下滑动, 展开题干
                    {
                        fragment.toggleGroup(true);
                        fragment.setHeaderButtonsVisible(false);
                    }
                }
            }
            // Returning false lets the click listener on the same button still run.
            return false;
        }
    }

    /**
     * Forwards clicks to handleButtonClick while the fragment is still reachable.
     */
    private static class HeaderClickListener implements View.OnClickListener {

        WeakReference<BaseRaceQuestionFragment> fragmentRef;

        public HeaderClickListener(BaseRaceQuestionFragment fragment) {
            fragmentRef = new WeakReference<BaseRaceQuestionFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            BaseRaceQuestionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleButtonClick(v);
            }
        }
    }

	/**
	 * The remaining tracker and player callbacks need no action here.
	 */
	@Override
	public void onPrepared(VideoTracker videoTracker) {
	}

	@Override
	public void onStarted(VideoTracker videoTracker) {
	}

	@Override
	public void onProgress(VideoTracker videoTracker, int currentPosition) {
	}

	public void onSeek(VideoTracker tracker, int position) {
	}

	public void onBufferProgress(VideoTracker tracker, int secondaryProgress, int percent) {
	}

	@Override
	public void onVideoSizeChanged(VideoTracker tracker, int width, int height) {
	}

	@Override
	public void onReleased(VideoTracker videoTracker) {

	}

	@Override
	public void onPaused(VideoTracker videoTracker) {

	}

	public void onBuffering(VideoTracker videoTracker) {

	}

	@Override
	public void onCompleted(VideoTracker videoTracker) {

	}

	/**
	 * 开始播放解析视频
	 */
	private void startVideo(View parent) {
		// Does nothing if this view is already playing; otherwise registers this fragment as a
		// listener and shows a tracker bound to the view, with a controller over the question
		// list.
		if (!VideoTrackerManager.isViewPlaying(getActivity(), parent)) {
			VideoTrackerManager.addListener(this);
			VideoTrackerManager.getTrackerForFragment(this).bindView(parent)
					.bindController(new DefaultVideoView(questionList))
					.bindOptions(this)
					.show();
		}
	}

}
