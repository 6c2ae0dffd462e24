/*
 * Shows a bottom-sliding dialog for one race, built from either a Race or a FinishRace passed
 * under the "race" key, and picks one of five display states from the server time and the race's
 * begin and end times. onBaseCreate first derives times and state, then drives the view setup
 * (refreshTexts and the show* methods) and starts a RaceCountDownTimer. The timer either counts
 * down to a start, or counts elapsed time up and switches to the out-of-time view at 80% of the
 * race duration. The state field, elapsedMillis and popupWindow are shared between the timer
 * callbacks and the show* methods, which rewrite the same views on each transition.
 */
package com.up91.android.exercise.view.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.io.Serializable;
import java.util.Date;

/**
 * 竞赛对话框.
 */

public class RaceFragmentDialog extends AssistDialogFragment implements View.OnClickListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.CommonsDialog);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.race_dialog;
  }

  @Override
  protected void onBaseCreate(Bundle savedInstanceState) {
    bindViews();
    Object obj;
    if (savedInstanceState == null) {
      obj = getArguments();
    } else {
      obj = savedInstanceState;
    }
    // Captured once; resolveStatus measures the countdown and elapsed time against this snapshot,
    // not the live clock.
    serverTime = AssistSession.getInstance().getServerTime();
    // The same key is read from arguments and from saved state, so either source must hold the
    // race under "race".
    Serializable serializable = ((Bundle)obj).getSerializable("race");
    if (serializable instanceof Race) {
      race = (Race)serializable;
      // Must run before resolveStatus, which reads beginDate and progressThreshold set here.
      resolveRaceTimes();
      resolveStatus(race.getStatus());
      // 显示竞赛标题
      raceNameText.setText(race.getTitle() + " ");
    } else if (serializable instanceof FinishRace) {
      final Serializable userRaceStateObj = ((Bundle)obj).getSerializable("race_state");
      finishRace = (FinishRace)serializable;
      UserRaceState userRaceState = null;
      if (userRaceStateObj != null && userRaceStateObj instanceof UserRaceState) {
        userRaceState = (UserRaceState)userRaceStateObj;
      }
      // Only a race state whose status is 5 gets the late-entry countdown; a missing or other
      // state leads to the finished view.
      if (userRaceState != null && userRaceState.getStatus() == 5) {
        // 显示进入竞赛分钟对应的毫秒
        state = statePassIntoWait;
        final long totalCountDownTime = 10 * 60 * 1000;

        // Remaining time of a ten-minute window from the race's begin time, e.g. begin 3 minutes
        // ago gives 600000 - 180000 = 420000 ms, a 7-minute countdown.
        countDownMillis = totalCountDownTime - (AssistSession.getInstance().getServerTime() - TimeUtil.parseServerTime(finishRace.getBeginTime()).getTime());
      } else {
        state = stateFinished;
      }
      resolveRaceTimes();
      // 显示竞赛标题
      raceNameText.setText(finishRace.getTitle());
    }
    refreshTexts();
    bindClickListeners();
    if (state == stateNotStarted || state == statePassIntoWait) {
      // Countdown states run down countDownMillis, ticking once per second.
      countDownTimer = new RaceCountDownTimer(countDownMillis, 1000L);
    } else if (state == stateInProgress || state == stateOutOfTime) {
      // Running states count only the time left until the end, e.g. a 3600000 ms race with 1200000
      // ms elapsed gets a 2400000 ms timer.
      countDownTimer = new RaceCountDownTimer(totalDurationMillis - elapsedMillis,
          1000L);
      alignIndicator();
    }
    // The finished view hides the timer, so the custom font is loaded only when the time text is
    // shown.
    if (state != stateFinished) {
      final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "time.otf");
      timeText.setTypeface(typeface);
    }
    if (countDownTimer != null) {
      countDownTimer.start();
    }
  }

  /**
   * Places the marker at 80% of the bar's width, matching progressThreshold's 80% of the duration.
   */
  private void alignIndicator() {
    // The bar's width is 0 until laid out, so the margin is set in a layout callback, e.g. a 500
    // px bar gives a 400 px margin.
    timeProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cannotPassIndicator.getLayoutParams();
        layoutParams.setMargins(timeProgressBar.getWidth() * 80 / 100, 0, 0, 0);
        cannotPassIndicator.setLayoutParams(layoutParams);
        // Removing the listener makes the placement run once per call instead of on every later
        // layout pass.
        timeProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  @Override
  protected int getThemeResId() {
    return R.style.DialogAnimFromBottom;
  }

  private void bindViews() {
    typeImage = (ImageView)findViewById2(R.id.im_race_type);
    raceNameText = (TextView)findViewById2(R.id.tv_race_name);
    progressLayout = (RelativeLayout)findViewById2(R.id.rl_progress_layout);
    startTimeText = (TextView)findViewById2(R.id.tv_start_time);
    endTimeText = (TextView)findViewById2(R.id.tv_end_time);
    timeProgressBar = (ProgressBar)findViewById2(R.id.pb_time_progress);
    cannotPassIndicator = findViewById2(R.id.cannot_passinto_indicate);
    timerLayout = (RelativeLayout)findViewById2(R.id.rl_timer);
    timeText = (TextView)findViewById2(R.id.tv_time);
    timeTypeText = (TextView)findViewById2(R.id.tv_time_type);
    cannotIntoRaceLayout = (LinearLayout)findViewById2(R.id.ll_cannot_into_race);
    subjectCountText = (TextView)findViewById2(R.id.tv_subject_count);
    raceTimeText = (TextView)findViewById2(R.id.tv_race_time);
    joinCountText = (TextView)findViewById2(R.id.tv_join_count);
    raceModelLayout = (RelativeLayout)findViewById2(R.id.rl_race_model);
    raceModelText = (TextView)findViewById2(R.id.tv_race_modle);
    joinCountLayout = (RelativeLayout)findViewById2(R.id.rl_join_count);
    passIntoButton = (TextView)findViewById2(R.id.tv_pass_into);
    questionIcon = (ImageView)findViewById2(R.id.iv_question_icon);
  }

  /**
   * Copies the shared fields from whichever model is set, preferring race; exerciseType set here
   * later picks the screen onClick opens.
   */
  private void resolveRaceTimes() {
    if (race != null) {
      exerciseType = ExerciseType.RACE_NORMAL_RESPONSE;
      raceMode = race.getMode();
      raceId = race.getRaceId();
      beginDate = TimeUtil.parseServerTime(race.getBeginTime());
      endDate = TimeUtil.parseServerTime(race.getEndTime());
      questionCount = race.getQuestionCount();
    } else if (finishRace != null) {
      exerciseType = ExerciseType.RACE_FINISH_RESPONSE;
      raceMode = finishRace.getMode();
      raceId = finishRace.getRaceId();
      beginDate = TimeUtil.parseServerTime(finishRace.getBeginTime());
      endDate = TimeUtil.parseServerTime(finishRace.getEndTime());
      questionCount = finishRace.getQuestionCount();
    }
    // E.g. begin 10:00 and end 11:00 give 3600000 ms and a threshold of 2880000 ms (48 minutes).
    totalDurationMillis = endDate.getTime() - beginDate.getTime();
    progressThreshold = (int)(totalDurationMillis * 80 / 100);
  }

  private void refreshTexts() {
    // Duration is shown in whole minutes; 3600000 / 60000 gives 60.
    raceTimeText.setText(String.format(getActivity().getString(R.string.race_all_time), totalDurationMillis / 60000L));
    subjectCountText.setText(String.format(getActivity().getString(R.string.race_total_subject_count), questionCount));
    // Mode 2 shows the type image and question icon and selects the flash_race label; any other
    // mode selects standard_race.
    if (raceMode == 2) {
      typeImage.setVisibility(View.VISIBLE);
      questionIcon.setVisibility(View.VISIBLE);
      raceModelText.setText(getResources().getString(R.string.flash_race));
    } else {
      raceModelText.setText(getResources().getString(R.string.standard_race));
    }
    if (state == stateNotStarted) {
      showNotStarted();
    } else if (state == stateInProgress) {
      showInProgress();
    } else if (state == stateOutOfTime) {
      showOutOfTime();
    } else if (state == statePassIntoWait) {
      showNotStarted();
      passIntoButton.setText(R.string.pass_into_race);
      timeTypeText.setText(R.string.supply_count_down_time);
    } else {
      showFinished();
    }
  }

  /**
   * The progress bar works in seconds so the millisecond values fit the int range the bar takes.
   */
  private void showInProgress() {
    timerLayout.setVisibility(View.VISIBLE);
    timerLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_common_f7));
    startTimeText.setText(TimeUtil.getTimeShort(beginDate));
    endTimeText.setText(TimeUtil.getTimeShort(endDate));
    // 进度条
    timeProgressBar.setMax((int)(totalDurationMillis / 1000));
    timeProgressBar.setProgress((int)(elapsedMillis / 1000));
    progressLayout.setVisibility(View.VISIBLE);
    passIntoButton.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.login_common_btn));
    // 计时
    timeText.setTextColor(ThemeManager.getThemeColor(R.attr.color_drawer_course));
    long elapsedSeconds = elapsedMillis / 1000;
    // Shows elapsed time as hours, minutes and seconds, e.g. 3725 s gives 01 : 02 : 05.
    timeText.setText(String.format("%02d  :  %02d  :  %02d", elapsedSeconds / 60 / 60, (elapsedSeconds / 60) % 60, elapsedSeconds % 60));

    timeTypeText.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_54_gray_38));
    timeTypeText.setText(R.string.has_started_time);
    passIntoButton.setText(R.string.pass_into_race);
  }

  private void showNotStarted() {
    timerLayout.setVisibility(View.VISIBLE);
    progressLayout.setVisibility(View.GONE);
    // 倒计时样式这里用蓝色
    timerLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_primary_blue));
    timeText.setBackgroundResource(R.drawable.down_count_time_bg);
    timeText.setTextColor(ThemeManager.getThemeColor(R.attr.color_left_drawer_account));
    timeTypeText.setTextColor(ThemeManager.getThemeColor(R.attr.color_left_drawer_account));
    timeTypeText.setText(R.string.count_down_time);
    passIntoButton.setText(R.string.race_no_started);
    passIntoButton.setEnabled(false);
  }

  private void showFinished() {
    // Only a FinishRace carries a join count, so the count row stays hidden for a Race.
    if (finishRace != null) {
      joinCountLayout.setVisibility(View.VISIBLE);
      joinCountText.setText(String.format(getActivity().getString(R.string.join_count), finishRace.getJoinCount()));
    }
    passIntoButton.setText(R.string.pass_into_race);
    passIntoButton.setEnabled(true);
    timerLayout.setVisibility(View.GONE);
    progressLayout.setVisibility(View.GONE);
    cannotIntoRaceLayout.setVisibility(View.GONE);
  }

  /**
   * The model row takes clicks only in mode 2, so the popup can be opened only there.
   */
  private void bindClickListeners() {
    passIntoButton.setOnClickListener(this);
    if (raceMode == 2) {
      raceModelLayout.setOnClickListener(this);
    }
  }

  /**
   * Status 1 means a countdown to begin; any other status is treated as started and split at
   * progressThreshold.
   */
  private void resolveStatus(int raceStatus) {
    if (raceStatus == 1) {
      state = stateNotStarted;
      countDownMillis = beginDate.getTime() - serverTime;
    } else {
      // E.g. begin 50 minutes ago on a 60-minute race gives 3000000 ms, over the 2880000 ms
      // threshold, so out of time.
      elapsedMillis = serverTime - beginDate.getTime();
      if (elapsedMillis >= progressThreshold) {
        state = stateOutOfTime;
      } else {
        state = stateInProgress;
      }
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.tv_pass_into) {
      // The dialog is dismissed first, then the exercise screen matching exerciseType is opened.
      dismissAllowingStateLoss();
      if (exerciseType == ExerciseType.RACE_NORMAL_RESPONSE) {
        ExerciseNavigator.startRaceExercise(getActivity(), race);
      } else if (exerciseType == ExerciseType.RACE_FINISH_RESPONSE) {
        ExerciseNavigator.startFinishRaceExercise(getActivity(), finishRace);
      }
    } else if (view.getId() == R.id.rl_race_model) {
      showRaceModelPopup(view);
    }
  }

  private void showRaceModelPopup(View anchor) {
    final View contentView = View.inflate(getActivity(), R.layout.icon_question_popupwindow, null);
    // Kept in a field so showOutOfTime and the timer's onFinish can dismiss it.
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setAnimationStyle(R.style.PopupAnimation);
    int[] location = new int[2];
    anchor.getLocationInWindow(location);
    // EXTRA_X is negative, so subtracting it moves the popup 124 dp right of the anchor; EXTRA_Y
    // moves it 32 dp up.
    final int EXTRA_X = DisplayUtil.dip2px(getActivity(), -124F);
    final int EXTRA_Y = DisplayUtil.dip2px(getActivity(), 32F);
    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - EXTRA_X, location[1] - EXTRA_Y);
  }

  /**
   * Entered from onBaseCreate or from a tick crossing the threshold, so an open model popup is
   * closed first.
   */
  private void showOutOfTime() {
    if (popupWindow != null) {
      popupWindow.dismiss();
    }
    timerLayout.setVisibility(View.VISIBLE);
    startTimeText.setText(TimeUtil.getTimeShort(beginDate));
    endTimeText.setText(TimeUtil.getTimeShort(endDate));
    // 进度条
    timeProgressBar.setMax((int)(totalDurationMillis / 1000));
    timeProgressBar.setProgress((int)(elapsedMillis / 1000));
    progressLayout.setVisibility(View.VISIBLE);
    timeTypeText.setText(R.string.has_started_time);
    cannotIntoRaceLayout.setVisibility(View.VISIBLE);
    passIntoButton.setText(R.string.race_out_off_time);
    passIntoButton.setEnabled(false);
    timerLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_common_f7));
    timeText.setTextColor(ThemeManager.getThemeColor(R.attr.color_drawer_course));
    timeTypeText.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_54_gray_38));
    cannotIntoRaceLayout.setVisibility(View.VISIBLE);
    // Re-aligns the marker, since this path can be reached from a tick without the alignIndicator
    // call in onBaseCreate.
    alignIndicator();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getDialog() != null && getDialog().getWindow() != null) {
      int[] screenWH = DeviceScreenUtils.getScreenSize(getActivity());
      // Width is the screen width less 32 dp; the current height is kept.
      getDialog().getWindow().setLayout(screenWH[0] - DensityUtil.dip2px(getActivity(), 32F), getDialog().getWindow().getAttributes().height);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Any stop closes the dialog, and cancelling the timer ends the tick and finish callbacks that
    // write to the views.
    dismissAllowingStateLoss();
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    // The listener is told on every stop, whether or not the dialog was already dismissed.
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  public static interface DismissListener {

    void onDismiss();
  }

  /**
   * One second ticks either count down in the wait states or count elapsed time up in the running
   * states.
   */
  private class RaceCountDownTimer extends CountDownTimer {

    /**
     * Seconds shown by the next refresh of timeText; remaining time in the wait states, elapsed
     * time in the running ones.
     */
    private long secondsLeft;

    public RaceCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntillFinished) {
      updateSeconds(millisUntillFinished);
      // 更新剩余时间
      timeText.setText(String.format("%02d  :  %02d  :  %02d", secondsLeft / 60 / 60, (secondsLeft / 60) % 60, secondsLeft % 60));
      // The switch to out of time happens on the first tick whose elapsed time reaches the
      // threshold, e.g. 2880000 ms for a 60-minute race.
      if (state == stateInProgress && elapsedMillis >= progressThreshold) {
        state = stateOutOfTime;
        showOutOfTime();
      }
    }

    private void updateSeconds(long millisUntillFinished) {
      if (state == stateNotStarted || state == statePassIntoWait) {
        secondsLeft = millisUntillFinished / 1000;
      } else if (state == stateInProgress || state == stateOutOfTime) {
        // Elapsed time grows a fixed 1000 ms per tick instead of being read from
        // millisUntillFinished.
        elapsedMillis += 1000;
        secondsLeft = elapsedMillis / 1000;
        timeProgressBar.setProgress((int)(elapsedMillis / 1000));
      }
    }

    @Override
    public void onFinish() {
      countDownTimer.cancel();
      if (popupWindow != null) {
        popupWindow.dismiss();
      }
      // On reaching the end, an out-of-time race fills the bar and shows one more second than the
      // last tick.
      if (state == stateOutOfTime) {
        timeProgressBar.setProgress((int)(totalDurationMillis / 1000));
        secondsLeft += 1;
        timeText.setText(String.format("%02d  :  %02d  :  %02d", secondsLeft / 60 / 60, (secondsLeft / 60) % 60, secondsLeft % 60));
      } else if (state == stateNotStarted) {
        timeText.setText("00  :  00  :  00");
        dismissAllowingStateLoss();
        ExerciseNavigator.startRaceExercise(getActivity(), race);
      } else if (state == statePassIntoWait) {
        state = stateFinished;
        showFinished();
      }
    }
  }

  /**
   * Reads from the fragment's root view, so it works only once that view exists, as in
   * onBaseCreate.
   */
  protected View findViewById2(int id) {
    return getView().findViewById(id);
  }

  private int raceId;

  private Date beginDate;

  private Date endDate;

  private ExerciseType exerciseType;

  private int raceMode;

  private Race race;

  private FinishRace finishRace;

  /**
   * Null in the finished state, since no timer is created there.
   */
  private RaceCountDownTimer countDownTimer;

  // starts as stateFinished
  private int state = 3;

  private long serverTime;

  /**
   * Milliseconds left until the race starts, or until the late-entry window closes.
   */
  private long countDownMillis;

  private int questionCount;

  /**
   * End minus begin in milliseconds; the base for the bar maximum, the threshold and the running
   * timer length.
   */
  private long totalDurationMillis;

  /**
   * Milliseconds since the race began; set by resolveStatus and advanced by each running-state
   * tick.
   */
  private long elapsedMillis;

  /**
   * 80% of totalDurationMillis, in milliseconds; reaching it moves a running race to out of time.
   */
  private int progressThreshold;

  private PopupWindow popupWindow;

  private DismissListener dismissListener;

  private ImageView questionIcon;

  public ImageView typeImage;

  public TextView raceNameText;

  public RelativeLayout progressLayout;

  public TextView startTimeText;

  public TextView endTimeText;

  public ProgressBar timeProgressBar;

  public View cannotPassIndicator;

  public RelativeLayout timerLayout;

  public TextView timeText;

  public TextView timeTypeText;

  public LinearLayout cannotIntoRaceLayout;

  public TextView subjectCountText;

  public TextView raceTimeText;

  public TextView joinCountText;

  public RelativeLayout raceModelLayout;

  public TextView raceModelText;

  public RelativeLayout joinCountLayout;

  public TextView passIntoButton;

  private final int stateNotStarted = 0;

  private final int stateInProgress = 1;

  private final int stateOutOfTime = 2;

  private final int stateFinished = 3;

  private final int statePassIntoWait = 4;
}
