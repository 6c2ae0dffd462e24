/*
 * Shows a running count of seconds in a text view, either counting down from a given time or
 * counting up from it. A Handler refreshes it once a second by reposting tickTask. Elapsed time is
 * measured from the server clock in AssistSession, not by counting ticks. Mode, surplus time, text
 * resource and listener are read on each tick, so they should be set before start. pause stops the
 * reposting, and only a new start call resumes it, using a new start time.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.hermes.assist.AssistSession;

/**
 * 功用：计时显示，支持倒计时和正计时
 *
 */

public class TimerView extends AppCompatTextView {

    private Handler handler;
    private TimeoutListener timeoutListener;

    /**
     * 剩余时间
     */
    private long remainSecond;

    /**
     * 报点的时间段参数
     */
    private int surplusTime;

    /**
     * 当前计时器状态
     */
    private TimerState status = TimerState.TIMEOUT;

    /**
     * 开始倒计时毫秒时间
     */
    private long startTime;

    /**
     * 总的毫秒时间
     */
    private long totalMillis;

    private TimerState timeMode = TimerState.COUNT_DOWN_TIME_MODE;

    private int contentId;

    public void setTimeoutListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    public void setSurplusTime(int surplusTime) {
        this.surplusTime = surplusTime;
    }

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimerState getStatus() {
        return status;
    }

    public boolean isRunning() {
        return status == TimerState.RUNNING;
    }


    public long getRemainSecond() {
        return remainSecond;
    }

    public void setRemainSecond(long remainSecond) {
        this.remainSecond = remainSecond;
    }


    /**
     * 开启倒计时
     *
     * @param totalMillis 以毫秒为单位的时间
     */
    public void start(long totalMillis) {
        startTime = AssistSession.getInstance().getServerTime();
        this.totalMillis = totalMillis;
        // Only the local copy is clamped; the field keeps the value passed in. Seconds round up,
        // so 2500 ms gives 3 and -5 ms gives 0.
        if (totalMillis < 0) {
            totalMillis = 0;
        }
        remainSecond = totalMillis / 1000;
        //小数点
        if (totalMillis % 1000 > 0) {
            remainSecond = remainSecond + 1;
        }
        // A countdown with nothing left reports the timeout at once and never starts ticking;
        // count-up mode starts from zero instead.
        if (remainSecond == 0 && timeMode != TimerState.TIME_MODE) {
            if (timeoutListener != null) {
                timeoutListener.onTimeout(this);
            }
            return;
        }
        // The Handler binds to the calling thread's Looper, so start must run on a thread that has
        // one, such as the main thread.
        handler = new Handler();
        status = TimerState.RUNNING;
        tickTask.run();
    }

    Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (status == TimerState.PAUSE) {
                return;
            }

            if (remainSecond < 0) {
                remainSecond = 0;
            }

            if (timeMode == TimerState.TIME_MODE) {
                // The count-up value is totalMillis plus the time elapsed on the server clock, in
                // whole seconds.
                remainSecond = (totalMillis + (AssistSession.getInstance().getServerTime() - startTime)) / 1000;
            }

            String text = contentId != 0 ? getResources().getString(contentId, remainSecond) : formatTime(remainSecond);
            setText(text);

            // Fires only on a tick whose value equals surplusTime exactly; a surplusTime of zero
            // turns this check off.
            if (surplusTime != 0 && remainSecond == surplusTime && timeoutListener != null) {
                timeoutListener.onSurplusTime(TimerView.this, surplusTime);
            }

            if (remainSecond <= 0 && timeMode != TimerState.TIME_MODE) {
                if (timeoutListener != null) {
                    timeoutListener.onTimeout(TimerView.this);
                }
                status = TimerState.TIMEOUT;
                return;
            }

            if (timeMode != TimerState.TIME_MODE) {
                // The countdown value for the next tick is recomputed after it is displayed, with
                // truncation: 3000 ms total and 1200 ms elapsed give 1.
                remainSecond = (totalMillis - (AssistSession.getInstance().getServerTime() - startTime)) / 1000;
            }

            handler.postDelayed(tickTask, 1000);
        }
    };

    public void pause() {
        if (handler != null) {
            handler.removeCallbacks(tickTask);
        }
        status = TimerState.PAUSE;
    }

    public void setTimeMode(TimerState timeMode) {
        this.timeMode = timeMode;
    }

    /**
     * 获取剩余时间
     */
    public int getCountDownTime() {
        return (int) remainSecond;
    }

	/*
     * 如果剩余的时间达到60分钟，那么就显示小时，分钟和秒钟，否则，就显示分钟和秒钟
	 */

    private String formatTime(long time) {
        String timeText = "00:00";
        int second = (int) time;
        // Zero shows as 00:00. An hour or more adds the hour field, so 3725 gives 01:02:05, while
        // 125 gives 02:05.
        if (second == 0) {
            return timeText;
        }
        int m = second / 60;
        int h = m / 60;
        if (h > 0) {
            timeText = String.format("%02d:%02d:%02d", h, m % 60, second % 60);
        } else {
            timeText = String.format("%02d:%02d", m % 60, second % 60);
        }
        return timeText;
    }

    /**
     * 设置显示资源
     */
    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    /**
     * The enum Timer state.
     */
    public enum TimerState {
        /**
         * status uses only the first three values and timeMode only the last two.
         */
        RUNNING, PAUSE, TIMEOUT, COUNT_DOWN_TIME_MODE, TIME_MODE
    }

    /**
     * 时间到监听
     */
    public interface TimeoutListener {
        void onTimeout(View timer);

        void onSurplusTime(View timer, long surplusTime);
    }
}
