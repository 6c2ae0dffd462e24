/*
 * Drives a swipeable exercise screen: a pager of questions inside a slide menu, a header toolbar
 * with a timer, note, error-report, favourite, scratch and answer-card buttons, and a
 * loading/error panel. onBaseCreate asks the subclass to validate its arguments, then initViews
 * inflates the menu layouts, binds views, wires listeners and calls startLoading, which has the
 * subclass fill questionIds and request data; showExerciseReady later calls prepareExerciseView,
 * reveals the pager, wires the toolbar and starts the timer. Each page change updates
 * currentPosition, re-reads the current question's collect state from the local database into
 * currentQuestion, and resumes or pauses the timer from the stored answer. Collecting and
 * cancelling go through server actions and are saved locally only on success. Event-bus receivers
 * let other screens pause the timer, refresh the favourite icon, change the timer font or hide the
 * toolbar.
 */
package com.up91.android.exercise.view.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.assist.view.widget.slidemenu.SlideMenu;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.AdvertisementAction;
import com.up91.android.exercise.action.CheckPaperAnswersAction;
import com.up91.android.exercise.action.SaveCollectAction;
import com.up91.android.exercise.service.model.SaveCollectResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;
import com.up91.android.exercise.view.activity.ErrorQuestionExerciseActivity;
import com.up91.android.exercise.view.activity.MyNoteExerciseActivity;
import com.up91.android.exercise.view.adapter.CollectionLevelAdapter;
import com.up91.android.exercise.view.adapter.QuestionMoreAdapter;
import com.up91.android.exercise.view.adapter.QuestionPagerAdapter;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.BaseExercise;
import com.up91.android.exercise.view.widget.CircleProgressView;
import com.up91.android.exercise.view.widget.CustomViewPager;
import com.up91.android.exercise.view.widget.TimerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 习题父类，所有习题逻辑父类
 */
public abstract class BaseExerciseFragment extends TrackAssistFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SlideMenu.OnSlideStateChangeListener {

    /**
     * 浮标主界面 - 头部视图
     */
    protected LinearLayout llHeader;

    /**
     * Given the viewstub_error_question_exercise layout in initFunctionViews; a ViewStub removes
     * itself when inflated, so it can be inflated only once per view.
     */
    protected ViewStub headerStub;

    protected ImageButton ibBack;
    protected ImageButton ibScratch;

    protected ImageButton ibDiscuss;
    protected ImageButton ibWrongAlarm;
    /**
     * Its icon is chosen by setFavouriteBg from currentQuestion's collect result; its listener is
     * removed while no local question row exists.
     */
    private ImageButton ibFavourite;
    /**
     * Restarted from zero by setFunctionClickListener; paused on onStop, on the PAUSE_TIMER event,
     * when notes or the error report open, when the current question has no local row, and when
     * its answer explanation is already shown.
     */
    protected TimerView timerView;
    protected ImageButton ibAnswerCard;
    /**
     * 浮标主界面 - 内容视图
     */
    protected CustomViewPager exercisePager;
    /**
     * Shared panel for the spinner, the network-error state and the load-failed state;
     * showLoading, showContent and showErrorView switch it against the pager.
     */
    protected View loadingView;
    protected TextView loadingTextView;
    protected QuestionPagerAdapter exercisePagerAdapter;
    /**
     * Shown while a next page, a collect change or a cancel request is in flight, and hidden in
     * their callbacks.
     */
    protected ProgressBarCircularIndeterminate loadMoreProgress;
    /**
     * 广告
     */
    public static Advertisement advertisement;

    protected BaseExercise exercise;

    /**
     * Only read here: compared with the scrolled page in onPageScrollStateChanged to tell the last
     * question overall from the last loaded question.
     */
    protected int totalCount;
    /**
     * 当前题目位置
     */
    protected int currentPosition;
    /**
     * 以下是对应的 收藏题目弹出 是否收藏问题环参数.
     */
    private Question currentQuestion;
    /**
     * Built afresh in showPopupWindow on each opening of the category popup; item clicks go to
     * this fragment's onItemClick.
     */
    private ListView collectionListView;
    /**
     * Loaded once from R.array.question_collect; an item's index is the collect result sent to the
     * server, and the last index means cancel.
     */
    private List<String> collectCategories;
    private CollectionLevelAdapter collectCategoryAdapter;
    /**
     * 以下是对应的 更多(字体,报错) 参数.
     */
    private List<String> questionMoreItems;
    /**
     * Recreated with each popup; its click listener is replaced by an anonymous one in
     * showPopupWindow.
     */
    private ListView questionMoreListView;
    private QuestionMoreAdapter questionMoreAdapter;
    /**
     * At most one popup is tracked; a toolbar tap while it is showing only dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * 题目ID
     */
    protected List<Integer> questionIds = new ArrayList<>();
    /**
     * 以下是 广告 参数
     */
    private int sortOrder;
    /**
     * Paging values passed unchanged to AdvertisementAction; sortOrder is never assigned in this
     * class, so it stays 0.
     */
    private int adOffset = 6;
    private int adLimit = 10;
    private boolean adRandom = true;
    private int adPageSize = 6;

    /**
     * Parent into which the exercise layout and one end-of-section menu layout are inflated; it
     * reports slide progress to onSlidePercent.
     */
    private SlideMenu slideMenu;

    /**
     * Its alpha follows how far the slide menu is open, see onSlidePercent.
     */
    private View shadowView;
    private TextView menuTipView;
    protected TextView tvMenuNextKnowledge;
    protected TextView tvMenuFinish;
    //Fragment视图横向滑动
    private float touchDownX;
    /**
     * Set by pagerTouchListener after a leftward swipe of more than 100 px and read by
     * onPageScrollStateChanged to decide whether the end-of-list action runs.
     */
    private boolean endOfListGesture;
    /**
     * Cached so later scratch taps hand DialogHelper the same instance instead of building a new
     * one.
     */
    private ScratchDialogFragment scratchDialog;

    /**
     * If the subclass rejects its arguments the activity is finished and no view is touched;
     * initViews runs only for valid arguments.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        if (!isArgumentsValid()) {
            getActivity().finish();
            return;
        }
        initViews();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_slide_menu;
    }

    /**
     * Order matters: layouts must be inflated into slideMenu before any findViewById below, the
     * menu views must exist before onContinueBrush binds them, and startLoading comes last because
     * it drives loadingView and the pager.
     */
    protected void initViews() {

        slideMenu = (SlideMenu) getView().findViewById(R.id.slideMenu);
        // Exercise content first, then one menu: BrushExerciseActivity gets the score menu, every
        // other activity the next-knowledge menu with a finish tip.
        inflateMenuLayout(R.layout.fragment_exercise);
        if (getActivity() instanceof BrushExerciseActivity) {
            inflateMenuLayout(R.layout.fragment_refresh_question_next_knowledge_node);
        } else {
            inflateMenuLayout(R.layout.fragment_next_knowledge_node);
        }

        llHeader = (LinearLayout) getView().findViewById(R.id.ll_header);
        headerStub = (ViewStub) getView().findViewById(R.id.vs_header);
        exercisePager = (CustomViewPager) getView().findViewById(R.id.vp_exercise);
        loadingView = getView().findViewById(R.id.exercise_loading);
        loadingTextView = (TextView) getView().findViewById(R.id.tv_loading_content);
        loadMoreProgress = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_load_more);
        shadowView = getView().findViewById(R.id.view_shadow);
        //初始化自定义View
        initFunctionViews();
        // Binds views from whichever menu layout was inflated above, so it must follow the
        // inflateMenuLayout calls.
        onContinueBrush();

        exercisePager.setOnPageChangeListener(pageChangeListener);
        exercisePager.setOnTouchListener(pagerTouchListener);

        slideMenu.setOnSlideStateChangeListener(this);
        startLoading();
    }

    /**
     * Binds the slide menu's views for the menu variant chosen in initViews: the brush variant
     * fills the correct and error counts from correctCount and errorCount and shows a 0% rate,
     * other variants show a finish tip picked by activity type. Both variants share the
     * next-knowledge and finish buttons, routed to onClick.
     */
    private void onContinueBrush() {
        if (getActivity() instanceof BrushExerciseActivity) {
            correctRateView = (CircleProgressView) getView().findViewById(R.id.cpv_menu_correct_rate);
            tvMenuCorrectAnswer = (TextView) getView().findViewById(R.id.tv_menu_correct_answer);
            tvMenuErrorAnswer = (TextView) getView().findViewById(R.id.tv_menu_error_answer);
            tvMenuAnswerTime = (TextView) getView().findViewById(R.id.tv_menu_answer_time);
            tvMenuTotalCorrectRate = (TextView) getView().findViewById(R.id.tv_menu_total_correct_rate);
            tvMenuTitleTip = (TextView) getView().findViewById(R.id.tv_menu_title_tip);
            llEvaluationApp = (LinearLayout) findView(R.id.ll_evaluation_app);
            tvGiveEvaluate = (TextView) findView(R.id.tv_give_evaluate);
            //init
            tvMenuCorrectAnswer.setText(String.valueOf(correctCount));
            tvMenuErrorAnswer.setText(String.valueOf(errorCount));

            // Builds "0%" with the number in LargeSize and the percent sign in SmallSize: length
            // is 2, so span 0..1 covers "0" and span 1..2 covers "%".
            SpannableString correctRate = new SpannableString(String.valueOf(0) + "%");
            correctRate.setSpan(new TextAppearanceSpan(getActivity(), R.style.LargeSize), 0, correctRate.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            correctRate.setSpan(new TextAppearanceSpan(getActivity(), R.style.SmallSize), correctRate.length() - 1, correctRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMenuTotalCorrectRate.setText(correctRate, TextView.BufferType.SPANNABLE);

        } else {
            menuTipView = (TextView) getView().findViewById(R.id.tv_menu_tip);
            if (getActivity() instanceof ErrorQuestionExerciseActivity) {
                menuTipView.setText(getString(R.string.has_finish_cur_error_question));
            } else {
                menuTipView.setText(getString(R.string.has_finish_cur_collect_question));
            }
        }

        tvMenuNextKnowledge = (TextView) getView().findViewById(R.id.tv_menu_next_knowledge);
        tvMenuFinish = (TextView) getView().findViewById(R.id.tv_menu_finish);

        tvMenuNextKnowledge.setOnClickListener(this);
        tvMenuFinish.setOnClickListener(this);

        // Zero width removes the shadow on the secondary side of the slide menu.
        slideMenu.setSecondaryShadowWidth(0.0f);

        if (!(getActivity() instanceof MyNoteExerciseActivity)) {
            slideMenu.setSlideDirection(1);

        } else {
            slideMenu.setSlideDirection(2);
        }


    }

    /**
     * Attaches the inflated layout directly to slideMenu (attachToRoot is true); does nothing if
     * the layout had no slideMenu id.
     */
    private void inflateMenuLayout(int layoutResId) {
        if (slideMenu == null) {
            return;
        }
        LayoutInflater.from(getActivity()).inflate(layoutResId, slideMenu, true);
    }

    /**
     * Inflates the header stub and binds the toolbar. Only back and scratch get listeners here so
     * they work while loading; the other buttons are wired by setFunctionClickListener once data
     * is ready.
     */
    protected void initFunctionViews() {
        headerStub.setLayoutResource(R.layout.viewstub_error_question_exercise);
        headerStub.inflate();

        ibDiscuss = (ImageButton) getView().findViewById(R.id.ib_discuss);
        ibWrongAlarm = (ImageButton) getView().findViewById(R.id.ib_wrong_alarm);
        ibBack = (ImageButton) getView().findViewById(R.id.ib_back);
        ibFavourite = (ImageButton) getView().findViewById(R.id.ib_favourite);
        ibAnswerCard = (ImageButton) getView().findViewById(R.id.ib_answer_card);
        timerView = (TimerView) getView().findViewById(R.id.tv_timer);
        functionLayout = (RelativeLayout) getView().findViewById(R.id.rl_function);
        nextKnowledgeTitle = (TextView) getView().findViewById(R.id.tv_next_knowledge_title);
        timerView.setTimeMode(TimerView.TimerState.TIME_MODE);
        ibBack.setOnClickListener(toolbarClickListener);
        // Same font size lookup that the UPDATE_FONT_SIZE receiver repeats when the user changes
        // size.
        timerView.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_20));

        ibScratch = (ImageButton) findView(R.id.ib_scratch);
        ibScratch.setOnClickListener(toolbarClickListener);
    }


    /**
     * Shows the non-network failure panel; its tap retry shows the spinner and calls
     * requestExerciseData again, without repeating the network check or loadQuestions from
     * startLoading.
     */
    protected void showLoadFailed() {
        // showContent clears the old panel listener first; showErrorView then hides the pager
        // again, so the net result is the failure panel.
        showContent();
        showErrorView(false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestExerciseData();
            }
        });
    }

    @ReceiveEvents(name = "PAUSE_TIMER")
    private void pauseTimer() {
        // Null check covers the event arriving before initFunctionViews has bound the timer.
        if (timerView != null && timerView.isRunning()) {
            timerView.pause();
        }
    }

    /**
     * 显示loading界面.
     */
    protected void showLoading() {
        // Resets the panel to spinner mode and drops any retry listener left by showErrorView, so
        // taps during loading do nothing.
        exercisePager.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.iv_fail).setVisibility(View.GONE);
        loadingView.findViewById(R.id.tv_loading_tip).setVisibility(View.GONE);
        loadingView.setOnClickListener(null);
        loadingTextView.setText(R.string.build_exercise);
    }

    /**
     * 显示Loading完毕后，显示其他内容的UI.
     */
    protected void showContent() {
        // Also clears the panel listener so a hidden retry handler cannot fire later.
        exercisePager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingView.setOnClickListener(null);
    }

    /**
     * 显示错误信息.
     */
    protected void showErrorView(boolean isNetworkError, View.OnClickListener onClickListener) {
        // isNetworkError picks the no-network image and texts, otherwise the data-empty ones; a
        // null listener leaves the panel untappable, as startLoading does when offline.
        exercisePager.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
        ImageView iv = (ImageView) loadingView.findViewById(R.id.iv_fail);
        TextView tv = (TextView) loadingView.findViewById(R.id.tv_loading_tip);
        iv.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);

        if (isNetworkError) {
            iv.setImageResource(R.drawable.no_network);
            loadingTextView.setText(R.string.no_network);
            tv.setText(R.string.no_network_tip);
        } else {
            iv.setImageResource(R.drawable.data_empty);
            loadingTextView.setText(R.string.fail_load_data);
            tv.setText(R.string.fail_load_data_tip);
        }
        if (onClickListener != null) {
            loadingView.setOnClickListener(onClickListener);
        }
    }

    /**
     * 准备动画，请求数据.
     */
    protected void startLoading() {
        // Offline, the network error panel is shown with no retry and nothing is requested;
        // otherwise the subclass first builds questionIds in loadQuestions, then requests the
        // exercise data.
        showLoading();
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            showErrorView(true, null);
            return;
        }
        // Resets the values kept in CommonConfig that the discuss handler and setTvHeaderTimer
        // later read.
        CommonConfig.setScreenSize(AssistModule.INSTANCE.getUserState().getCourseId(), 0);
        loadQuestions();
        requestExerciseData();
    }

    /**
     * 初始化数据的条件准备好了，初始化习题UI
     */
    protected void showExerciseReady() {
        // The subclass builds the pager content before the panel is swapped to show it.
        prepareExerciseView();
        showContent();
        //先设置头部
        setFunctionClickListener(toolbarClickListener);
        // Reads questionIds at the pager's current index, so questionIds must hold at least one id
        // by now or the get call throws.
        setFavouriteBg();
        loadAdvertisement();
        // When a next-knowledge title is showing, after 2000 ms the title fades up and out while
        // the toolbar and timer fade in.
        if (nextKnowledgeTitle.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(nextKnowledgeTitle.getText())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateHeader(true);
                }
            }, 2000);
        }
    }

    /**
     * 设置工具栏点击事件.
     */
    protected void setFunctionClickListener(View.OnClickListener listener) {
        // Applies the themed icons, attaches the same listener to every toolbar button, and
        // restarts the timer from zero on each call.
        ibDiscuss.setImageResource(ThemeManager.getThemeResourceId(R.attr.discuss_bg));
        ibWrongAlarm.setImageResource(ThemeManager.getThemeResourceId(R.attr.bg_report_error_selector));
        ibDiscuss.setOnClickListener(listener);
        ibWrongAlarm.setOnClickListener(listener);

        ibBack.setOnClickListener(listener);
        ibFavourite.setOnClickListener(listener);
        ibAnswerCard.setImageResource(R.drawable.answer_card_bg);
        ibAnswerCard.setOnClickListener(listener);

        timerView.setVisibility(View.VISIBLE);
        timerView.start(0);
    }


    /**
     * Disabled shows the greyed icons and removes the favourite, discuss and report listeners so
     * taps do nothing; enabled restores themed discuss and report icons and always attaches
     * toolbarClickListener, leaving the favourite icon to setFavouriteBg.
     */
    protected void setCollectButtonsEnabled(boolean enabled) {
        if (enabled) {
            ibDiscuss.setImageResource(ThemeManager.getThemeResourceId(R.attr.discuss_bg));
            ibWrongAlarm.setImageResource(ThemeManager.getThemeResourceId(R.attr.bg_report_error_selector));
            ibDiscuss.setOnClickListener(toolbarClickListener);
            ibWrongAlarm.setOnClickListener(toolbarClickListener);
            ibFavourite.setOnClickListener(toolbarClickListener);
        } else {
            ibFavourite.setImageResource(R.drawable.ic_favourite_p);
            ibDiscuss.setImageResource(R.drawable.discuss_p);
            ibWrongAlarm.setImageResource(R.drawable.ic_report_error_p);
            ibFavourite.setOnClickListener(null);
            ibDiscuss.setOnClickListener(null);
            ibWrongAlarm.setOnClickListener(null);
        }
    }

    /**
     * Toggles a popup beside the tapped button: a showing popup is dismissed and nothing else
     * happens; otherwise a new window and content view are built, while the string lists and
     * adapters are created once and reused.
     */
    private void showPopupWindow(View view, int layoutId) {

        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else {
            View contentView = View.inflate(getActivity(), layoutId, null);
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            //设置外部可点击
            popupWindow.setOutsideTouchable(true);
            /* 设置弹出窗口特征 */
            popupWindow.setFocusable(true);
            /* 设置背景,这个没什么效果，不添加会报错 */
            popupWindow.setBackgroundDrawable(new ColorDrawable(0000000000));
            popupWindow.setAnimationStyle(R.style.CollectPopRightAnim);
            int[] location = new int[2];
            // Window coordinates of the anchor, so the offsets below are relative to where the
            // button sits on screen.
            view.getLocationInWindow(location);
            //控制popupwindow的显示位置
            int x = DisplayUtil.dip2px(getActivity(), 130);
            int y = DisplayUtil.dip2px(getActivity(), 49);
            /* 显示窗口 */
            popupWindow.showAtLocation(view,
                    Gravity.NO_GRAVITY,
                    location[0] - x,
                    location[1] + y); //设置layout在PopupWindow中显示的位置
            popupWindow.update();

            // The more menu: item 0 opens the font size dialog, item 1 opens the error report for
            // registered users, pausing the timer first.
            if (R.layout.popupwindow_question_more == layoutId) {
                questionMoreListView = (ListView) contentView.findViewById(R.id.lv_question_more);
                questionMoreListView.setOnItemClickListener(this);
                if (null == questionMoreItems) {
                    String[] qustionMoreItemNames = getResources().getStringArray(R.array.question_more);
                    questionMoreItems = Arrays.asList(qustionMoreItemNames);
                }
                if (null == questionMoreAdapter) {
                    questionMoreAdapter = new QuestionMoreAdapter(getActivity(), questionMoreItems);
                }
                questionMoreListView.setAdapter(questionMoreAdapter);
                // Replaces the listener set just above, so this fragment's onItemClick never runs
                // for the more menu.
                questionMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //dismiss
                        popupWindow.dismiss();
                        if (0 == position) {
                            ToggleFontSizeDialogFragment fragment = new ToggleFontSizeDialogFragment();
                            fragment.show(getChildFragmentManager(), null);
                        } else if (1 == position) {
                            if (AssistModule.INSTANCE.isNoneRegisterState()) {
                                CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
                            } else {
                                // 显示报错界面时，暂停计时器
                                if (timerView != null && timerView.isRunning()) {
                                    timerView.pause();
                                }
                                ReportErrorFragment fragment = ReportErrorFragment.newInstance(AssistModule.INSTANCE.getUserState().getCourseId(),
                                        questionIds.get(exercisePager.getCurrentItem()));
                                fragment.show(getChildFragmentManager(), null);
                            }
                        }
                    }
                });
            } else if (R.layout.popupwindow_favourite_category == layoutId) {
                // Category list clicks reach onItemClick; the adapter marks the current question's
                // collect result as the selected row.
                collectionListView = (ListView) contentView.findViewById(R.id.lv_collection);
                collectionListView.setOnItemClickListener(this);
                if (null == collectCategories) {
                    String[] levels = getResources().getStringArray(R.array.question_collect);
                    collectCategories = Arrays.asList(levels);
                }
                if (collectCategoryAdapter == null) {
                    collectCategoryAdapter = new CollectionLevelAdapter(getActivity(), collectCategories);
                }
                if (null != currentQuestion) {
                    collectCategoryAdapter.setSelectedItem(currentQuestion.getCollectResult());
                }
                collectionListView.setAdapter(collectCategoryAdapter);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only after questions are loaded and the timer is shown, re-reads the current answer state so
     * the timer resumes unless the explanation is already shown, mirroring the pause in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (timerView != null && timerView.getVisibility() == View.VISIBLE) {
            if (null != questionIds && questionIds.size() > 0) {
                setTvHeaderTimer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses whenever the screen leaves view; onResume decides whether to restart it.
        if (timerView != null) {
            timerView.pause();
        }
    }

    /**
     * Toolbar row that animateHeader fades and slides and HIDE_OR_SHOW_HEADER_VIEW hides or shows.
     */
    private RelativeLayout functionLayout;
    protected TextView nextKnowledgeTitle;

    /**
     * 提示条 动画 设置
     *
     * @param show
     */
    protected void animateHeader(boolean show) {
        nextKnowledgeTitle.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator cateAlpha, cateTrans,
                ibFuntionAlpha, ibFuntionTrans,
                timerViewAlpha, timerViewTrans;
        if (show) {
            cateAlpha = ObjectAnimator.ofFloat(nextKnowledgeTitle, "alpha", 1f, 0f);
            cateTrans = ObjectAnimator.ofFloat(nextKnowledgeTitle, "translationY", 0,
                    -DisplayUtil.dip2px(AppContextHolder.getContext(), 25));

            ibFuntionAlpha = ObjectAnimator.ofFloat(functionLayout, "alpha", 0f, 1f);
            ibFuntionTrans = ObjectAnimator.ofFloat(functionLayout, "translationY",
                    DisplayUtil.dip2px(AppContextHolder.getContext(), 25), 0);

            timerViewAlpha = ObjectAnimator.ofFloat(timerView, "alpha", 0f, 1f);
            timerViewTrans = ObjectAnimator.ofFloat(timerView, "translationY",
                    DisplayUtil.dip2px(AppContextHolder.getContext(), 25), 0);
        } else {
            cateAlpha = ObjectAnimator.ofFloat(nextKnowledgeTitle, "alpha", 0f, 1f);
            cateTrans = ObjectAnimator.ofFloat(nextKnowledgeTitle, "translationY",
                    -DisplayUtil.dip2px(AppContextHolder.getContext(), 25), 0);

            ibFuntionAlpha = ObjectAnimator.ofFloat(functionLayout, "alpha", 1f, 0f);
            ibFuntionTrans = ObjectAnimator.ofFloat(functionLayout, "translationY", 0,
                    DisplayUtil.dip2px(AppContextHolder.getContext(), 25));

            timerViewAlpha = ObjectAnimator.ofFloat(timerView, "alpha", 1f, 0f);
            timerViewTrans = ObjectAnimator.ofFloat(timerView, "translationY", 0,
                    DisplayUtil.dip2px(AppContextHolder.getContext(), 25));
        }
        animatorSet.playTogether(cateAlpha, cateTrans, ibFuntionAlpha, ibFuntionTrans,
                timerViewAlpha, timerViewTrans);
        animatorSet.setDuration(1000);//动画时长
        animatorSet.start();
    }

    /**
     * 翻页时根据用户做答情况 更新时间显示，
     * 查询当前题是否已提交,给对应的提交动作，则不在更新时时间
     */
    @ReceiveEvents(name = "UPDATE_HEADER_TIMER")
    private void setTvHeaderTimer() {
        // Looks up the stored UserAnswer for this user, course and current question, with raceId
        // matched against CommonConfig.screenHeight.
        final long uid = AssistModule.INSTANCE.getUserState().getUserId();
        final int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        QueryCondition condition = new QueryCondition("uid", uid)
                .and("raceId", CommonConfig.screenHeight)
                .and("courseId", courseId)
                .and("questionId", questionIds.get(exercisePager.getCurrentItem()));
        UserAnswer mUserAnswer = new Select().from(UserAnswer.class).where(condition.getSelection(), condition.getArgs()).executeSingle();
        // A shown explanation marks the question as submitted, so the timer stops; otherwise a
        // paused timer resumes from its current count scaled by 1000 (a count of 42 starts at
        // 42000), and only once currentQuestion is loaded. A running timer is left alone.
        if (mUserAnswer != null && mUserAnswer.isShowExplanation() &&
                mUserAnswer.getQuestionId() == questionIds.get(exercisePager.getCurrentItem())) {
            timerView.pause();
        } else {
            if (timerView.getStatus() == TimerView.TimerState.PAUSE) {
                if (currentQuestion != null) {
                    timerView.start(timerView.getCountDownTime() * 1000);
                }
            }
        }
    }

    /**
     * 设置标记状态
     */
    @ReceiveEvents(name = "UPDATE_COLLECTION")
    protected void setFavouriteBg() {
        // Also refreshes currentQuestion, which the collect and cancel handlers read, from the
        // local Question row for this user and the current page.
        final long uid = AssistModule.INSTANCE.getUserState().getUserId();
        QueryCondition condition = new QueryCondition("uid", uid)
                .and("questionId", questionIds.get(exercisePager.getCurrentItem()));
        currentQuestion = new Select()
                .from(Question.class)
                .where(condition.getSelection(), condition.getArgs())
                .executeSingle();
        // No local row means the question cannot be collected, discussed or reported, so those
        // buttons are disabled and the timer paused.
        if (currentQuestion == null) {
            setCollectButtonsEnabled(false);
            timerView.pause();
            return;
        }
        setCollectButtonsEnabled(true);
        //呼应onResume，设置剩余提交时间
        setTvHeaderTimer();
        // Negative means not collected, 0 the plain favourite, 1 yellow, 2 red, 3 green; any other
        // value keeps the previous icon.
        int result = currentQuestion.getCollectResult();
        //设置红黄绿色标记
        if (result < 0) {
            ibFavourite.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_cancel_collection));
        } else if (result == 0) {
            ibFavourite.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_n));
        } else if (1 == result) {
            ibFavourite.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_yellow));
        } else if (2 == result) {
            ibFavourite.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_red));
        } else if (3 == result) {
            ibFavourite.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_green));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Closes an open menu with animation before running the subclass hook.
        if (R.id.tv_menu_next_knowledge == id) {
            if (slideMenu != null && slideMenu.isOpen()) {
                slideMenu.close(true);
            }
            onNextKnowledgeClick();
        } else if (R.id.tv_menu_finish == id) {
            // Asks listeners to save brush answers before the activity closes.
            EventBus2.send("SAVE_BRUSH_QUESTION_ANSWER");
            getActivity().finish();
        }
    }

    /**
     * Hook for the next-knowledge menu button; does nothing unless overridden.
     */
    protected void onNextKnowledgeClick() {

    }

    /**
     * Single dispatcher for toolbar buttons, chosen by view id.
     */
    protected View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.ib_back == id) {
                doBack();
            } else if (R.id.ib_discuss == id) {
                //暂停时间
                if (timerView != null && timerView.isRunning()) {
                    timerView.pause();
                }
                // Uses CommonConfig.screenWidth as the course id when it is non-zero, else the
                // user's current course.
                NoteFragment fragment = NoteFragment.newInstance(CommonConfig.screenWidth == 0 ?
                        AssistModule.INSTANCE.getUserState().getCourseId() : CommonConfig.screenWidth,
                        questionIds.get(exercisePager.getCurrentItem()));
                fragment.show(getChildFragmentManager(), null);
            } else if (R.id.ib_wrong_alarm == id) {

                showPopupWindow(v, R.layout.popupwindow_question_more);

            } else if (R.id.ib_favourite == id) {
                MobclickAgent.onEvent(getActivity(), "REFRESH_CLICK_COLLECTION");
                if (AssistModule.INSTANCE.isNoneRegisterState()) {
                    CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
                } else {
                    // The offline check returns early, so the close-dialog post below is skipped
                    // in that case.
                    if (!CommonUtils.isNetworkConnected(getActivity())) {
                        showToast(getResources().getString(R.string.network_connet_fail));
                        return;
                    }
                    // An uncollected question (negative result) is collected straight into
                    // category 0 with a success toast; an already collected one opens the category
                    // popup to change or cancel.
                    if (null != currentQuestion && currentQuestion.getCollectResult() < 0) {
                        // Only the in-memory copy changes here; the local save happens in
                        // saveCollect's success callback.
                        currentQuestion.setCollectResult(0);
                        SaveCollectResult saveCollectResult = new SaveCollectResult();
                        saveCollectResult.setQuestionId("" + currentQuestion.getQuestionId());
                        saveCollectResult.setResult("" + currentQuestion.getCollectResult());
                        saveCollect(saveCollectResult, true);
                    } else {
                        showPopupWindow(v, R.layout.popupwindow_favourite_category);
                    }
                }
            } else if (R.id.ib_answer_card == id) {
                showAnswerCard();
            } else if (R.id.ib_scratch == id) {
                // The tag lets DialogHelper find the dialog; the builder reuses the cached
                // instance.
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

            // Only back, discuss, favourite and report ask the answer input dialog to close;
            // answer card and scratch do not.
            if (R.id.ib_back == id || R.id.ib_discuss == id
                    || R.id.ib_favourite == id
                    || R.id.ib_wrong_alarm == id)
                EventBus2.post("CLOSE_INPUT_ANSWER_DIALOG");
        }
    };

    /**
     * 收藏
     */
    private void saveCollect(final SaveCollectResult saveCollectResult, final boolean isShowToast) {
        // Captures currentQuestion at call time, so a page change during the request still saves
        // the question that was tapped. On success the row is saved, the icon is refreshed for
        // whatever page is now current, and UPDATE_COLLECTION is posted; on failure only the
        // spinner and a message change.
        if (null == saveCollectResult) {
            return;
        }
        loadMoreProgress.showProgress();
        final Question question = currentQuestion;
        executeRequest(new SaveCollectAction(saveCollectResult), new RequestCallback<None>() {
            @Override
            public void onSuccess(None none) {
                loadMoreProgress.hideProgress();
                // Without a captured question there is nothing to save or refresh.
                if (null == question) {
                    return;
                }
                if (isShowToast) {
                    showToast(getResources().getString(R.string.collection_success));
                }
                question.save();
                setFavouriteBg();
                EventBus2.post("UPDATE_COLLECTION"); // 我的收藏 counts again
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                loadMoreProgress.hideProgress();
                showToast(messageProvider.getMessage());
            }
        });
    }

    /**
     * 子类重写onBack
     */
    @ReceiveEvents(name = "KEYCODE_BACK")
    protected abstract void doBack();

    /**
     * 显示答题卡.
     */
    protected void showAnswerCard() {
    }

    /**
     * 判断子类所需要的参数是否有效，如果无效，则子类覆写对应的方法时，不可继续往下走，需要及时return.
     *
     * @return false:参数不合法，true，合法。
     */
    protected abstract boolean isArgumentsValid();

    /**
     * 试卷不同，请求数据的方法不同.
     */
    protected abstract void requestExerciseData();

    /**
     * 只要请求到了试卷(或试题)信息，就准备显示试卷信息.
     */
    protected abstract void prepareExerciseView();


    /**
     * 加载下一页试卷
     */
    protected abstract void loadNextPage();

    /**
     * 子类组合questionIds.
     */
    public void loadQuestions() {
    }

    /**
     * 收藏分类列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Category popup click: the popup is dismissed first, and nothing more happens without a
        // current question.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (null == currentQuestion) {
            return;
        }
        //保存收藏题目的结果
        SaveCollectResult saveCollectResult = new SaveCollectResult();
        // Picking the current category does nothing; the last entry cancels the collection, any
        // other index becomes the new result, saved without a toast. With four entries, index 3
        // cancels and index 1 on a question already at 1 returns.
        if (position == currentQuestion.getCollectResult()) {
            return;
        } else if (position == collectCategories.size() - 1) {   //取消收藏
            MobclickAgent.onEvent(getActivity(), "REFRESH_CANCEL_COLLECTION");
            cancelCollect(currentQuestion.getQuestionId());
        } else {
            MobclickAgent.onEvent(getActivity(), "REFRESH_SELECTION_COLLECTION_CLASSIFY");
            currentQuestion.setCollectResult(position);
            saveCollectResult.setQuestionId("" + currentQuestion.getQuestionId());
            saveCollectResult.setResult("" + currentQuestion.getCollectResult());
            saveCollect(saveCollectResult, false);
        }
    }

    /**
     * 取消收藏
     *
     * @param questionId 题目Id
     */
    private void cancelCollect(final int questionId) {
        // Sends the single question id to CheckPaperAnswersAction; a true result marks the
        // question -1, saves and refreshes it, posts UPDATE_COLLECTION, and on the collect screen
        // drops the question from its list. A false result only hides the spinner.
        loadMoreProgress.showProgress();
        ArrayList<Integer> checkModels = new ArrayList<Integer>();
        checkModels.add(questionId);
        // Captured before the request so a later page change does not redirect the update to
        // another question.
        final Question question = currentQuestion;
        executeRequest(new CheckPaperAnswersAction(checkModels), new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                loadMoreProgress.hideProgress();
                if (result) {
                    showToast(getResources().getString(R.string.cancel_collection));
                    question.setCollectResult(-1);
                    question.save();
                    setFavouriteBg();
                    EventBus2.post("UPDATE_COLLECTION"); // 我的收藏 counts again
                    if (BaseExerciseFragment.this instanceof CollectExerciseFragment) {
                        ((CollectExerciseFragment) BaseExerciseFragment.this).removeCollectedQuestion(questionId);
                    }
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                loadMoreProgress.hideProgress();
                showToast(messageProvider.getMessage());
            }
        });
    }


    /**
     * The ad is kept in a static field, so it is shared by every instance and cleared before each
     * request; it is set only when a non-empty result finishes loading, which also posts
     * UPDATE_QUESTION_AD. Empty results and failures leave it null.
     */
    protected void loadAdvertisement() {
        advertisement = null;
        executeRequest(new AdvertisementAction(adOffset, sortOrder, adLimit, adRandom, adPageSize), new RequestCallback<Advertisement>() {
            @Override
            public void onSuccess(Advertisement slideAds) {
                if (null != slideAds) {
                    if (null == slideAds.getItems() || slideAds.getItems().size() <= 0) {
                    } else {
                        slideAds.setiLoadAdListener(new AdvertisementListener() {
                            @Override
                            public void onAdLoaded(Advertisement ad) {
                                advertisement = ad;
                                EventBus2.post("UPDATE_QUESTION_AD");
                            }

                            @Override
                            public void onStart() {
                                advertisement = null;
                            }
                        });
                    }

                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {


            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Previous scroll state and last scrolled page, kept so onPageScrollStateChanged can spot
        // a drag ending at the edge.
        int scrollState = -1;
        int scrollPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            scrollPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            // Prefetches when exactly 10 loaded ids remain past the selected page: with 30 ids,
            // selecting index 20 loads the next page. Only equality triggers, so a jump past index
            // 20 does not.
            if (questionIds.size() - position == 10) {
                loadNextPage();
            }
            // A page beyond the loaded ids snaps back to the last loaded one; otherwise the
            // favourite icon and timer follow the new question.
            if (position < questionIds.size()) {
                //更新进度
                currentPosition = position;
                //刷新随堂练习收藏标签
                setFavouriteBg();
                setTvHeaderTimer();
            } else {
                exercisePager.setCurrentItem(questionIds.size() - 1);
            }
            EventBus2.send("QUESITON_FRAGMENT_SWITCHED");

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag that settles on the overall last question is treated as a swipe past the end:
            // with the leftward gesture flagged, it opens the answer card when that button is
            // shown, or shows an end toast on the note screen.
            if (scrollPosition == totalCount - 1 && state == ViewPager.SCROLL_STATE_IDLE
                    && this.scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                if (endOfListGesture) {
                    if (ibAnswerCard.getVisibility() == View.VISIBLE) {
                        //答题模式
                        showAnswerCard();
                    } else if (getActivity() instanceof MyNoteExerciseActivity) {
                        //我的笔记
                        showToast(getString(R.string.end_of_question));
                    }
                }
            } else if (scrollPosition == questionIds.size() - 1
                    && scrollPosition != totalCount - 1
                    && state == ViewPager.SCROLL_STATE_IDLE
                    && this.scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                loadNextPage();//加载下一页试卷
                loadMoreProgress.showProgress();
            }
            // Stored after the checks so the next call compares against this state.
            this.scrollState = state;
        }
    };

    /**
     * Clears the swipe flag on every event and sets it only on finger lift when the pager's
     * recorded down X exceeds the lift X by over 100 px: down 500, up 350 gives 150, so it is set.
     * Returns false so the pager still handles the touch.
     */
    View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            endOfListGesture = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Despite its name, touchDownX holds the lift X here.
                    touchDownX = event.getX();
                    if (exercisePager.getDownX() - touchDownX > 100) {
                        endOfListGesture = true;
                    }
                    break;
            }
            return false;
        }
    };

    //********************SlidMenu************************
    protected int correctCount;
    protected int errorCount;
    /**
     * Score widgets of the brush menu, bound only for BrushExerciseActivity and null otherwise.
     */
    protected CircleProgressView correctRateView;
    protected TextView tvMenuTotalCorrectRate;
    protected TextView tvMenuCorrectAnswer;
    protected TextView tvMenuErrorAnswer;
    protected TextView tvMenuAnswerTime;
    protected TextView tvMenuTitleTip;
    protected LinearLayout llEvaluationApp;
    protected TextView tvGiveEvaluate;

    @Override
    public void onSlideStateChanged(int state) {

    }

    /**
     * A non-negative percent hides the shadow; a negative one shows it with alpha of the absolute
     * percent, so half open gives 0.5.
     */
    @Override
    public void onSlidePercent(float percent) {
        if (percent >= 0.0f) {
            shadowView.setVisibility(View.GONE);
        } else {
            // The shadow is still hidden only on the first opening frame, so the brush menu's time
            // text is refreshed once per opening from the timer.
            if (View.GONE == shadowView.getVisibility() && getActivity() instanceof BrushExerciseActivity) {
                tvMenuAnswerTime.setText(CommonUtils.formatUseTime(timerView.getCountDownTime()));
            }
            shadowView.setVisibility(View.VISIBLE);
            com.nineoldandroids.view.ViewHelper.setAlpha(shadowView, Math.abs(percent));
            // Shows the video tracker while the activity has a video playing.
            if (VideoTrackerManager.isActivityPlaying(getActivity())) {
                VideoTracker videoTracker = VideoTrackerManager.peekTracker(getActivity());
                if (null != videoTracker) {
                    videoTracker.show();
                }
            }
        }
        Log.d("@@@", "percent = " + percent);
    }

    //****************************************************
    @ReceiveEvents(name = "JUMP_COURSE_DETAIL")
    private void jump2CourseDetails(final CourseJumpInfo courseJumpInfo) {
        // Clears JUMP_COURSE_DETAIL events held by the bus before handling this one, then checks
        // enrolment: enrolled users go to the study screen, others to the course detail page.
        EventBus2.clearEvents(new String[]{"JUMP_COURSE_DETAIL"});
        executeRequest(new CourseEnrollmentCheck(courseJumpInfo.getCourseId()), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                final FragmentActivity activity = getActivity();
                // The check is asynchronous, so a missing result or a finishing activity stops the
                // jump.
                if (result == null || activity == null || activity.isFinishing()) {
                    return;
                }
                if (result) {
                    // The course id is cast to int for the study screen, while the detail page
                    // takes it uncast.
                    CourseStudyActivity.launch(activity, (int) courseJumpInfo.getCourseId(), false);
                } else {
                    CourseDetailActivityV2.start(activity, courseJumpInfo.getCourseId(), courseJumpInfo.getTitle());
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
            }
        });

    }

    /**
     * Keeps the timer text in step with the font size chosen in the font dialog.
     */
    @ReceiveEvents(name = "UPDATE_FONT_SIZE")
    private void updateFontSize() {
        //更新字体大小
        timerView.setTextSize(FontManager.getFontSize(getActivity(), R.styleable.FontSize_font_size_20));
    }

    /**
     * Hides or shows only the toolbar row; the header and timer keep their visibility.
     */
    @ReceiveEvents(name = "HIDE_OR_SHOW_HEADER_VIEW")
    private void hideOrShowHeaderView(boolean isHide) {
        if (isHide) {
            functionLayout.setVisibility(View.GONE);
        } else {
            functionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait shows the header and turns the custom pager's scroll flag on; landscape hides
        // the header and turns it off.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llHeader.setVisibility(View.VISIBLE);
            exercisePager.setScanScroll(true);
        } else {
            llHeader.setVisibility(View.GONE);
            exercisePager.setScanScroll(false);
        }
    }
}
