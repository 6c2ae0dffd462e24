/*
 * Shows one exercise question as a scrolling list: the question body as list rows, a header
 * holding the material text, and a footer holding the commit button, the notes list and a banner
 * ad. onBaseCreate finds the views, reads the QuestionParam argument to pick a question id, then
 * takes the question from ExerciseDataManager or requests it over the network into the shared
 * question field. Option taps rewrite the tapped sub-question's selection list and the answer
 * state, and a single-choice answer is saved and committed at once. Notes, the banner, font size
 * and video playback react to EventBus2 events and VideoTrackerManager callbacks. Subclasses
 * complete the screen through onListScrolled, onAnswerCommitted and onExplanationShown, and notes
 * stay hidden until the answer's explanation is shown.
 */
package com.up91.android.exercise.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.VideoTrackerListener;
import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;
import com.nd.android.bk.video.view.DefaultVideoView;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.loader.ModelLoader;
import com.nd.hy.android.hermes.frame.loader.ResultCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.RemoteIntAction;
import com.up91.android.exercise.action.LoadNoteListAction;
import com.up91.android.exercise.action.QuestionRequest;
import com.up91.android.exercise.listener.ViewClickListener;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.cache.ExerciseDataManager;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.Note;
import com.up91.android.exercise.service.model.NoteListResult;
import com.up91.android.exercise.service.model.RequestIntResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.adapter.NoteListAdapter;
import com.up91.android.exercise.view.adapter.QuestionListAdapter;
import com.up91.android.exercise.view.activity.ErrorQuestionExerciseActivity;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.QuestionParam;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for question pages: it owns loading, option selection, notes, the material panel
 * and video hooks, while subclasses decide what a scroll, a commit and a shown explanation do.
 */
public abstract class BaseQuestionFragment extends AssistFragment implements VideoTrackerListener,
                                                                             VideoEventListener
{
    /**
     * 题型标题栏
     */
    protected TextView positionText;//题号
    protected TextView totalText;//总题数
    protected TextView questionTypeText;//题型
    /**
     * Shown and hidden together with showGroupButton, so the header line appears only while the
     * collapse-state button does.
     */
    protected View headerDivider;
    /**
     * 主体内容区
     */
    protected ListView questionListView;//正文Listview
    /**
     * Not created in this class; attachVideoListener calls it without a null check, so it must be
     * set before a question with an analysis video finishes loading.
     */
    protected QuestionListAdapter questionAdapter;//正文adapter

    // Question context
    protected QuestionParam exerciseParam;//本类参数
    /**
     * Index into questionIds, read from the QuestionParam in parseArguments.
     */
    protected int position;
    protected int questionId;
    /**
     * Null until loadQuestion or requestQuestion fills it; most click, note and event handlers
     * below dereference it directly.
     */
    protected Question question;

    protected boolean answerLocked;
    /**
     * bottomView内控件
     */
    protected View bottomView;//footer布局
    private LinearLayout noteLayout;
    protected Button commitButton;
    private TextView writeNoteText;
    private View noteFooterView;
    private TextView checkAllNoteText;
    private ProgressBarCircularIndeterminate noteLoadingBar;
    private RelativeLayout noteLoadLayout;
    private TextView noNoteText;
    private ListView noteListView;//笔记lv
    private NoteListAdapter noteAdapter;
    /**
     * Own notes; refreshNoteViews puts them first in noteItems, and editNote depends on that
     * order.
     */
    private List<Note> myNotes;
    private List<Note> otherNotes;
    /**
     * Rebuilt on every refreshNoteViews and handed to NoteListAdapter once, so later changes show
     * through notifyDataSetChanged on the same list.
     */
    private List<Object> noteItems;//笔记合集 (包括我的笔记和其他人的笔记)
    private AdView bannerAd;//底部广告(图片类型)
    private AdWebView bannerWebAd;//底部广告(webview类型)
    protected RelativeLayout errorActionBar;
    private LinearLayout bannerLayout;
    /**
     * 材料（粘贴段）相关控件
     */
    private ImageButton showGroupButton;//显示粘贴段展开按钮
    private ImageButton hideGroupButton;//粘贴段收起按钮
    protected RelativeLayout groupLayout;
    private ScrollView groupScrollView;
    protected TextView complexText;
    private TextView scrollViewComplexText;
    protected boolean isGroupVisible = true;
    private View headerView;
    /**
     * 加载中/加载失败的提示布局
     */
    private View loadingView;
    private TextView loadingContentText;
    protected ProgressBarCircularIndeterminate loader;
    private List<Integer> questionIds;
    /**
     * Start of answer timing in milliseconds; cost is (commit time - startTime) / 1000, so a
     * commit 95,400 ms later records 95 seconds.
     */
    protected long startTime;
    protected boolean hasLoaded;
    /**
     * Written with its full name because the nested ViewClickListener below shadows the imported
     * type of the same simple name inside this class.
     */
    private com.up91.android.exercise.listener.ViewClickListener videoListener;
    protected AdapterView.OnItemClickListener itemClickListener = new OptionItemClickListener(this);
    /**
     * This is the nested View.OnClickListener, which forwards every click to onViewClicked, where
     * the view id picks the action.
     */
    protected View.OnClickListener clickListener = new ViewClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

    // 在材料按钮上检测上下滑动以展开或收起材料，始终返回false
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Attached to both material buttons next to the click listener; the vertical direction of a
     * down-to-up drag decides whether the panel opens or closes.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    upY = event.getY();
                    // A horizontal drift over 200 px cancels the gesture, e.g. down at x=100 and
                    // up at x=350 gives 250 and nothing happens.
                    float moveDownX = Math.abs(downX - upX);
                    // x轴滑动距离不能太大
                    if (moveDownX > 200)
                    {
                        break;
                    }
                    // Screen Y grows downward, so downY greater than upY means the finger moved up
                    // and the panel is hidden while the show button fades in.
                    if (downY - upY > 0)// 向上滑动
                    {
                        animateGroupPanel(false);
                        animateGroupButton(true);
                    }
                    else if (downY - upY < 0)// 向下滑动
                    {
                        animateGroupPanel(true);
                        setGroupButtonVisible(false);
                    }

                    break;
            }
            // Returning false leaves the event to the button's own touch handling, so a tap still
            // reaches the click listener.
            return false;
        }
    };
    /**
     * Set when an answer is committed; only used to compute the cost seconds from startTime.
     */
    private long commitTime;
    private NoteListAdapter.NoteActionListener loginListener = new LoginPromptListener(this);

    //Prompt login when the user is not logined
    private static class LoginPromptListener implements NoteListAdapter.NoteActionListener
    {
        WeakReference<BaseQuestionFragment> fragmentRef;

        public LoginPromptListener(BaseQuestionFragment fragment)
        {
            fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onNeedRegister()
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if(fragment != null)
            {
                fragment.showLoginDialog();
            }
        }
    }

    private NoteListAdapter.NoteClickListener noteDiggListener = new NoteDiggListener(this);

    /**
     * Forwards a like tap on a note to diggNote through a weak reference, doing nothing if the
     * fragment is gone.
     */
    private static class NoteDiggListener implements NoteListAdapter.NoteClickListener
    {
        WeakReference<BaseQuestionFragment> fragmentRef;

        public NoteDiggListener(BaseQuestionFragment fragment)
        {
            fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onNoteZan(Note note)
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if(fragment != null)
            {
                fragment.diggNote(note);
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_question;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState)
    {
        initViews();
        if (!parseArguments())
        {
            // No retry listener is passed, so bad arguments leave a plain error message and skip
            // binding the header and loading the question.
            showLoadError(getResources().getString(R.string.question_load_fail), null);
            return;
        }
        bindHeaderViews();
        initAnswerLists();
        loadQuestion(questionId);

    }

    private void initAnswerLists()
    {
        // The three note lists start empty rather than null, so note callbacks can clear and fill
        // them without null checks.
        noteItems = new ArrayList<Object>();
        myNotes = new ArrayList<Note>();
        otherNotes = new ArrayList<Note>();
    }

    /**
     * Protected so subclasses can find more views; the header and footer views are inflated with
     * no parent and attached to questionListView here.
     */
    protected void initViews()
    {
        loader = (ProgressBarCircularIndeterminate) findView(R.id.pb_loader);
        questionListView = (ListView) findView(R.id.lv_question_body);
        loadingView = findView(R.id.vg_quiz_body_loading);
        loadingContentText = (TextView) findView(R.id.tv_loading_content);

        headerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_header_question, null);
        complexText = (TextView) headerView.findViewById(R.id.tv_question_complex);

        bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom, null);//加载底部布局(包括提交按钮、笔记列表、广告) footerview
        noteFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom_note, null);//通过文本“查看全部笔记”，打开所有笔记界面
        commitButton = (Button) bottomView.findViewById(R.id.btn_commit);
        noteListView = (ListView) bottomView.findViewById(R.id.lv_note);
        // Keeps the nested note list out of the window's set of scroll containers, which Android
        // consults when the soft keyboard opens.
        noteListView.setScrollContainer(false);
        noteLayout = (LinearLayout) bottomView.findViewById(R.id.ll_note_layout);
        writeNoteText = (TextView) bottomView.findViewById(R.id.tv_write_note);
        checkAllNoteText = (TextView) noteFooterView.findViewById(R.id.tv_check_all_note);
        noteLoadingBar = (ProgressBarCircularIndeterminate) bottomView.findViewById(R.id.pb_load_note_data);
        noteLoadLayout = (RelativeLayout) bottomView.findViewById(R.id.rl_load_note_data);
        noNoteText = (TextView) bottomView.findViewById(R.id.tv_has_no_note_data);
        bannerAd = (AdView) bottomView.findViewById(R.id.ad_bander);
        bannerWebAd = (AdWebView) bottomView.findViewById(R.id.ad_web_bander);
        bannerLayout = (LinearLayout) bottomView.findViewById(R.id.ll_banner);

        questionListView.addHeaderView(headerView);
        questionListView.addFooterView(bottomView);

        // 笔记列表嵌套在底部布局中，其footer为“查看全部笔记”
        noteListView.addFooterView(noteFooterView);

        commitButton.setOnClickListener(clickListener);

        questionListView.setOnScrollListener(scrollListener);

        writeNoteText.setOnClickListener(clickListener);
        checkAllNoteText.setOnClickListener(clickListener);
        noteListView.setOnItemClickListener(new NoteItemClickListener(this));
    }

    /**
     * Passes the tapped row position to editNote; the fragment is held weakly like the other
     * listeners.
     */
    private static class NoteItemClickListener implements AdapterView.OnItemClickListener
    {
        WeakReference<BaseQuestionFragment> fragmentRef;

        public NoteItemClickListener(BaseQuestionFragment fragment)
        {
            fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if (fragment != null)
            {fragment.editNote(position);}
        }
    }

    /**
     * 点击我的笔记弹出笔记编辑弹框
     *
     * @param i 笔记的下标
     */
    private void editNote(int i)
    {
        if (myNotes != null && myNotes.size() > 0 && i < myNotes.size())
        {
            // uid is CommonConfig.screenWidth when that is non-zero, otherwise the course id from
            // the user state; the same expression appears in every note call in this class.
            final int uid = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
            final NoteEditDialogFragment dialog = NoteEditDialogFragment.newInstance(((Note) noteItems.get(i)).getContent(), uid, question.getQuestionId(), false);
            // The builder only returns the dialog made above, and the null argument is the tag
            // passed to DialogHelper.
            DialogHelper.show(this.getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>()
            {
                @Override
                public DialogFragment build()
                {
                    return dialog;
                }
            }, null);

        }
    }

    /**
     * Returns false when the Bundle, the EXERCISE_CONTAINER QuestionParam or its id list is
     * missing; a position outside the id list throws IndexOutOfBoundsException rather than
     * returning false.
     */
    private boolean parseArguments()
    {
        final Bundle args = getArguments();
        if (args == null)
        {
            return false;
        }

        exerciseParam = (QuestionParam) args.getSerializable("EXERCISE_CONTAINER");
        if (exerciseParam == null)
        {
            return false;
        }
        position = exerciseParam.getPosition();
        questionIds = exerciseParam.getQuestionIds();
        if (questionIds == null)
        {
            return false;
        }
        // questionId is chosen by position, e.g. ids [11, 42, 57] with position 1 gives 42.
        questionId = questionIds.get(position);
        return true;
    }

    @Override
    public void onPrepared(final VideoTracker tracker)
    {

    }

    @Override
    public void onStarted(final VideoTracker tracker)
    {

    }

    /**
     * Resumes playback only for a full-screen tracker, then shows the tracker whether full screen
     * or not.
     */
    @Override
    public void onActivated(final VideoTracker tracker)
    {
        if (tracker.isFullScreen())
        {
            tracker.onResume();
        }
        tracker.show();
    }

    @Override
    public void onPaused(final VideoTracker tracker)
    {

    }

    @Override
    public void onPlaybackResumed(final VideoTracker tracker)
    {

    }

    @Override
    public void onCompleted(final VideoTracker tracker)
    {

    }

    @Override
    public void onReleased(final VideoTracker tracker)
    {

    }

    /**
     * Only an inline player reacts to scrolling: at 0.2 or less visible it hides, e.g. 0.15 hides
     * and 0.35 shows again if VideoTrackerManager reports an active player.
     */
    @Override
    public void onVisibilityChanged(final float percent, final VideoTracker tracker)
    {
        if (!tracker.getFloatLayer().getVideoPlayerView().isFullScreen())
        {
            if (percent <= 0.2) // 20%及以下隐藏
            {
                tracker.hide();
            }
            else if (VideoTrackerManager.isPlayerActive())
            {
                tracker.show();
            }
        }
    }

    @Override
    public void onInfo(final VideoTracker tracker, final int what, final int extra)
    {

    }

    @Override
    public void onVideoSizeChanged(final VideoTracker tracker, final int width, final int height)
    {

    }

    @Override
    public void onProgress(final VideoTracker tracker, final int position)
    {

    }

    @Override
    public void onStateChanged(final VideoTracker tracker, final int state)
    {

    }

    /**
     * Uses getView(), so it needs the fragment's root view; these header and material views live
     * in the fragment layout, not in the list header.
     */
    private void bindHeaderViews()
    {
        positionText = (TextView) getView().findViewById(R.id.tv_header_position);
        totalText = (TextView) getView().findViewById(R.id.tv_header_total);
        questionTypeText = (TextView) getView().findViewById(R.id.tv_header_question_type);
        groupLayout = (RelativeLayout) getView().findViewById(R.id.ll_group);
        //below used for scrollview containing paste paragraph, if the content more than screen heigth, the panel can be scroll.
        groupScrollView = (ScrollView) getView().findViewById(R.id.sv_group_text);
        RelativeLayout.LayoutParams scrollLp = (RelativeLayout.LayoutParams) groupScrollView.getLayoutParams();
        // Starts the material scroll view at full display height; adjustGroupHeight shrinks it to
        // the content each time the panel opens.
        scrollLp.height = CommonUtils.getDisplayHeight(getActivity());//设置粘贴段高度
        groupScrollView.setLayoutParams(scrollLp);
        scrollViewComplexText = (TextView) getView().findViewById(R.id.tv_scroll_view_complex);
        showGroupButton = (ImageButton) getView().findViewById(R.id.ib_show_group);
        hideGroupButton = (ImageButton) getView().findViewById(R.id.ib_hide_group);
        headerDivider = getView().findViewById(R.id.question_header_line);
        showGroupButton.setOnClickListener(clickListener);
        hideGroupButton.setOnClickListener(clickListener);

        // The same touch listener is on both buttons, so a vertical swipe on either one opens or
        // closes the panel.
        showGroupButton.setOnTouchListener(touchListener);
        hideGroupButton.setOnTouchListener(touchListener);
    }

    /**
     * Reloads notes from the local store when UPDATE_NOTE is posted; reloadNotes does nothing
     * until the explanation is shown.
     */
    @ReceiveEvents(name = "UPDATE_NOTE")
    private void updateNoteData()
    {
        reloadNotes();
    }

    /**
     * Clears any retry click listener so a tap on the loading view does nothing while a load is
     * running.
     */
    private void showLoading()
    {
        questionListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setOnClickListener(null);
        loadingContentText.setText(R.string.loading);
    }

    protected void hideLoading()
    {
        questionListView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.setOnClickListener(null);
    }

    /**
     * Hides the pb_loading spinner and shows the message; a null listener leaves whatever click
     * listener the view already had.
     */
    private void showLoadError(String error, View.OnClickListener clickListener)
    {
        questionListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);

        if (clickListener != null)
        {
            loadingView.setOnClickListener(clickListener);
        }
        loadingContentText.setText(error);
    }

    /*************************** 加载题目 begin *****************/
    private void loadQuestion(final int questionId)
    {
        showLoading();

        // A question in the cache is laid out without a network call, and requestQuestion runs
        // only on a cache miss. Both paths store the result in the question field.
        question = ExerciseDataManager.getQuestion(questionId);
        if (question != null)
        {
            hideLoading();
            // The cache path shows the question at once with no loader to stop, unlike the network
            // path.
            applyTextSizes(exerciseParam, question);

            // Only questions with an analysis video get a click listener for starting playback.
            if (question.getAnalysisVideo() != null)
            {
                attachVideoListener();
            }
        }
        else
        {
            requestQuestion(questionId);
        }
    }

    /**
     * Creates one VideoStartListener lazily and reuses it for every later load.
     */
    private void attachVideoListener()
    {
        if (videoListener == null)
        {
            videoListener = new VideoStartListener(this);
        }
        questionAdapter.setVideoListener(videoListener);
    }

    /**
     * Implements the project's ViewClickListener, whose onClick2 starts video tracking on the
     * tapped view.
     */
    private static class VideoStartListener implements com.up91.android.exercise.listener.ViewClickListener
    {
        private WeakReference<BaseQuestionFragment> fragmentRef;

        public VideoStartListener(BaseQuestionFragment fragment)
        {
            fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onClick2(View view)
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.startVideoTracking(view);
            }
        }
    }

    /**
     * Both parameters are unused here; sizes come from FontManager's current index, the same four
     * sizes that updateFontSize applies.
     */
    protected void applyTextSizes(QuestionParam exerciseContainer, Question question)
    {
        complexText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_16));
        positionText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_14));
        totalText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_14));
        questionTypeText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_10));
    }

    /**
     * noNetwork only picks the image and texts; every call in this class passes false, giving the
     * empty-data variant.
     */
    protected void showFailure(final boolean noNetwork, final View.OnClickListener onClickListener)
    {
        questionListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.pb_loading).setVisibility(View.GONE);

        ImageView errorView = (ImageView) loadingView.findViewById(R.id.iv_fail);
        TextView loadTip = (TextView) loadingView.findViewById(R.id.tv_loading_tip);
        // Finds the same tv_loading_content view as the field loadingContentText, only looked up
        // under loadingView.
        final TextView loadingContentText = (TextView) loadingView.findViewById(R.id.tv_loading_content);
        errorView.setVisibility(View.VISIBLE);
        loadTip.setVisibility(View.VISIBLE);

        if (noNetwork)
        {
            errorView.setImageResource(R.drawable.no_network);
            loadingContentText.setText(R.string.no_network);
            loadTip.setText(R.string.no_network_tip);
        }
        else
        {
            errorView.setImageResource(R.drawable.data_empty);
            loadingContentText.setText(R.string.fail_load_data);
            loadTip.setText(R.string.fail_load_data_tip);
        }
        if (onClickListener != null)
        {
            loadingView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Builds the request from the course, serial, error-question type and subjective flag in
     * exerciseParam; the retry closures call back here with the same id.
     */
    private void requestQuestion(final int id)
    {
        final QuestionRequest request = new QuestionRequest(exerciseParam.getCourseId(),
                                                            id, exerciseParam.getSerialId(),
                                                            exerciseParam.getErrorQuestionType(),
                                                            exerciseParam.isSubjectiveExplain());
        executeRequest(request, new RequestCallback<Question>()
        {
            @Override
            public void onSuccess(final Question result)
            {
                // The field is assigned before the check, so an empty success leaves question null
                // and shows the retry screen, treating it like a failure.
                question = result;
                if (question == null)
                {
                    showFailure(false, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // The retry click shows the list again and starts the loader, which
                            // the next onSuccess or onFail stops.
                            hideLoading();
                            loader.start();
                            requestQuestion(id);
                        }
                    });
                    return;
                }
                // From here the cached-question path is repeated: show the list, apply sizes and
                // attach the video listener when needed.
                loader.stop();
                hideLoading();
                applyTextSizes(exerciseParam, question);
                if (question.getAnalysisVideo() != null)
                {
                    attachVideoListener();
                }
                // 通知刷新收藏状态
                EventBus2.post("UPDATE_COLLECTION");

            }

            @Override
            public void onFail(final MessageProvider provider)
            {
                // Stops the loader, then offers the same retry as an empty result.
                loader.stop();
                showFailure(false, new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        hideLoading();
                        loader.start();
                        requestQuestion(id);
                    }
                });
            }
        });
    }
    /*************************** 结束 加载题目 end *****************/

    /*************************** Action************************/
    private class ListScrollListener implements AbsListView.OnScrollListener
    {
        /**
         * Not static but holds the fragment through a weak reference like the other listeners.
         */
        WeakReference<BaseQuestionFragment> fragmentRef;

        public ListScrollListener(final BaseQuestionFragment fragment)
        {
            this.fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState)
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.onListScrolled();
            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {

        }

    }

    private static class ViewClickListener implements View.OnClickListener
    {
        WeakReference<BaseQuestionFragment> fragmentRef;

        public ViewClickListener(BaseQuestionFragment fragment)
        {
            fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onClick(final View v)
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.onViewClicked(v);
            }
        }
    }

    /**
     * Protected so subclasses can attach it to option lists; a collected fragment turns taps into
     * no-ops.
     */
    protected static class OptionItemClickListener implements AdapterView.OnItemClickListener
    {
        WeakReference<BaseQuestionFragment> fragmentRef;

        public OptionItemClickListener(BaseQuestionFragment fragment)
        {
            this.fragmentRef = new WeakReference<BaseQuestionFragment>(fragment);
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            BaseQuestionFragment fragment = fragmentRef.get();
            if (fragment == null)
            {
                return;
            }
            fragment.onOptionClicked(parent, position);
        }


    }

    /**
     * The clicked list's tag carries a SubQuestion whose indexPosition picks the stored
     * sub-question; taps are ignored when there are no sub-questions or no tag.
     */
    private void onOptionClicked(AdapterView<?> parent, int position)
    {
        SubQuestion subQuestion = (SubQuestion) parent.getTag();

        if (question.getSubQuestions() == null || question.getSubQuestions().size() <= 0 || subQuestion == null)
        {return;}

        SubQuestion localQuestion = question.getSubQuestions().get(subQuestion.getIndexPosition());
        List<Boolean> selects = localQuestion.getOptionSelects();
        if (selects == null)
        {
            // With no stored selections a list of false values is built. Choice types get one slot
            // per option, and type 30 keeps the default of 2 slots. Other objective types get one
            // slot per row of the clicked list.
            int optionSize = 2;
            // Choice types size the list by their options, type 30 keeps 2 slots, other objective
            // types use the clicked list's row count, and non-objective types keep 2.
            if (QuestionType.isObjective(localQuestion.getType()))
            {
                if (QuestionType.isChoice(localQuestion.getType()))
                {
                    optionSize = localQuestion.getOptions().size();
                }
                else if (localQuestion.getType() != 30)
                {
                    optionSize = parent.getCount();
                }
            }
            // 初始化答案
            selects = new ArrayList<Boolean>();
            for (int i = 0; i < optionSize; i++)
            {
                selects.add(false);//初始全部选项为false
            }
            // 将答案绑定到子题上
            question.getSubQuestions().get(subQuestion.getIndexPosition())
                    .setOptionSelects(selects);
        }
        // 如果选中当前选项，反选之
        if (localQuestion.isSingleChoice())
        {
            //将当前选项设置为反选，状态反转
            selects.set(position, !selects.get(position));
            for (int index = 0; index < selects.size(); index++)//遍历单选题所有选项
            {
                if (selects.get(index) && index != position)//判断不是当前选择的选项
                {
                    selects.set(index, false); // 反选非当前点击的之前选中的选项
                }
            }
        }
        else//多选题
        {
            // 就算之前没有选中当前状态也要反转以完成选中
            selects.set(position, !selects.get(position));//勾选后反选
        }
        // Refreshes only the row of the changed sub-question, found by its index in the question's
        // list.
        questionAdapter.updateSubQuestion(question.getSubQuestions().indexOf(localQuestion), localQuestion);

        // 完成作答
        question.checkAnswer(localQuestion, position, selects.get(position));

        UserAnswer userAnswer = question.getUserAnswer();
        // Type 50 is marked DONE when any sub-question has any selected option and NONE when none
        // has.
        if (question.getBaseQuestionType() == 50)
        {
            // 复合题只要有子题作答就修改状态为完成
            boolean result = false;
            for (SubQuestion subQuestion2 : question.getSubQuestions())
            {
                List<Boolean> options = subQuestion2.getOptionSelects();
                if (options != null && options.contains(true))
                {
                    result = true;
                    break;
                }
            }
            if (!result)
            {
                userAnswer.setAnswerState(AnswerState.NONE);
            }
            else
            {
                userAnswer.setAnswerState(AnswerState.DONE);
            }
        }
        else
        {
            // 如果当前小题全部未选中，作答状态置为未作答
            if (!localQuestion.getOptionSelects().contains(true))
            {
                userAnswer.setAnswerState(AnswerState.NONE);
            }
            else
            {
                userAnswer.setAnswerState(AnswerState.DONE);
            }
        }
        ListView listView = (ListView) questionListView.findViewWithTag(localQuestion);
        // A non-group single-choice list that is answered is disabled and given a white selector,
        // so it can't be changed; findViewWithTag returns null if that list isn't on screen and
        // the step is skipped.
        if (localQuestion.isSingleChoice() && !question.isGroup() && AnswerState.DONE == userAnswer.getAnswerState() && listView !=null)
        {
            // 选择了选项之后禁止作答
            listView.setEnabled(false);
            listView.setSelector(R.color.white);
        }

        // Only non-group single choice records cost seconds and turns on the explanation here;
        // other types wait for the commit button.
        if (localQuestion.isSingleChoice() && !question.isGroup())
        {
            commitTime = System.currentTimeMillis();
            userAnswer.setCostSeconds((int) ((commitTime - startTime) / 1000));

            // 显示解析
            userAnswer.setShowExplanation(true);

        }
        // 只要作答就可以提交
        commitButton.setEnabled(true);

        // Every single-choice tap, group questions included, saves the answer and question and
        // calls onAnswerCommitted without waiting for the commit button.
        if (localQuestion.isSingleChoice())
        {
            userAnswer.save();
            question.save();
            onAnswerCommitted();
        }

    }

    /**
     * Returns false with a toast at the first empty sub-answer, true when all are filled, and
     * false without a toast when there are no sub-answers.
     */
    private boolean isAllSubAnswered()
    {
        // 判断主观题子题是否全部完成
        if (question.getUserAnswer() != null && question.getUserAnswer().getSubUserAnswers() != null &&
            question.getUserAnswer().getSubUserAnswers().size() > 0)
        {
            for (UserAnswer.SubUserAnswer subUserAnswer : question.getUserAnswer().getSubUserAnswers())
            {
                if (TextUtils.isEmpty(subUserAnswer.getAnswer()))
                {
                    showToast(getString(R.string.exercise_un_done));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches by view id; an id not listed here is ignored.
     */
    private void onViewClicked(View v)
    {
        int id = v.getId();
        if (id == R.id.ib_show_group)
        {
            animateGroupPanel(true);//显示group panel
            setGroupButtonVisible(false);
        }
        else if (id == R.id.ib_hide_group)
        {
            animateGroupPanel(false);
            animateGroupButton(true);
        }
        else if (id == R.id.btn_commit)
        {
            // 如果是主观题子题，要求完成全部主观题后提交
            if (!question.isSubjectQuestion() || (question.isSubjectQuestion() && isAllSubAnswered()))
            {
                // Same timing as single choice: cost seconds, explanation shown, both records
                // saved, then the subclass hook.
                commitTime = System.currentTimeMillis();
                final int costTime = (int) ((commitTime - startTime) / 1000);
                question.getUserAnswer().setCostSeconds(costTime);
                // 显示解析
                question.getUserAnswer().setShowExplanation(true);
                question.getUserAnswer().save();
                question.save();
                onAnswerCommitted();
            }
        }
        else if (id == R.id.tv_check_all_note)
        {
            // Opens the full notes list as a dialog fragment with an empty tag.
            final int uuid = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
            final NoteFragment fragment = NoteFragment.newInstance(uuid, question.getQuestionId());
            DialogHelper.show(this.getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>()
            {
                @Override
                public DialogFragment build()
                {
                    return fragment;
                }
            }, "");
        }
        else if (id == R.id.tv_write_note)
        {
            // Users who have not registered get the login or register dialog instead of the note
            // editor.
            if (AssistModule.INSTANCE.isNoneRegisterState())
            {
                CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
            }
            else
            {
                showNoteEditor();
            }
        }
        else if (id == R.id.view_play_video)
        {
            startVideoTracking(v);
        }
    }

    /**
     * With no own note the editor opens empty and the flag is true; otherwise it opens with the
     * first own note's content and the flag false.
     */
    private void showNoteEditor()
    {
        final boolean show = myNotes == null || myNotes.size() <= 0;
        String content = (myNotes != null && myNotes.size() > 0) ? myNotes.get(0).getContent() : "";
        final int uid = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
        final NoteEditDialogFragment dialog = NoteEditDialogFragment.newInstance(content, uid, question.getQuestionId(), show);
        DialogHelper.show(this.getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>()
        {
            @Override
            public DialogFragment build()
            {
                return dialog;
            }
        }, null);
    }

    /**
     * Shows only from INVISIBLE and hides only a VISIBLE panel, so repeated taps or swipes in the
     * same direction do nothing.
     */
    protected void animateGroupPanel(boolean show)
    {
        // Shows only from INVISIBLE. Hides only a VISIBLE panel, and only when show is false.
        if (show && groupLayout.getVisibility() == View.INVISIBLE)
        {
            // Slides in from one panel height above its place (-100% of its own height) down to
            // its resting place over 400 ms.
            Animation searchBar = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            searchBar.setDuration(400);
            groupLayout.startAnimation(searchBar);
            groupLayout.setVisibility(View.VISIBLE);
            // 根据内容调整高度，不超过屏幕高度
            adjustGroupHeight();
            // 最后显示图文内容
            ComplexBodyRenderer.render(scrollViewComplexText, 0, question.getComplexBody(), getActivity(), true);
        }
        else if (!show && groupLayout.getVisibility() == View.VISIBLE)
        {
            // The reverse slide moves up by its own height over 400 ms while the panel is set
            // INVISIBLE.
            Animation searchBar = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            searchBar.setDuration(400);
            groupLayout.startAnimation(searchBar);
            groupLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades the show button in or out over 400 ms; the divider switches at once with no animation.
     */
    private void animateGroupButton(boolean show)
    {
        if (show)
        {
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(400);
            showGroupButton.startAnimation(aa);
            showGroupButton.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setDuration(400);
            showGroupButton.startAnimation(aa);
            showGroupButton.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Like animateGroupButton but without animation, used when the panel opens and the button must
     * vanish at once.
     */
    protected void setGroupButtonVisible(boolean bool)
    {
        if (bool)
        {
            showGroupButton.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            showGroupButton.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Height is the list header's material text height plus 10 dp, capped at display height; e.g.
     * 600 px text plus 20 px (10 dp at density 2) on a 1280 px screen gives 620 px.
     */
    private void adjustGroupHeight()
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupScrollView.getLayoutParams();
        int displayHeight = CommonUtils.getDisplayHeight(getActivity());
        int textContentHeight = complexText.getHeight() + DisplayUtil.dip2px(getActivity(), 10);
        lp.height = textContentHeight <= displayHeight ? textContentHeight : displayHeight;
        groupScrollView.setLayoutParams(lp);
    }

    protected abstract void onListScrolled();

    protected abstract void onAnswerCommitted();

    protected abstract void onExplanationShown();

    /**
     * Fetches notes over the network; the lists only show now if the explanation is already on,
     * otherwise refreshNoteViews keeps them hidden.
     */
    protected void loadNotes()
    {
        if (question.getUserAnswer() != null && question.getUserAnswer().isShowExplanation())
        {
            noteListView.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
        }

        noteLoadingBar.start();
        // The second argument 3 is passed to LoadNoteListAction as it stands.
        executeRequest(new LoadNoteListAction(questionId, 3), new RequestCallback<NoteListResult>()
        {

            @Override
            public void onSuccess(NoteListResult result)
            {
                // The flag is set and saved on every success, even when the result is null or
                // empty.
                question.setHasGetNoteData(true);
                question.save();
                if (result != null)
                {
                    List allNote = result.getNoteList();
                    // The lists are replaced only when the server returns notes, so an empty
                    // result keeps the notes already shown.
                    if (allNote != null && allNote.size() > 0)
                    {
                        myNotes.clear();
                        otherNotes.clear();
                        // Notes are split by their type string; a note of any other type is
                        // dropped.
                        for (Note note : (List<Note>) allNote)
                        {
                            if (note.getNoteType().equals("MY_NOTE_TYPE"))
                            {
                                myNotes.add(note);
                            }
                            else if (note.getNoteType().equals("OTHER_NOTE_TYPE"))
                            {
                                otherNotes.add(note);
                            }
                        }
                    }
                }

                refreshNoteViews();


            }

            @Override
            public void onFail(MessageProvider provider)
            {
                refreshNoteViews();
            }

        });
    }

    /**
     * Builds noteItems as all own notes followed by at most 3 other notes, e.g. 1 own and 5 others
     * gives 4 rows.
     */
    private void refreshNoteViews()
    {
        noteItems.clear();
        if (myNotes != null && myNotes.size() > 0)
        {
            noteItems.addAll(myNotes);
        }
        if (otherNotes != null && otherNotes.size() > 0)
        {
            // 他人笔记最多展示3条
            if (otherNotes.size() > 3)
            {
                noteItems.addAll(otherNotes.subList(0, 3));
            }
            else
            {noteItems.addAll(otherNotes);}
        }

        if (noteItems != null && noteItems.size() > 0)
        {
            noteLoadLayout.setVisibility(View.GONE);
            // The adapter is created on the first non-empty refresh and then reused, since it
            // holds the same noteItems list.
            if (noteAdapter == null)
            {
                noteAdapter = new NoteListAdapter(getActivity(), noteItems);
                noteListView.setAdapter(noteAdapter);
                noteAdapter.setClickListener(noteDiggListener);
                noteAdapter.setActionListener(loginListener);
            }
            else
            {
                noteAdapter.notifyDataSetChanged();
            }
        }
        else//没有笔记
        {
            noteLoadingBar.setVisibility(View.GONE);
            noNoteText.setVisibility(View.VISIBLE);//显示没有笔记文字
        }

        // Notes and the banner are shown only once the explanation is visible; without it the list
        // and its header layout are hidden.
        if (question.getUserAnswer() != null && question.getUserAnswer().isShowExplanation())
        {

            noteLayout.setVisibility(View.VISIBLE);
            if (noteListView != null)
            {noteListView.setVisibility(View.VISIBLE);}
            // 展示广告
            showBanner();
        }
        else
        {

            //没有解析的时候不显示笔记页头等布局
            noteListView.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
        }

        // The question list is refreshed too, because the note views live in its footer.
        if (questionAdapter != null)
        {questionAdapter.notifyDataSetChanged();}
    }

    /**
     * Also bound to UPDATE_NOTE, so it runs reloadNotes on that event alongside updateNoteData.
     */
    @ReceiveEvents(name = "UPDATE_NOTE")
    private void upDateNote()
    {
        reloadNotes();
    }

    /**
     * Sends a like toggle for the note and updates its count, flag and view from the reply; the
     * loader stays up until either callback runs.
     */
    public void diggNote(final Note note)
    {
        loader.start();
        final int uid = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
        executeRequest(new RemoteIntAction(uid, String.valueOf(note.getUserId()), question.getQuestionId()), new RequestCallback<RequestIntResult>()
        {

            @Override
            public void onSuccess(RequestIntResult result)
            {
                loader.stop();
                if (result == null)
                {
                    return;
                }
                //顶赞成功
                if (result.getResult() == 3)
                {
                    if (note.isHasUserDigg())
                    {//点击成功前已经有赞了，需要将赞个数减一
                        note.setDigCount(note.getDigCount() - 1);
                    }
                    else
                    {//未点赞，需要将个数加一
                        note.setDigCount(note.getDigCount() + 1);
                    }
                    note.setHasUserDigg(!note.isHasUserDigg());
                }

                // Finds the like TextView tagged with the note's user id and restyles it from the
                // current flag, even when the result was not 3.
                TextView zanTextView = (TextView) noteListView.findViewWithTag(note.getUserId());
                if (zanTextView != null)
                {
                    if (note.isHasUserDigg())
                    {
                        zanTextView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.color_note_zan_click_bg));
                        zanTextView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_has_zan));
                    }
                    else
                    {
                        zanTextView.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.color_note_zan_normal_bg));
                        zanTextView.setTextColor(ThemeManager.getThemeColor(R.attr.color_note_not_zan));
                    }
                }
                //保存笔记的点赞数据
                note.save();

                // Assumes noteAdapter exists, which holds whenever a note row was shown to be
                // tapped.
                noteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(MessageProvider provider)
            {
                loader.stop();
                showToast(provider.getMessage());
            }

        });
    }

    public void showLoginDialog()
    {
        CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
    }

    /**
     * Reads notes from the local store through a loader, restarted each time so the query runs
     * again; nothing happens until the explanation is shown.
     */
    protected void reloadNotes()
    {
        //有解析才能查看笔记
        if (question.getUserAnswer() != null && question.getUserAnswer().isShowExplanation())
        {
            final int uid = CommonConfig.screenWidth == 0 ? AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth;
            // Matches on the current user id, this question and courseId set to the uid value
            // computed above.
            final QueryCondition qc = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                    .and("questionId", question.getQuestionId()).and("courseId", uid);

            getLoaderManager().restartLoader(genLoaderId(), null,
                                             new ModelLoader<>(Note.class, new ResultCallback<List<Note>>()
            {
                @Override
                public void onResult(List<Note> result)
                {
                    if (result != null && result.size() > 0)
                    {
                        List<Note> tempMyNotes = new ArrayList<Note>();
                        List<Note> tempOtherNotes = new ArrayList<Note>();
                        for (Note note : result)
                        {
                            if (note.getNoteType().equals("MY_NOTE_TYPE"))
                            {
                                tempMyNotes.add(note);
                            }
                            else if (note.getNoteType().equals("OTHER_NOTE_TYPE"))
                            {
                                tempOtherNotes.add(note);
                            }
                        }
                        // Each list is replaced only when the new split has entries for it, so a
                        // type with no rows keeps its earlier notes.
                        if (tempMyNotes != null && tempMyNotes.size() > 0)
                        {
                            myNotes.clear();
                            myNotes.addAll(tempMyNotes);
                        }
                        if (tempOtherNotes != null && tempOtherNotes.size() > 0)
                        {
                            otherNotes.clear();
                            // The field points to the new list; this is fine because the adapter
                            // reads noteItems, which refreshNoteViews rebuilds from it.
                            otherNotes = tempOtherNotes;
                        }
                    }
                    // Made visible before the refresh; inside this branch the explanation is on,
                    // so refreshNoteViews keeps it visible.
                    noteLayout.setVisibility(View.VISIBLE);
                    refreshNoteViews();
                }

            }).setSelection(qc.getSelection(), qc.getSelectionArgs()));
        }
    }

    /**
     * Also runs on UPDATE_QUESTION_AD; the ad is the static advertisement shared through
     * BaseExerciseFragment, loaded into the image banner with type 6.
     */
    @ReceiveEvents(name = "UPDATE_QUESTION_AD")
    private void showBanner()
    {
        if (question.getUserAnswer() != null && question.getUserAnswer().isShowExplanation())
        {
            Advertisement advertisement = BaseExerciseFragment.advertisement;
            if (advertisement != null)
            {
                bannerWebAd.setVisibility(View.GONE);
                bannerAd.loadAds(advertisement.getItems(), 6);
                bannerLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // With no advertisement only the image banner is hidden; the banner layout's own
                // visibility is left as it is.
                bannerAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 6 matches the type used in showBanner, so only that banner's layout is hidden; other
     * types are ignored.
     */
    @ReceiveEvents(name = "CLOSE__AD")
    private void closeAd(int type)
    {
        if (6 == type)
        {
            bannerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the new font index in FontManager, then redraws both lists and resets the four header
     * text sizes.
     */
    @ReceiveEvents(name = "UPDATE_FONT_SIZE")
    private void updateFontSize(int indexFontSize)
    {
        FontManager.setFontIndex(indexFontSize);
        if (this.questionAdapter != null)
        {questionAdapter.notifyDataSetChanged();}
        if (noteAdapter != null)
        {noteAdapter.notifyDataSetChanged();}
        complexText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_16));
        positionText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_14));
        totalText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_14));
        questionTypeText.setTextSize(FontManager.getFontSize(this.getActivity(), R.styleable.FontSize_font_size_10));
    }

    /**
     * Lets the adapter redraw all rows when question icons change.
     */
    @ReceiveEvents(name = "UPDATE_QUESTION_ICON")
    private void updateQuestionIcon()
    {
        if (questionAdapter != null)
        {questionAdapter.refreshAll();}
    }

    /**
     * Calls onExplanationShown only for this fragment's question and only when the answer exists,
     * is not committed and shows the explanation.
     */
    @ReceiveEvents(name = "AFTER_INPUT_QUESTION_ANSWER")
    private void afterInputQueAnswer(int id)
    {
        if (this.questionId == id)
        {
            UserAnswer userAnswer = question.getUserAnswer();
            if (userAnswer != null && !userAnswer.isCommit() && userAnswer.isShowExplanation() && questionId == id)
            {
                onExplanationShown();
            }
        }
    }

    /**
     * With the explanation shown the commit button is hidden; errorActionBar is touched only
     * inside ErrorQuestionExerciseActivity, where it must already be assigned.
     */
    protected void updateCommitButton()
    {
        if (question.getUserAnswer().isShowExplanation())
        {
            commitButton.setVisibility(View.GONE);
            if (getActivity() instanceof ErrorQuestionExerciseActivity)
            {
                errorActionBar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (getActivity() instanceof ErrorQuestionExerciseActivity)
            {
                errorActionBar.setVisibility(View.GONE);
            }
            // Subjective when the first sub-question is not objective: the button shows enabled
            // with the subjective commit text.
            if (question.getSubQuestions() != null && question.getSubQuestions().size() > 0
                && !question.getSubQuestions().get(0).isObjective())//主观题
            {
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(true);
                commitButton.setText(getString(R.string.subjective_commit_answer));
            }
            else if (question.getUserAnswer().getAnswerState() != AnswerState.NONE && !QuestionType.isSingleChoice(question.getBaseQuestionType()))
            {//非单选
                commitButton.setVisibility(View.VISIBLE);
                commitButton.setEnabled(true);
            }
            else if(!QuestionType.isSingleChoice(question.getBaseQuestionType())){
                commitButton.setVisibility(View.VISIBLE);
            }else
            {//单选的时候不显示
                commitButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads three InputMethodManager fields by reflection and clears each one whose View belongs
     * to destContext.
     */
    public static void clearInputMethodLeak(Context destContext)
    {
        if (null == destContext)
        {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
        {
            return;
        }
        String[] rec = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String strRec : rec)
        {
            Field declaredField = null;
            try
            {
                declaredField = imm.getClass().getDeclaredField(strRec);
                if (!declaredField.isAccessible())
                {
                    declaredField.setAccessible(true);
                }
                Object obj = declaredField.get(imm);
                if (obj != null && obj instanceof View)
                {
                    View v = (View) obj;
                    // A view from another context ends the loop with break, so the fields after it
                    // are not checked.
                    if (v.getContext() != destContext)
                    {
                        break;// 不在当前Activity持有
                    }
                    declaredField.set(imm, null);
                }

            }
            catch (Throwable e)
            {
                e.printStackTrace();

            }
        }

    }

    /**
     * Clears the input method references before super.onDestroy and unregisters noteListView, an
     * AbsListView, as a touch-mode listener on the decor view.
     */
    @Override
    public void onDestroy()
    {
        clearInputMethodLeak(getActivity());
        Log.d(BaseQuestionFragment.class.getSimpleName(), "onDestroy");
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .removeOnTouchModeChangeListener(noteListView);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Runs on QUESITON_FRAGMENT_SWITCHED and posts the same event name, then looks up the
     * activity's tracker if one exists.
     */
    @ReceiveEvents(name = "QUESITON_FRAGMENT_SWITCHED")
    public void onSwitched()
    {
        EventBus2.post("QUESITON_FRAGMENT_SWITCHED");
        if (isVideoPlayerShown())
        {
            VideoTrackerManager.findTracker(getActivity());
        }
    }

    /**
     * Returns early if this view is already playing; otherwise it registers the fragment for
     * player events and binds a tracker to the view, a DefaultVideoView over the question list,
     * and this fragment as options.
     */
    private void startVideoTracking(final View view)
    {
        if (VideoTrackerManager.isViewPlaying(getActivity(), view))
        {
            return;
        }

        VideoTrackerManager.addListener((VideoEventListener) this); // 设置播放界面的事件监听器

        VideoTrackerManager.getTrackerForFragment((Fragment) this)
                .bindView(view)
                .bindController(new DefaultVideoView(questionListView))
                .bindOptions(this)
                .show();
    }

    /**
     * True when VideoTrackerManager.peekTracker returns a tracker for the activity.
     */
    private boolean isVideoPlayerShown()
    {
        return VideoTrackerManager.peekTracker(getActivity()) != null;
    }
}
