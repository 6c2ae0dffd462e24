/*
 * A mock-exam screen built on the shared exercise fragment that stays locked until the race's
 * start time. On init it works out the seconds left until the race begins. If that is positive, it
 * shows a one-time reminder, locks the pager and starts a visible countdown. While canEnter is
 * false, showContent, showAnswerCard and refreshQuestion show the reminder dialog instead. When
 * the countdown ends, unlockExam opens the paper, fetches the user's race state, starts the exam
 * timer and returns to the first question. Starting the race also signs the user up for the
 * simulation before its questions are loaded.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.callback.OnMessageListener;
import com.nd.hy.android.hermes.assist.util.MyCountDownTimer;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.up91.android.exercise.R;
import com.up91.android.exercise.mock.CommitSuccessfulActivity;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.question.ExerciseSerial;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.common.CommonConfig;
import com.up91.android.exercise.view.exercise.CommitDialogType;
import com.up91.android.exercise.view.fragment.base.AbsExerciseFragment;

public class MockExerciseFragment extends AbsExerciseFragment {

    /**
     * Filled from the saved or argument state under this key before initData reads the race from
     * it.
     */
    @Restore("EXERCISE_RACE_PARAM")
    private RaceParam mRaceParam;

    private Race race;

    private TextView countdownView;

    /**
     * Whole seconds until the race begins; the countdown callback decrements it once per tick.
     */
    private long remainingSeconds;
    /**
     * The gate for all content, answer-card and refresh requests; it only turns true in
     * unlockExam.
     */
    private boolean canEnter = true;
    private MyCountDownTimer countDownTimer;
    private SharedPreferencesUtil prefs = new SharedPreferencesUtil(AppContextHolder.getContext());
    /**
     * Combined with the race id to form a per-race preference key that records whether the
     * not-started reminder was already shown.
     */
    private final String simulateIdPrefix = "EXERCISE_SIMULATE_ID_";

    public static MockExerciseFragment newInstance(Bundle args) {
        MockExerciseFragment fragment = new MockExerciseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        this.race = mRaceParam.getRace();
        this.mockMode = true;
        // CommonConfig.getSessionId() is used here as a millisecond time. Example: begin time
        // 90,500 ms later gives 90 seconds after integer division.
        this.remainingSeconds = (TimeUtil.parseJavaServerTime(race.getBeginTime()) - CommonConfig.getSessionId()) / 1000;
        if(remainingSeconds > 0){
            // Shows the reminder only the first time this race is opened before it starts, then
            // marks the flag so later visits skip it.
            if(!prefs.getBoolean(simulateIdPrefix+race.getId(), false)){
                showNoStartRimindDialog();
                prefs.putBoolean(simulateIdPrefix+race.getId(), true);
            }
            canEnter = false;
            // Stops the learner from paging through questions until unlockExam re-enables clicks.
            viewPager.setCanClick(false);
            resumeUnusualRace();
        }
    }

    @Override
    protected void initFunctionViews() {
        // Opens CommitSuccessfulActivity with the race title instead of building function views in
        // this fragment.
        CommitSuccessfulActivity.start(getActivity(), exercise.getRace().getTitle());
    }

    @Override
    protected void requestRaceStart(final ExerciseSerial serial) {
        super.requestRaceStart(serial);
        // Signs up for the simulated race on an IO thread and handles the result on the main
        // thread.
        AppClient.INSTANCE.getApi().signUpSimulate(race.getRaceId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Loads the serial's questions only if none are loaded yet, so a question list
                    // already restored isn't replaced.
                    if (questionIds == null || questionIds.isEmpty()) {
                        resumeQuestions(serial.getQuestionIds());
                    }
                }, throwable -> {
                    showToast(throwable.getMessage());
                });
    }

    @Override
    protected long parseTimeMillis(String date) {
        return TimeUtil.parseJavaServerTime(date);
    }

    @Override
    protected void commitIfAnswered() {
        // Passes the current question count so the quit dialog can choose between the plain quit
        // tip and the completed tip.
        exercise.showCommitDialogFragment(CommitDialogType.QUIT, getActivity(), questionIds.size(),
                R.string.quit, R.string.tip_quit_mock_exam, R.string.tip_quit_complete_mock_exam);
    }

    @ReceiveEvents(name = "MOCK_EXAM_NO_START")
    private void showNoStartRimindDialog(){
        // The string resource is HTML, so it is converted to Spanned before being put in the
        // dialog.
        DialogHelper.show(getChildFragmentManager(), () -> {
            Spanned text = Html.fromHtml(AppContextHolder.getString(R.string.mock_exam_no_start_remind_des));
            return CommonDialogFragment.newInstance(AppContextHolder.getString(R.string.dialog_title), text, AppContextHolder.getString(R.string.i_know),"");
        }, "");
    }

    @Override
    protected void showContent() {
        if(canEnter)
            super.showContent();
        else
            showNoStartRimindDialog();
    }

    @Override
    protected void showAnswerCard() {
        if(canEnter)
            super.showAnswerCard();
        else
            showNoStartRimindDialog();
    }

    @Override
    protected void refreshQuestion() {
        if(canEnter)
            super.refreshQuestion();
        else
            showNoStartRimindDialog();
    }

    private void resumeUnusualRace(){
        // The stub is inflated once and the resulting TextView cached, because after inflation the
        // stub is replaced and can't be found again.
        if(countdownView==null){
            ViewStub viewStub = (ViewStub) findView(R.id.vs_mock_start_countdown_time);
            if(viewStub!=null){
                countdownView = (TextView) viewStub.inflate();
            }
        }
        countdownView.setVisibility(View.VISIBLE);
        countDownTimer = new MyCountDownTimer();
        // One extra second is added, so the ticks cover every value from remainingSeconds down to
        // 0. Example: 90 seconds gives 91,000 ms.
        countDownTimer.setMillisInFuture((remainingSeconds+1)*1000);
        countDownTimer.setTimeMode(0);
        countDownTimer.setiCountDownTimeListener(new OnMessageListener() {
            @Override
            public void onMessage(String time) {
                // At zero it checks the begin time again. If the race still hasn't started, it
                // waits that long plus 300 ms before unlocking; otherwise it unlocks now. The
                // return keeps the display from showing the zero tick.
                if(remainingSeconds<=0){
                    long sessionid = CommonConfig.getSessionId();
                    long delay = TimeUtil.parseJavaServerTime(race.getBeginTime())-sessionid;
                    if(delay > 0&&viewPager!=null){
                        viewPager.postDelayed(() -> unlockExam(), delay+300);
                    }else {
                        unlockExam();
                    }
                    return;
                }
                // Shows minutes (modulo 60) and seconds, both two digits. Example: 90 shows
                // "01:30".
                countdownView.setText(String.format("%02d:%02d", remainingSeconds / 60 % 60, remainingSeconds % 60));
                remainingSeconds--;
            }

            @Override
            public void onCancel() {
            }
        });
        countDownTimer.startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the race had already started at init, because resumeUnusualRace never ran.
        if(countDownTimer!=null)
            countDownTimer.pauseTimer();
    }

    private void unlockExam(){
        canEnter = true;
        viewPager.setCanClick(canEnter);
        countdownView.setVisibility(View.GONE);
        requestUserRaceState();
        // Starts the exam's own timer from the current session time once the paper opens.
        startCountdown(CommonConfig.getSessionId());
        if(viewPager!=null&& viewPager.getCurrentItem()!=0){
            // Moves back to the first question in case the pager was on a later page while locked.
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void loadAd() {
        super.loadAd();
        // ViewPager positions start at 0, so one is added to show a question number that starts at
        // 1.
        int currentPosition = viewPager.getCurrentItem() + 1;
        showToast(AppContextHolder.getString(R.string.continue_to_finish_paper_exercise, currentPosition));
    }
}
