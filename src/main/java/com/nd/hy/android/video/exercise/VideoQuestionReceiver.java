/*
 * Receives quiz result broadcasts through the local broadcast manager and applies them to the
 * question currently being answered. Plugins store that question with setQuestion when the user
 * starts or views an exercise. A result may then mark the question answered, stops the exercise
 * through the app's dispatcher and clears the stored question. register attaches the receiver and
 * unregister detaches it.
 */
package com.nd.hy.android.video.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * 试题广播接收器，负责接收答题结果的广播
 */
public class VideoQuestionReceiver extends BroadcastReceiver {
    private String appId;
    private VideoQuestion question;
    private LocalBroadcastManager broadcastManager;

    public VideoQuestionReceiver(String appId) {
        this.appId = appId;
    }

    //设置当前正在使用的question
    public void setQuestion(VideoQuestion question) {
        this.question = question;
    }

    /**
     * Only the quiz result action is handled. Any exception, such as a missing stored question or
     * dispatcher, is caught and ignored, so the broadcast then has no further effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION_VIDEO_QUIZ_RESULT")) {
            try {
                //是否已完成答题（缺省为true）
                boolean quizHasDone = intent.getBooleanExtra("quizHasDone", true);
                //如果未答过题，则以返回结果作为答题状态
                if (question.isIsAnswered() != true) {
                    // Applied only when the question is not yet answered, so a later result with
                    // quizHasDone false cannot undo an earlier answer. A result without the extra
                    // counts as done.
                    question.setIsAnswered(quizHasDone);
                }

                //结束问题、并置空
                PluginExerciseDispatcher.get(appId).onStopExercise(question);
                question = null;
            } catch (Exception e) {
            }
        }
    }

    //注册广播
    public void register(Context context) {
        // Registers only once. Repeated calls are ignored while the manager reference is kept.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);

            if (broadcastManager != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("ACTION_VIDEO_QUIZ_RESULT");
                broadcastManager.registerReceiver(this, intentFilter);
            }
        }
    }

    //注销广播
    public void unregister() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(this);
        }
        // Clearing the manager lets a later register call attach the receiver again.
        broadcastManager = null;
    }
}
