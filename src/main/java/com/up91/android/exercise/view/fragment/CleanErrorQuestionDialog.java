/*
 * Shows a full-screen dialog that pages through a given list of question ids so the user can redo
 * questions they previously got wrong, one CleanErrorQuestionFragment-style page per id. Arguments
 * are parsed first, and the dialog dismisses itself if the id list is missing or empty. After
 * that, views are bound and the pager adapter is built. Each page change updates currentPosition
 * and reloads currentQuestion from the local database. That question drives the favourite icon and
 * the collection popup. Collection changes go to the server through SaveCollectAction or
 * CheckPaperAnswersAction and are saved locally on success. The back button tallies this serial's
 * answers and posts a summary event before dismissing.
 */
package com.up91.android.exercise.view.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.activeandroid.query.Select;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.CheckPaperAnswersAction;
import com.up91.android.exercise.action.SaveCollectAction;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.QuestionSummary;
import com.up91.android.exercise.service.model.SaveCollectResult;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.view.adapter.CollectionLevelAdapter;
import com.up91.android.exercise.view.adapter.QuestionMoreAdapter;
import com.up91.android.exercise.view.adapter.QuestionPagerAdapter;
import com.up91.android.exercise.view.exercise.BaseExercise;
import com.up91.android.exercise.view.exercise.ComQuestionExercise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CleanErrorQuestionDialog extends AssistDialogFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Only the id list goes into the arguments Bundle, under "QUESTION_IDS", which parseArguments
     * reads back. serialId is assigned straight to the field, and finishWithResult uses it to
     * filter answers.
     */
    public static CleanErrorQuestionDialog newInstance(ArrayList<Integer> ids,
                                                       String serialId) {
        CleanErrorQuestionDialog fragment = new CleanErrorQuestionDialog();
        fragment.serialId = serialId;
        Bundle arg = new Bundle();
        arg.putSerializable("QUESTION_IDS", ids);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Question ids in paging order. Both currentPosition and the pager's current item index into
     * this list.
     */
    protected List<Integer> questionIds;
    protected BaseExercise exercise;

    private ViewStub headerStub;
    private ImageButton discussButton;
    private ImageButton wrongAlarmButton;
    private ImageButton backButton;
    private ImageButton answerCardButton;
    private ImageButton favouriteButton;
    private View loadingView;
    private ViewPager exercisePager;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * Index into questionIds of the last selected page. It starts at 0, so the first
     * updateCollectIcon call in initViews reads the first id.
     */
    private int currentPosition;
    /**
     * Locally stored Question row for the current page, or null when no row matches. It is
     * replaced on every updateCollectIcon call.
     */
    private Question currentQuestion;
    private ListView collectListView;
    private ListView moreListView;
    private PopupWindow popupWindow;
    private List<String> collectOptions;
    private List<String> moreOptions;
    private CollectionLevelAdapter collectAdapter;
    private QuestionMoreAdapter moreAdapter;
    private ProgressBarCircularIndeterminate loadingBar;
    private String serialId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise;
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromRight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the dialog style with a transparent full-screen theme before the base class
        // builds the dialog.
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // 解析参数
        if (!parseArguments()) {
            // Dismissing and returning here keeps initViews from running with no ids, where
            // updateCollectIcon would call questionIds.get(0).
            dismissAllowingStateLoss();
            return;
        }

        initViews();
    }

    private boolean parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The cast matches the ArrayList that newInstance stores. A missing key yields null,
            // which the next check turns into false.
            questionIds = (List<Integer>) args.getSerializable("QUESTION_IDS");

            if (questionIds != null && questionIds.size() > 0) {
                // The exercise object is only used to supply the show policy passed to the pager
                // adapter.
                exercise = new ComQuestionExercise();
                return true;
            }
        }

        return false;
    }

    private void initViews() {
        // The view must already exist, because every lookup here goes through getView().
        loadingBar = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_load_more);
        loadingView = getView().findViewById(R.id.exercise_loading);
        headerStub = (ViewStub) getView().findViewById(R.id.vs_header);
        exercisePager = (ViewPager) getView().findViewById(R.id.vp_exercise);
        // The header layout must be set before inflate. The button lookups below only find their
        // views once the header has been inflated.
        headerStub.setLayoutResource(R.layout.viewstub_error_question_exercise);
        headerStub.inflate();
        discussButton = (ImageButton) getView().findViewById(R.id.ib_discuss);
        wrongAlarmButton = (ImageButton) getView().findViewById(R.id.ib_wrong_alarm);
        backButton = (ImageButton) getView().findViewById(R.id.ib_back);
        answerCardButton = (ImageButton) getView().findViewById(R.id.ib_answer_card);
        favouriteButton = (ImageButton) getView().findViewById(R.id.ib_favourite);
        backButton.setOnClickListener(clickListener);
        exercisePager.setOnTouchListener(touchListener);
        exercisePager.setOnPageChangeListener(pageChangeListener);
        exercisePager.setVisibility(View.VISIBLE);
        hideLoading();

        bindButtonListeners(clickListener);
        // Needs at least one id, which parseArguments guarantees. This fills currentQuestion
        // before any favourite click can happen.
        updateCollectIcon();

        // The adapter is created once. A later call only refreshes its data, so the id list passed
        // at creation stays the one in use.
        if (pagerAdapter == null) {
            // The adapter receives the full id list and the show policy, along with a
            // CleanErrorQuestionFragment instance.
            pagerAdapter = new QuestionPagerAdapter(getActivity(), getChildFragmentManager(),
                    new CleanErrorQuestionFragment(), questionIds, exercise.getShowPolity());
            exercisePager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void hideLoading() {
        exercisePager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Clearing the click listener means the hidden loading view no longer reacts to taps.
        loadingView.setOnClickListener(null);
    }

    /**
     * Handles the header buttons by view id. The buttons are registered in initViews and
     * bindButtonListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_back) {
                finishWithResult();
            } else if (id == R.id.ib_discuss) {
                // Opens notes for the question under the pager's current item, using the course id
                // from the user state.
                NoteFragment.newInstance(AssistModule.INSTANCE.getUserState().getCourseId(),
                        questionIds.get(exercisePager.getCurrentItem())).show(getChildFragmentManager(), null);
            } else if (id == R.id.ib_wrong_alarm) {
                showPopupWindow(v, R.layout.popupwindow_question_more);
            } else if (id == R.id.ib_favourite) {
                // A negative collect result means the question is not collected. The first tap
                // collects it at level 0 and shows a toast, for example -1 becomes 0 and the
                // request sends "0". Only an already-collected question opens the level popup.
                if (currentQuestion != null && currentQuestion.getCollectResult() < 0) {
                    currentQuestion.setCollectResult(0); // 将收藏状态默认为普通
                    SaveCollectResult result = new SaveCollectResult();
                    result.setQuestionId(currentQuestion.getQuestionId() + "");
                    result.setResult(currentQuestion.getCollectResult() + "");
                    saveCollect(result, true);
                } else {
                    showPopupWindow(v, R.layout.popupwindow_favourite_category);
                }
            }
        }
    };
    /**
     * Detects a drag past the last page, which the pager cannot scroll, so the user can be told
     * there are no more questions.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        /**
         * 记录最后一个状态
         */
        int lastState = -1;
        /**
         * 记录最后滚动到的页面
         */
        int lastPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Records the page index the pager reports while scrolling. On the last page this
            // stays at questionIds.size() - 1.
            lastPosition = position;

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition in step with the pager so updateCollectIcon reads the visible
            // question's id.
            currentPosition = position;
            updateCollectIcon();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The toast needs four conditions: the last page, a change from dragging to idle, and
            // a leftward finger move. For example, with 5 ids, a drag left on index 4 that ends
            // idle, with swipedLeft set, shows "end of question". The touch listener resets
            // swipedLeft on every event.
            if (lastPosition == questionIds.size() - 1
                    && state == ViewPager.SCROLL_STATE_IDLE
                    && lastState == ViewPager.SCROLL_STATE_DRAGGING
                    && swipedLeft) {
                showToast(getString(R.string.end_of_question));
            }
            // lastState is stored after the check, so the check always compares against the
            // previous state.
            lastState = state;
        }

    };

    /**
     * downX of -1 means no press start is recorded. ACTION_MOVE fills it in when it is still at or
     * below zero.
     */
    private float downX = -1, upX;
    /**
     * 手指划过的距离大于某个固定值，则认为是向左滑动
     */
    private boolean swipedLeft;
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // swipedLeft is reset on every event, so it is true only right after the ACTION_UP
            // that ended a move more than 100 pixels to the left. For example, down at 500 and up
            // at 350 gives 150, so true; up at 450 gives 50, so false.
            swipedLeft = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downX <= 0) {
                        downX = event.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    if (downX - upX > 100) {
                        swipedLeft = true;
                    }
                    downX = -1; // 重置
                    break;
            }
            // Returning false lets the ViewPager still handle every touch, so paging works
            // normally.
            return false;
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posts the result-dialog event name with no payload whenever this dialog is dismissed,
        // before the base class handles the dismissal.
        EventBus2.post("SHOW_BRUSH_QUESTION_RESULT_DIALOG");
        super.onDismiss(dialog);
    }

    /**
     * 刷完退出，发送EventBus事件
     */
    private void finishWithResult() {
        // Selects every saved answer for the current user and this dialog's serialId.
        QueryCondition conditions = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                .and("serialId", serialId);
        List<UserAnswer> ansList = new Select()
                .from(UserAnswer.class)
                .where(conditions.getSelection(), conditions.getSelectionArgs())
                .execute();
        // User答题记录大于0
        List<Integer> allAnsweredQuestionIds = new ArrayList<Integer>();    // 统计的所有经过做题的题目ID
        List<Integer> correctIds = new ArrayList<Integer>();                // 统计答题正确的题目
        if (ansList != null && ansList.size() > 0) {
            // Only answers whose question id is in this dialog's list and whose answer-change flag
            // is set are counted. Each matching row adds one.
            for (UserAnswer ans : ansList) {
                // 统计该套刷错题已经做过的题目
                if (questionIds.contains(ans.getQuestionId()) && ans.isAnswerChange()) {
                    allAnsweredQuestionIds.add(ans.getQuestionId());

                    // 统计做对的题目
                    if (ans.getAnswerState() == AnswerState.RIGHT)
                        correctIds.add(ans.getQuestionId());
                }
            }
        }

        QuestionSummary exerciseSummary = new QuestionSummary();
        // position carries the number of answered questions and count the number answered right.
        // For example, ids [3,7,9] with changed answers for 3 (RIGHT), 7 (WRONG) and 12 give
        // position 2 and count 1.
        exerciseSummary.setPosition(allAnsweredQuestionIds.size());
        exerciseSummary.setCount(correctIds.size());
        exerciseSummary.setIds(questionIds);
        // The summary is posted before dismissing, so subscribers receive it together with the ids
        // list.
        EventBus2.post("SHOW_BRUSH_QUESTION_RESULT_DIALOG", exerciseSummary);
        dismissAllowingStateLoss();
    }

    private void bindButtonListeners(View.OnClickListener listener) {
        // The answer card is hidden in this dialog. The discuss and error icons come from the
        // current theme attributes.
        answerCardButton.setVisibility(View.GONE);
        discussButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.discuss_bg));
        wrongAlarmButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.bg_report_error_selector));

        discussButton.setOnClickListener(listener);
        wrongAlarmButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        favouriteButton.setOnClickListener(listener);
    }

    private void showPopupWindow(View view, int layoutId) {
        // The toggle acts on any showing popup: a tap while one is open only closes it, even if
        // the tap asked for a different layout.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(getActivity(), layoutId, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Gives the popup a transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setAnimationStyle(R.style.CollectPopRightAnim);
        int[] location = new int[2];
        view.getLocationInWindow(location);//获取在当前窗口内的绝对坐标

        // Places the popup 130dp left of and 49dp below the anchor's top-left corner in window
        // coordinates.
        int mxoff = DisplayUtil.dip2px(getActivity(), 130);
        int myoff = DisplayUtil.dip2px(getActivity(), 49);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - mxoff, location[1] + myoff);
        popupWindow.update();

        if (R.layout.popupwindow_question_more == layoutId) {
            moreListView = (ListView) contentView.findViewById(R.id.lv_question_more);
            // The anonymous listener set further down replaces this one, so taps in the "more"
            // list go to that handler, not to onItemClick.
            moreListView.setOnItemClickListener(this);
            // The option strings and the adapter are cached across popups, while the content view
            // and list view are rebuilt on each call.
            if (moreOptions == null) {
                moreOptions = Arrays.asList(getResources().getStringArray(R.array.question_more));
            }
            if (moreAdapter == null) {
                moreAdapter = new QuestionMoreAdapter(getActivity(), moreOptions);
            }
            moreListView.setAdapter(moreAdapter);
            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                    // Position 0 opens the font size dialog. Position 1 reports an error on the
                    // current question, or asks unregistered users to log on first.
                    if (position == 0) {
                        new ToggleFontSizeDialogFragment()
                                .show(getChildFragmentManager(), null);
                    } else if (1 == position) {
                        if (AssistModule.INSTANCE.isNoneRegisterState()) {
                            CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());

                        } else {
                            ReportErrorFragment.newInstance(AssistModule.INSTANCE.getUserState().getCourseId(),
                                    questionIds.get(exercisePager.getCurrentItem()))
                                    .show(getChildFragmentManager(), null);
                        }

                    }
                }
            });

        } else if (R.layout.popupwindow_favourite_category == layoutId) {
            collectListView = (ListView) contentView.findViewById(R.id.lv_collection);
            // Taps in the collection list go to onItemClick, which treats each position as a
            // collect level.
            collectListView.setOnItemClickListener(this);
            if (collectOptions == null) {
                collectOptions = Arrays.asList(getResources().getStringArray(R.array.question_collect));
            }
            if (collectAdapter == null) {
                collectAdapter = new CollectionLevelAdapter(getActivity(), collectOptions);
            }
            if (currentQuestion != null) {
                // The collect result doubles as the list index to highlight, for example level 2
                // selects the third row.
                collectAdapter.setSelectedItem(currentQuestion.getCollectResult());
            }

            collectListView.setAdapter(collectAdapter);
        }
    }

    /**
     * 每次题变了，更新右上角的收藏图标
     */
    private void updateCollectIcon() {
        // currentPosition must be a valid index into questionIds, or get throws.
        QueryCondition conditions = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId())
                .and("questionId", questionIds.get(currentPosition).intValue());
        // Re-reading the row on each call makes locally saved collect changes show up in the icon.
        currentQuestion = new Select().from(Question.class)
                .where(conditions.getSelection(), conditions.getSelectionArgs())
                .executeSingle();
        // With no stored row, the icon stays as it was and currentQuestion stays null, which turns
        // favourite taps into popups and makes onItemClick return early.
        if (currentQuestion == null) return;
        int result = currentQuestion.getCollectResult();
        // Maps the collect result to an icon: negative means not collected, 0 is normal, and 1, 2
        // and 3 are coloured levels. Any other value leaves the icon unchanged.
        if (result < 0) {
            favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_cancel_collection));
        } else if (result == 0) {
            favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_n));
        } else if (1 == result) {
            favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_yellow));
        } else if (2 == result) {
            favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_red));
        } else if (3 == result) {
            favouriteButton.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_favourite_green));
        }
    }

    /**
     * A null result is ignored. The question is captured in a final local, so the callback saves
     * the question that was changed even if the page changes before the reply arrives.
     */
    private void saveCollect(SaveCollectResult result, final boolean isShowToast) {
        if (result == null) return;
        loadingBar.show();
        final Question question = currentQuestion;
        executeRequest(new SaveCollectAction(result), new RequestCallback<None>() {

            @Override
            public void onSuccess(None obj) {
                loadingBar.hide();
                if (isShowToast) {
                    showToast(getResources().getString(R.string.collection_success));
                }

                // The row is saved only on success, and updateCollectIcon then re-reads it. On
                // failure the in-memory level stays changed but is neither saved nor shown.
                question.save();
                updateCollectIcon();
            }

            @Override
            public void onFail(MessageProvider error) {
                loadingBar.hide();
                showToast(error.getMessage());
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The popup is closed first, so it closes even when the tap turns out to change nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        SaveCollectResult result = new SaveCollectResult();
        if (currentQuestion == null) return;
        // Picking the level the question already has does nothing, for example tapping row 2 when
        // the level is 2.
        if (position == currentQuestion.getCollectResult()) return; // 说明重复选一样的

            // 取消收藏
        if (position == collectOptions.size() - 1) {
            // The last option means cancel. For example, with 5 options, position 4 cancels
            // instead of saving a level 4.
            cancelCollection(currentQuestion.getQuestionId());
        } else { // 普通收藏
            // Any other position becomes the new level. It is sent without a toast and saved
            // through saveCollect's callback.
            currentQuestion.setCollectResult(position);
            result.setQuestionId(currentQuestion.getQuestionId() + "");
            result.setResult(currentQuestion.getCollectResult() + "");
            saveCollect(result, false);
        }
    }

    /**
     * Sends a single-id list through CheckPaperAnswersAction. Only a true reply marks the captured
     * question as not collected, with -1, saves it and refreshes the icon.
     */
    private void cancelCollection(int qid) {
        loadingBar.show();
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(qid);
        final Question question = currentQuestion;
        executeRequest(new CheckPaperAnswersAction(list), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                loadingBar.hide();
                if (result) {
                    showToast(getResources().getString(R.string.cancel_collection));
                    question.setCollectResult(-1);
                    question.save();
                    updateCollectIcon();
                }

            }

            @Override
            public void onFail(MessageProvider error) {
                loadingBar.hide();
                showToast(error.getMessage());
            }
        });
	}
}
