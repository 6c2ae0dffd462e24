/*
 * Shows an answer countdown built from an inflated layout: a progress bar, a remaining-time text,
 * a timeout text and an icon whose image level marks the stage. startCountDown resets the views
 * and schedules a java.util.Timer task once a second. The task increments the elapsed seconds on
 * the timer thread and posts the view updates to the UI thread. Each tick compares the elapsed
 * time with the total set by setTotalTime. When the elapsed time reaches the total, the task stops
 * the timer, switches to the timeout views and notifies the OnTimeOutListener.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.up91.android.exercise.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 答题倒计时控件
 */
public class CountDownTimer extends RelativeLayout {

    public static final String TAG = CountDownTask.class.getSimpleName();
    TextView progressText;
    TextView timeoutText;
    ImageView lightning;
    RoundRectProgressBar progressBar;
    Timer timer;
    int totalTime;
    int curTime;
    /**
     * Null until the first start or stop, so isRunning reports false before then.
     */
    TimerState timerState;

    public CountDownTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_count_down_timer, this);
        progressBar = (RoundRectProgressBar) findViewById(R.id.rrpb_progressbar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        timeoutText = (TextView) findViewById(R.id.tv_timeout);
        lightning = (ImageView) findViewById(R.id.iv_lightning);
    }

    public CountDownTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_count_down_timer, this);
        progressBar = (RoundRectProgressBar) findViewById(R.id.rrpb_progressbar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        timeoutText = (TextView) findViewById(R.id.tv_timeout);
        lightning = (ImageView) findViewById(R.id.iv_lightning);
    }

    /**
     * 设置总共需要倒计时的时间
     *
     * @param totalTime 总时间
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        progressText.setText(String.valueOf(totalTime));
        progressText.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前时间
     *
     * @return 当前已经过去的时间
     */
    public int getCurTime() {
        return curTime;
    }

    /**
     * 是否在倒计时中
     *
     * @return 是否在倒计时中
     */
    public boolean isRunning() {
        return timerState == TimerState.RUNNING;
    }

    public void setWarnTime(int time) {
        progressBar.setWarnProgress(time);
    }

    /**
     * 开始倒计时
     *
     * @param curTime 当前已经开始倒计时的时间
     */
    public void startCountDown(int curTime) {
        timerState = TimerState.RUNNING;
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setWarning(false);
        timeoutText.setVisibility(View.INVISIBLE);
        lightning.setImageLevel(0);
        // Elapsed seconds to resume from. The first tick runs immediately and adds one, so
        // starting at 10 of 60 shows 49 at once.
        this.curTime = curTime;
        progressText.setTextColor(progressBar.getProgressColor());

        TimerTask task = new CountDownTask();
        // Cancels any earlier timer so that two tasks never increment curTime together. A
        // cancelled Timer cannot schedule again, so a new one is created.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 0, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown() {
        timerState = TimerState.STOP;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 定时结束监听器
     */
    public interface OnTimeOutListener {
        /**
         * 定时结束
         */
        void onTimeOut();
    }

    /**
     * 倒计时任务
     */
    private class CountDownTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer's background thread. The posted Runnable reads curTime when it
            // executes on the UI thread, not when it is posted.
            curTime++;
            post(new Runnable() {
                @Override
                public void run() {
                    // Stages by remaining seconds: more than 5 gives level 0, 1 to 5 gives level 1
                    // with the bar in warning, and 0 or less gives level 2.
                    if ((totalTime - curTime) > 5) {
                        lightning.setImageLevel(0);
                    } else if ((totalTime - curTime) > 0) {
                        lightning.setImageLevel(1);
                        progressBar.setWarning(true);
                    } else {
                        lightning.setImageLevel(2);
                    }

                    progressText.setText(String.valueOf(totalTime - curTime));
                    // Elapsed share of the total as a whole percent, truncated; for example, 15 of
                    // 60 gives 25.
                    progressBar.setProgress((int) (curTime * 100f / totalTime));
                }
            });
            // stopCountDown cancels the timer from inside its own task; the current run finishes
            // but no further ticks follow.
            if (curTime >= totalTime) {
                stopCountDown();
                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressText.setVisibility(View.INVISIBLE);
                        timeoutText.setVisibility(View.VISIBLE);
                        if (timeOutListener != null) {
                            timeOutListener.onTimeOut();
                        }
                    }
                });
            }
        }
    }

    public void setTimeOutListener(OnTimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    OnTimeOutListener timeOutListener;

    public enum TimerState {
        RUNNING, STOP
    }

    /**
     * 显示答题超时图标
     */
    public void showTimeOut() {
        // Shows the same views as a natural timeout but leaves the timer and the listener
        // untouched.
        lightning.setImageLevel(2);
        timeoutText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置计时数字大小
     */
    public void setProgressSize(Context context) {
        if (progressText != null) {
            progressText.setTextSize(FontManager.getFontSize(context,R.styleable.FontSize_font_size_10));
        }
    }
}
