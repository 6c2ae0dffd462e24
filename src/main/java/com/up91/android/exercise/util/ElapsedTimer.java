/*
 * Counts elapsed time in one-second steps on the thread whose Looper the Handler binds to. start()
 * posts a delayed message, and each delivery adds 1000 ms and posts the next one. stop() removes
 * pending messages, so the total freezes until start() is called again.
 */
package com.up91.android.exercise.util;

import android.os.Handler;
import android.os.Message;

public class ElapsedTimer {


    private long elapsedMillis;

    private int tickMessage = 0;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //判断消息是不是刷题计时
            if (tickMessage == msg.what) {
                elapsedMillis += 1000;
                //进入循环，发送消息
                handler.sendEmptyMessageDelayed(tickMessage, 1000);
            }
        }
    };

    /**
     * The starting value lets a count continue from an earlier total: 5000 reads 6000 one tick
     * after start().
     */
    public ElapsedTimer(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void stop() {
        if (handler != null)
            handler.removeMessages(tickMessage);
    }

    public void start() {
        handler.sendEmptyMessageDelayed(tickMessage, 1000);
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }
}
