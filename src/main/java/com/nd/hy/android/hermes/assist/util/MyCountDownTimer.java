/*
 * Counts millisInFuture down or up one second at a time, depending on timeMode, and hands each
 * value to the listener as an HH:MM:SS string. Each Handler tick checks the stop condition, steps
 * the value by 1000 ms, formats it and posts the next tick. pauseTimer removes the pending tick,
 * and startTimer resumes from the current value. The listener is called without a null check, so
 * it must be set before starting.
 */
package com.nd.hy.android.hermes.assist.util;

import android.os.Handler;
import android.os.Message;

import com.nd.hy.android.hermes.assist.callback.OnMessageListener;

public class MyCountDownTimer {

    public final static int COUNT_DOWN_TIME_MODE = 0; // 倒计时
    public final static int TIMER_MODE = 1; // 正计时
    private long maxTime = -1; // 最大时间(正计时模式)
    // 毫秒数
    private long millisInFuture;

    private OnMessageListener iCountDownTimeListener; // 接口

    private int timeMode; // 设置时间模式

    private int TIME_MESSAGE = 0;

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    private long hour, minute, second;

    public int getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    public OnMessageListener getiCountDownTimeListener() {
        return iCountDownTimeListener;
    }

    public void setiCountDownTimeListener(OnMessageListener iCountDownTimeListener) {
        this.iCountDownTimeListener = iCountDownTimeListener;
    }

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the timer must be
     * constructed on a thread that has one.
     */
    private Handler stepTimeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (TIME_MESSAGE == msg.what) {

                // A countdown ends once fewer than 1000 ms remain: from 3000 ms it shows 00:00:02,
                // 00:00:01 and 00:00:00, then the next tick calls onCancel. A maxTime of -1 means
                // counting up never stops.
                if (millisInFuture / 1000 == 0 && timeMode == COUNT_DOWN_TIME_MODE) {// 倒计时模式倒计时结束
                    // 时间到了
                    iCountDownTimeListener.onCancel();
                    return;
                } else if (millisInFuture >= maxTime && TIMER_MODE == timeMode
                        && -1 != maxTime) {

                    // 正计时模式达到最大时间
                    iCountDownTimeListener.onCancel();
                    return;
                }
                if (timeMode == COUNT_DOWN_TIME_MODE) {
                    millisInFuture -= 1000; // 倒计时
                } else {
                    millisInFuture += 1000; // 正计时
                }

                // Example: 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds,
                // formatted as 01:02:05.
                long second = millisInFuture / 1000; // 秒
                long hour = second / 60 / 60;

                long minute = second / 60 % 60;

                second = second % 60;

                String ss = String.format("%02d:%02d:%02d", hour, minute,
                        second);

                iCountDownTimeListener.onMessage(ss);

                stepTimeHandler.sendEmptyMessageDelayed(TIME_MESSAGE, 1000);

            }
        }
    };

    public void pauseTimer() {
        if (stepTimeHandler != null) {
            stepTimeHandler.removeMessages(TIME_MESSAGE);
        }
    }


    public void startTimer() {
        // Each call starts its own tick chain, so call it only while no tick is pending.
        stepTimeHandler.sendEmptyMessageDelayed(TIME_MESSAGE, 1000);
    }

}
