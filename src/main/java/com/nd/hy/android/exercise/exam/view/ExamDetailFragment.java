/*
 * Shows the details of one exam and decides what its enter button offers. onBaseCreate reads the
 * exam id from the host activity's intent, binds listeners and shows the loading state.
 * updateEnterState picks the button's text, background level and clickability from four inputs:
 * network availability, current time against begin and end times, user status, and mode with
 * remaining resits. When the exam has not begun, it starts a one-second countdown that enables the
 * button at zero. The fragment listens for network changes only between onResume and onPause, and
 * an enter click sets a flag that the next onResume turns into another loadExam.
 */
package com.nd.hy.android.exercise.exam.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.hy.android.commons.util.net.NetStateListener;
import com.nd.hy.android.commons.util.net.NetStateManager;
import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.data.ExaminfoNew;
import com.nd.up91.module.exercise.utils.NumberFormatUtils;
import com.nd.up91.module.exercise.utils.StringUtils2;
import com.nd.up91.module.exercise.utils.ToastUtils;

import java.util.Date;

public class ExamDetailFragment extends BaseFragment implements View.OnClickListener, NetStateListener{

    /**
     * initViews, showLoading and updateEnterState dereference these views, so they must be bound
     * before onBaseCreate reaches initViews.
     */
    ScrollView scrollView;
    TextView titleView;
    ImageButton backButton;
    TextView countDownView;
    TextView infoView;
    TextView statusView;
    ViewGroup bottomContainer;
    TextView enterButton;
    View emptyContainer;
    TextView loadingText;
    ProgressBar progressBar;

    /**
     * Read by updateEnterState, showLastScore and showWaitingForMark; onClick records an enter
     * request only when it is non-null.
     */
    private ExaminfoNew examInfo;
    private float scale = 1;
    /**
     * Compared in milliseconds against the exam's begin and end times to choose the button state.
     */
    private Date currentTime;
    private boolean netConnected = false;
    private boolean loaded = false;
    private boolean fetching = false;
    private boolean initialized = false;
    private int pendingCount = 0;
    /**
     * Set by an enter click and consumed by resumeLoadIfRequested on the next onResume.
     */
    private boolean enterRequested = false;
    private int examId = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * countDownRunnable updates views on that thread.
     */
    private Handler handler = new Handler();

    public ExamDetailFragment() {
        View view = this.getView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_exam_detail;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The id comes from the host activity's intent under "BkeyExamId"; the default 0 marks it
        // as missing, which shows a toast and skips view setup and loading.
        Intent intent = getActivity().getIntent();
        // 获取Intent中的examId参数
        examId = intent.getIntExtra("BkeyExamId", 0);
        if (examId == 0) {
            showToast("传递examId参数为空");
            return;
        }
        initViews();
        loadExam();
    }

    private void loadExam() {
        // Zero is already stopped in onBaseCreate, but retries from onClick and onResume also come
        // through here.
        if (examId < 0) {
            ToastUtils.show("examId is null");
            return;
        }

        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so network callbacks arrive only while the fragment
        // is resumed.
        NetStateManager.addListener(this);
        resumeLoadIfRequested();
    }


    private void resumeLoadIfRequested() {
        if (enterRequested) {
            // The flag is cleared before loading, so one enter click causes at most one reload.
            enterRequested = false;
            loadExam();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetStateManager.removeListener(this);
    }

    private void initViews() {
        // 处理标题长度
        try {
            // Failures are caught and printed so that a text error does not stop the listeners
            // below from being bound.
            titleView.setText(StringUtils2.ellipsize("-", 40, "..."));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        backButton.setOnClickListener(this);

        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-CondLight.ttf");
        infoView.setTypeface(font);

        // The empty container doubles as a retry target: tapping it calls loadExam again.
        emptyContainer.setOnClickListener(this);
    }

    protected void showLoading() {
        scrollView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.wait_for_loading);
        // Zero ids clear any compound drawable left by an earlier state of the loading text.
        loadingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The enter button reaches this only in states where updateEnterState or the countdown
        // attached this listener.
        if (id == R.id.iv_exam_header_left) {
            getActivity().finish();
        } else if (id == R.id.tv_enter_exam) {
            if (examInfo != null ) {
                enterRequested = true;
            }
        } else if (id == R.id.vg_empty_container) {
            loadExam();
        }
    }


    private final static int defaultValue = createDefaultValue() ;

    private static int createDefaultValue() {
        return 0;
    }
    /**
     * Milliseconds until the exam begins; set by updateEnterState and reduced by 1000 on each
     * countdown tick.
     */
    private long leftTime;
    /**
     * Checks run in a fixed order: no network first, then not yet begun, then user status 1 or 2,
     * then ended, then the open window by mode and resits. Every branch that uses background level
     * 1 also attaches the click listener, and every branch that uses level 2 leaves none. The
     * listener is cleared first so that a disabled state never keeps an old click handler.
     */
    private void updateEnterState() {


        //重置
        enterButton.setOnClickListener(null);

        // Made visible on each call because showLastScore hides it.
        bottomContainer.setVisibility(View.VISIBLE);
        // Read again just before the test, so the "waiting for exam time" branch below runs
        // whenever the network is down.
        netConnected = NetStateManager.checkNetworkAvailable(false);
        //判断网络是否可用
        if (!netConnected) {
            enterButton.setText("获取考试时间中，等待或重试");
            enterButton.getBackground().setLevel(2);
        } else {
            // Checked first, so user status only matters once the begin time has passed; for
            // example, begin 10:00 and now 09:58 gives leftTime 120000 and a countdown of
            // 00:02:00.
            if (currentTime.getTime() < examInfo.getBeginTime().getTime()) {
                // 未开始
                leftTime = examInfo.getBeginTime().getTime() - currentTime.getTime();
                enterButton.setText(R.string.exam_not_start);
                enterButton.getBackground().setLevel(2);
                handler.post(countDownRunnable);
            } else if (examInfo.getUserStatus() == 1) {
                // 状态1: 此次考试处于已开始又未提交的状态，等于继续考试  状态2:  待批阅
                enterButton.setText(getResources().getString(R.string.exam_go_on_examing));
                enterButton.getBackground().setLevel(1);
                enterButton.setOnClickListener(this);
            } else if (examInfo.getUserStatus() == 2) {
                // 考试待批阅
                enterButton.setText(getResources().getString(R.string.exam_wait_4_mark));
                showWaitingForMark();
                enterButton.getBackground().setLevel(2);
            } else if ((examInfo.getUserStatus() != 1) && (examInfo.getUserStatus() != 2) && (examInfo.getEndTime().getTime() <= currentTime.getTime())) {
                // 考试已结束
                enterButton.setText(getResources().getString(R.string.exam_has_end));
                enterButton.getBackground().setLevel(2);
                showLastScore();
            } else if ((examInfo.getBeginTime().getTime() <= currentTime.getTime()) && (examInfo.getEndTime().getTime() > currentTime.getTime())) {
                // With resits left and a mode other than 0 or 1, no inner branch matches, and the
                // button keeps its earlier text with no listener.
                if (examInfo.getMode() == 1 && examInfo.getCanResitTimes() > 0) {
                    // 模式1且仍有考试次数：进入考试
                    enterButton.setText(getResources().getString(R.string.exam_enter_exam));
                    enterButton.getBackground().setLevel(1);
                    enterButton.setOnClickListener(this);
                } else if (examInfo.getMode() == 0 && examInfo.getCanResitTimes() > 0   // 模式0且仍有考试次数：已开始，进入考试
                        && (examInfo.getUserStatus() != 1) && (examInfo.getUserStatus() != 2)) {
                    enterButton.setText(getResources().getString(R.string.exam_has_begin_enter_exam));
                    enterButton.getBackground().setLevel(1);
                    enterButton.setOnClickListener(this);
                } else
                if (examInfo.getCanResitTimes() <= 0) {  //剩余考试机会 =0
                    enterButton.setText(getResources().getString(R.string.exam_has_no_times));
                    enterButton.getBackground().setLevel(2);
                    showLastScore();
                }
            } else {
                //其他情况
                enterButton.setText(getResources().getString(R.string.exam_time_no_reach));
                enterButton.getBackground().setLevel(2);
            }
        }
    }

    private void showWaitingForMark() {
        // A last score of -1 means no score, so the formatted value is replaced with "0".
        String lastScore = NumberFormatUtils.formatFloat(examInfo.getLastScore());
        if (-1f == examInfo.getLastScore()) {
            lastScore = "0";
        }

        // The string resource takes the remaining resit count and the score, and its result is
        // parsed as HTML.
        countDownView.setText(
                Html.fromHtml(
                        String.format(
                                getResources().getString(R.string.exam_remain_score),
                                examInfo.getCanResitTimes(), lastScore
                        )
                )
        );
        statusView.setText(getResources().getString(R.string.exam_wait_4_mark_2));
    }

    /**
     * 展示上次分数
     */
    public void showLastScore() {
        // INVISIBLE keeps the bottom area's layout space, unlike GONE.
        bottomContainer.setVisibility(View.INVISIBLE);
        // -1 is the no-score value; in that case "0" is shown, though visibility is not changed on
        // this path.
        if (examInfo.getLastScore() != -1) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setText(
                    Html.fromHtml(
                            String.format(
                                    getResources().getString(R.string.exam_last_score),
                                    NumberFormatUtils.formatFloat(examInfo.getLastScore())
                            )
                    )
            );
        } else {
            countDownView.setText(Html.fromHtml(
                    String.format(
                            getResources().getString(R.string.exam_last_score),
                            "0"
                    )
            ));
        }
    }

    @Override
    public void onNetStateChanged(NetStateManager.NetState state) {
        // Only a loss of network refreshes the button here; regaining the network does not.
        if (!NetStateManager.checkNetworkAvailable(false)) {
            netConnected = false;
            updateEnterState();
        }
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {

            // A tick can still fire after the fragment has detached; returning without reposting
            // ends the countdown.
            if (getActivity() == null) {
                return;
            }
            if (leftTime > 0) {
                countDownView.setText(Html.fromHtml(String.format(getResources().getString(R.string.exam_count_down),
                        formatTime(leftTime))));
                // The next tick is posted before the decrement, so the first tick shows the full
                // time; leftTime 2500 shows 00:00:02, then 00:00:01, then 00:00:00 at 500, and at
                // -500 it enables the button.
                handler.postDelayed(countDownRunnable, 1000);
                leftTime -= 1000;
            } else {
                enterButton.setText(R.string.exam_enter_exam);
                enterButton.getBackground().setLevel(1);
                enterButton.setOnClickListener(ExamDetailFragment.this);
                countDownView.setText(Html.fromHtml(String.format(getResources().getString(R.string.exam_remain),
                        examInfo.getCanResitTimes())));
                // This removes any pending duplicate tick, for example one posted by a second
                // updateEnterState call.
                handler.removeCallbacks(countDownRunnable);
            }

        }
    };

    /**
     * 时间格式转换
     */
    private String formatTime(long time) {
        // Whole seconds are split into days, hours, minutes and seconds; 90061000 ms is 90061 s,
        // which gives 1 day, 1 hour, 1 minute and 1 second, printed as "1天 01:01:01".
        long leave1 = time / 1000;// 秒
        long day = leave1 / (24 * 60 * 60);//天
        long hour = (leave1 % (24 * 60 * 60)) / 3600;//小时
        long minute = (leave1 % 3600) / 60;//分钟
        long second = leave1 % 60;//秒

        String timeStr;

        // Under one day the day part is omitted, so 3661000 ms prints as "01:01:01".
        if (0 == day) {
            timeStr = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            timeStr = String.format("%d天 %02d:%02d:%02d", day, hour, minute, second);
        }

        return timeStr;
    }

}
