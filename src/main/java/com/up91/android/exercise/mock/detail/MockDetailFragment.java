/*
 * Shows one mock exam's details and drives enrollment, entry into the exam and reminder alarms.
 * Each resume or pull-to-refresh calls loadExam, which fetches the exam and the user's race status
 * on an IO thread and binds the views on the main thread. bindExamInfo copies the enrollment and
 * mobile-binding flags into fields that updateActionButtons and the apply click read. Enrolling
 * goes through the bind-mobile dialog when no mobile is bound, then reloads and schedules
 * reminders. Shared preferences hold per-exam flags so the notice dialog and the alarms each
 * happen only once.
 */
package com.up91.android.exercise.mock.detail;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.model.TrailParams;

import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.assist.model.UserSimulateCreateVO;
import com.nd.hy.android.hermes.assist.service.ErrorMessageUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.assist.view.widget.RichWebview;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.up91.android.exercise.R;
import com.up91.android.exercise.mock.CommitSuccessfulActivity;
import com.up91.android.exercise.mock.MockExamRemindService;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MockDetailFragment extends AssistFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String                  tag                = "MockDetailFragment";

    /**
     * Overwritten with the loaded exam's course id in loadExam; checkEnrollStatus does not use it
     * and takes the course id from the user state instead.
     */
    @Restore
    private int                           mCourseId;

    /**
     * Read from the MOCK_EXAM_ID argument set by MockDetailActivity.start; it keys the detail
     * request, both preference flags and the alarm request codes.
     */
    @Restore("MOCK_EXAM_ID")
    private int                           mSimulateExamId;

    private SwipeRefreshLayout            refreshLayout;

    private RichWebview                   introWebView;

    private TextView                      examTitleView, examTitleSubView, examTimeView,
                    attendCountView, headerTitleView;

    private TextView                      serviceButton, applyButton, countTypeView;

    private LinearLayout                  deadlineLayout, hasApplyLayout;

    private ProgressBarCircularIndeterminate loadingBar;

    /**
     * Null until a load delivers an exam; the service click checks for this, while the apply paths
     * read it directly.
     */
    private SimulateExam                  exam               = null;

    private SharedPreferencesUtil prefs              = new SharedPreferencesUtil(
                    AppContextHolder
                                    .getContext());

    private final String                  simulateKeyPrefix  = "SIMULATE_ID_";

    private final String                  alarmKeyPrefix     = "ALARM_SIMULATE_ID_";

    private final long                    oneHourMillis      = 60 * 60 * 1000L;

    private final long                    oneDayMillis       = 60 * 60 * 24 * 1000L;

    /**
     * Copied from the exam in bindExamInfo; on an apply click it decides between checking the race
     * status and starting enrollment.
     */
    private boolean                       hasEnrolled        = false;

    private boolean                       hasBindMobile      = false;

    /**
     * Race status codes compared with UserRaceState.getStatus and exam.getUserRaceStatus; in
     * checkEnrollStatus a value outside these leaves the screen unchanged.
     */
    private final int                     statusOngoing      = 2;

    private final int                     statusFinished     = 4;

    private final int                     statusGraded       = 7;

    private final int                     statusSubmitted    = 6;
    private final int                     statusPending      = 1;

    private final int                     statusNotStarted   = 0;

    public MockDetailFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mock_exam_detail;
    }

    @Override
    protected void onBaseCreate(Bundle bundle) {
        // Views must be looked up before bindListeners attaches handlers to them.
        initViews();
        bindListeners();
        /**
         * 默认第一次进入界面，弹出说明弹窗。
         */

        showExamNotice();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the buttons after the user returns from the exam,
        // result or chat screens.
        loadExam();
    }

    private void loadExam() {
        setRefreshing(true);
        // doOnNext sits upstream of observeOn, so its extra status request runs on the IO thread
        // before the switch to the main thread, and the exam reaches the subscriber already
        // carrying its race status.
        com.nd.android.lesson.service.api.AppClient.INSTANCE.getApi().getSimulateExamDetail(mSimulateExamId)
                        .doOnNext((Action1<SimulateExam>) exam -> {
                            if(exam != null) {
                                mCourseId = exam.getCourseId();
                                try {
                                    // A blocking call on the same thread; any failure, including
                                    // an error entry, is printed and swallowed, so the exam is
                                    // still bound with whatever status it already had.
                                    BaseEntry<UserRaceState> rt = AppClient.INSTANCE.getApi().getUserRaceState(mCourseId, mSimulateExamId);
                                    rt.throwRuntimeExceptionIfError();
                                    exam.setUserRaceStatus(rt.getData().getStatus());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io())
                        .subscribe(value -> {
                                    setRefreshing(false);
                            exam = value;
                                    // A null exam stops before binding and leaves the views as
                                    // they were, although the spinner has already been cleared.
                                    if (exam == null){
                                        return;
                                    }
                                    bindExamInfo();
                                }, throwable -> {
                                    setRefreshing(false);
                                    showToast(throwable.getMessage());
                                });
    }

    private void initViews() {
        /* 设置布局背景隐藏头布局 */
        findView(R.id.header).setBackgroundColor(getResources().getColor(R.color.tran));

        findView(R.id.btn_back).setOnClickListener(v -> getActivity().finish());
        headerTitleView = findView(R.id.tv_header_title);
        headerTitleView.setText(AppContextHolder.getString(R.string.mock_exam_detail));
        examTitleView = findView(R.id.tv_mock_exam_title);
        examTitleSubView = findView(R.id.tv_mock_exam_title_sub);
        attendCountView = findView(R.id.tv_attend_count);
        countTypeView = findView(R.id.tv_count_type);
        applyButton = findView(R.id.tv_apply);
        serviceButton = findView(R.id.tv_service);
        examTimeView = findView(R.id.tv_exam_time);
        introWebView = findView(R.id.rw_mock_introduce);
        loadingBar = findView(R.id.pb_loading);

        if (!ThemeManager
                        .isDayTheme()) {
            findView(R.id.iv_detail_bg).setVisibility(View.GONE);
        }

        deadlineLayout = findView(R.id.ll_apply_deadline);
        hasApplyLayout = findView(R.id.ll_has_apply);
        refreshLayout = findView(R.id.srl_mock_detail);
        refreshLayout.setColorSchemeResources(ThemeManager
                        .getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout
                        .setProgressBackgroundColor(ThemeManager
                                        .getThemeResourceId(R.attr.color_common_bg));
        refreshLayout.setOnRefreshListener(this);
    }

    private void bindListeners() {
        serviceButton.setOnClickListener(v -> {
            if (exam == null) {
                return;
            }
            TrailParams params = new TrailParams();
            // The chat title is prefixed with the enrolled or not-enrolled text; the click does
            // nothing until exam is loaded.
            params.ttl = (hasEnrolled ? AppContextHolder.getString(R.string.has_enroll)
                            : AppContextHolder.getString(R.string.no_enroll)) + exam.getTitle();
            // The chat session carries a link to this exam's page on the configured base URL.
            params.url = BaseConfig.BASE_URL + "/simulate/" + exam.getId();
            CounselChatUtils.startAction(params);
            AssistSession.getInstance().setChatSession(params);
            CounselChatUtils.toXNCounselChat(getActivity(), exam.getId());

            HashMap<String, String> attrs = new HashMap<>();
            attrs.put("from", "mockExamDetailPage");
            CloudAtlas.trackEvent("COUNCEL_CLICK", attrs);
        });

        // Enrolled users get a fresh status check that decides where to go; everyone else goes
        // into enrollment.
        applyButton.setOnClickListener(v -> {
            if (hasEnrolled) {
                checkEnrollStatus();
            }
            else {
                enrollOrBind();
            }
        });
    }

    private void checkEnrollStatus() {
        loadingBar.show();
        // Fetches the status at click time rather than reusing the one bound at load, so the
        // chosen screen matches the server now.
        AppClient.INSTANCE.getApi().observeUserRaceState(AssistModule.INSTANCE.getUserState().getCourseId(), mSimulateExamId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    loadingBar.hide();

                    // An error entry throws here, after the loading bar has already been hidden.
                    entry.throwRuntimeExceptionIfError();

                    UserRaceState userRaceState = entry.getData();

                    if(userRaceState == null) {
                        return;
                    }

                    int status = userRaceState.getStatus();
                    // Status 6 opens the result; 4 or 7 opens the commit-successful screen; 1 or 2
                    // opens the exam; 0 is handled below; any other value does nothing.
                    if (status == statusSubmitted) {
                        openExamResult();
                    }
                    else if (status == statusFinished || status == statusGraded) {
                        CommitSuccessfulActivity.start(getActivity(),exam.getTitle());
                    }
                    else if (statusPending == status || status == statusOngoing) {
                        openExam();
                    }
                    else if (status == statusNotStarted) {
                        // Status 0 opens the exam only when the exam reports that entry is
                        // allowed; otherwise the click has no effect.
                        if (exam.canEnterExam()) {
                            openExam();
                        }
                    }

                }, throwable -> {
                    loadingBar.hide();

                    showToast(throwable.getMessage());
                });
    }

    private void bindExamInfo() {
        examTitleView.setText(exam.getTitle());
        examTitleSubView.setText(exam.getBrief());

        // Shows the enrolment count; updateActionButtons swaps this for the formal count when the
        // status is submitted.
        attendCountView.setText(AppContextHolder.formatString(R.string.mock_exam_attend_count_temp, exam
                        .getEnrolmentCount()));

        introWebView.loadContent(exam.getDetail());

        // These flags must be set before updateActionButtons, which branches on them.
        hasEnrolled = exam.isHasEnroll();
        hasBindMobile = exam.isHasBindMobile();

        applyButton.setEnabled(true);
        updateActionButtons();

        // The begin time is rendered as year-month-day with Chinese unit characters, and the begin
        // and end times as HH:mm, all three filling one format string.
        String day = TimeUtil.parseDate(DateUtil.format(exam.getBeginTime()), "yyyy年MM月dd日");
        String startTime = TimeUtil
                        .parseDate(DateUtil.format(exam.getBeginTime()), "HH:mm");
        String endTime = TimeUtil
                        .parseDate(DateUtil.format(exam.getEndTime()), "HH:mm");

        examTimeView.setText(AppContextHolder
                        .formatString(R.string.exam_time_format, day, startTime, endTime));
    }

    private void updateActionButtons() {
        // Both the applied layout and the apply button are hidden first; each branch below then
        // shows exactly one of them.
        if (hasEnrolled) {
            hasApplyLayout.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);

            // 根据答题情况更新按钮
            int status = exam.getUserRaceStatus();
            // 已经出分，点击跳到分析
            if (status == statusFinished || status == statusGraded || status == statusSubmitted) {
                // Statuses 4, 6 and 7 all show the see-result text; checkEnrollStatus then opens
                // the result screen only for 6.
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(AppContextHolder.getString(R.string.see_exam_result));

                if (status == statusSubmitted) {
                    countTypeView.setText(AppContextHolder.getString(R.string.exam_join_count));
                    attendCountView.setText(AppContextHolder
                                    .formatString(R.string.mock_exam_attend_count_temp, exam
                                                    .getFormalCount()));
                }
            }
            // 答题中，未开始，点击进入考试
            else if (status == statusOngoing || exam.canEnterExam()) {
                // An ongoing attempt, or an exam that allows entry, shows the enter-exam text.
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setText(AppContextHolder.getString(R.string.enter_mock_exam));
            }
            else {
                hasApplyLayout.setVisibility(View.VISIBLE);
                // Reached on every bind while the user waits for the exam to start; the preference
                // flag in scheduleAlarms keeps the alarms from being set twice.
                scheduleAlarms();
            }
        }
        else {
            // 试卷快要开始【一小时前】，不允许报名
            if (exam.getDistanceStartTime() <= oneHourMillis) {
                // Enrollment closes within an hour of the start: for example, 3,540,000 ms left
                // shows the deadline notice, while 7,200,000 ms shows the attend text.
                deadlineLayout.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
            }
            else {
                applyButton.setText(AppContextHolder.getString(R.string.i_will_attend));
            }
        }
    }

    private void enrollOrBind() {
        if (hasBindMobile) {
            enrollIfBound();
        }
        else {
            showBindMobileDialog();
        }
    }

    private void showBindMobileDialog() {
        // The entered mobile number goes straight to submitEnroll, so closing the dialog with
        // confirm always sends an enrollment request.
        DialogHelper.showDialog(this.getChildFragmentManager(), () -> {
            MockBindMobileDialog dialog = MockBindMobileDialog.newInstance();
            dialog.setOnMobileEnteredListener(this::submitEnroll);
            return dialog;
        }, "");
    }

    private void enrollIfBound() {
        if (!hasBindMobile) {
            showBindMobileDialog();
        }
        else {
            // An empty string means the request carries no mobile number.
            submitEnroll("");
        }
    }

    private void submitEnroll(String mobile) {
        UserSimulateCreateVO simulate = new UserSimulateCreateVO();
        simulate.setSimulateId(exam.getId());
        if (!StringUtils.isEmpty(mobile)) {
            simulate.setMobile(mobile);
        }

        loadingBar.show();
        com.nd.android.lesson.service.api.AppClient.INSTANCE.getApi().createUserSimulateExam(simulate)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .subscribe(mockId -> {
                            loadingBar.hide();
                            // The reload refreshes the enrolled flag and the buttons;
                            // scheduleAlarms works from the begin time of the exam already held.
                            loadExam();
                            scheduleAlarms();
                        }, throwable -> {
                            loadingBar.hide();
                            showToast(ErrorMessageUtils.getErrorMessage(throwable));
                        });

    }


    private void scheduleAlarms() {
        // Time to start is measured against the server clock, not the device clock.
        long timeLeft = TimeUtil.parseJavaServerTime(exam.getBeginTime()) - AssistSession
                        .getInstance()
                        .getServerTime();
        // Under one hour no reminder is set; from one hour to one day only the one-hour reminder
        // is set; beyond one day both are set.
        if (timeLeft < oneHourMillis) {
            return;
        }

        // 已经添加过闹钟
        if (prefs.getBoolean("ALARM_SIMULATE_ID_" + mSimulateExamId, false)) {
            return;
        }

        // The flag is written before scheduling, so later binds and enrollments for this exam id
        // return early above.
        prefs.putBoolean("ALARM_SIMULATE_ID_" + mSimulateExamId, true);

        scheduleReminder(oneHourMillis);
        // For example, 30 hours left (108,000,000 ms) exceeds 86,400,000 ms, so both reminders are
        // set; 5 hours left sets only the one-hour reminder.
        if (timeLeft > oneDayMillis) {
            scheduleReminder(oneDayMillis);
        }
    }

    private void openExam() {
        ExerciseNavigator.startMockExercise(getActivity(), exam);
    }

    private void openExamResult() {
        ExerciseNavigator.startPaperEvaluationResult(getActivity(), exam);
    }

    /**
     * 显示考试说明
     */
    private void showExamNotice() {
        // 已经显示过说明弹窗
        if (prefs.getBoolean("SIMULATE_ID_" + mSimulateExamId, false)) {
            return;
        }
        // The flag is written before the dialog is shown, so the notice appears once per exam id
        // for as long as the preferences last, even if it is dismissed at once.
        prefs.putBoolean("SIMULATE_ID_" + mSimulateExamId, true);
        // show the simulateExam notice dialog

        DialogHelper.showDialog(getChildFragmentManager(), () -> {

            return CommonDialogFragment.newInstance( AppContextHolder.getString(R.string.exam_des),
                            AppContextHolder.getString(R.string.exam_des_content),
                            AppContextHolder.getString(R.string.i_know), "");

        }, "");

    }

    @Override
    public void onRefresh() {
        loadExam();
    }

    private void setRefreshing(boolean isRefreshing){
        refreshLayout.setRefreshing(isRefreshing);
    }

    private void scheduleReminder(long duration) {
        String startTime = TimeUtil.parseDate(DateUtil.format(exam.getBeginTime()), "HH:mm");
        String endTime = TimeUtil.parseDate(DateUtil.format(exam.getEndTime()), "HH:mm");
        long timeLeft = TimeUtil
                        .parseJavaServerTime(exam.getBeginTime()) - AssistSession.getInstance()
                        .getServerTime();
        // The remaining time measured by the server is added to the device's current time and the
        // lead is subtracted; with 30 hours left, the one-hour reminder fires in 29 hours and the
        // one-day reminder in 6 hours.
        long notifyTime = System.currentTimeMillis() + timeLeft - duration;
        String content = AppContextHolder.formatString(R.string.mock_notification_content_one_day, exam
                        .getTitle(), startTime, endTime);
        int index = mSimulateExamId;

        if (duration == oneHourMillis) {
            content = AppContextHolder
                            .formatString(R.string.mock_notification_content_one_hour, exam.getTitle(),
                                            startTime);
            // The one-hour reminder offsets its id by 3,600,000, so for exam 12 the ids are 12 for
            // one day and 3,600,012 for one hour, and the two pending intents do not replace each
            // other.
            index += oneHourMillis;
        }

        Context context = AppContextHolder.getContext();

        AlarmManager alarmM = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MockExamRemindService.class);
        intent.putExtra("SIMULATE_EXAM_NOTIFY_CONTETN", content);
        intent.putExtra("SIMULATE_EXAM_ID", mSimulateExamId);
        intent.putExtra("MOCK_EXAM_NOTIFY_ID", index);
        intent.setAction(context.getPackageName() + ".mock_remind");

        // The index is the request code, so FLAG_CANCEL_CURRENT replaces only an earlier pending
        // intent for the same exam and lead time.
        PendingIntent pending = PendingIntent
                        .getService(context, index, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC alarms use wall-clock time and do not wake the device; the reminder is delivered
        // once the device is awake.
        alarmM.set(AlarmManager.RTC, notifyTime, pending);
    }

}
