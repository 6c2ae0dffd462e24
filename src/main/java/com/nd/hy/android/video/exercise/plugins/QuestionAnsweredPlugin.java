/*
 * Overlay for a question that is already answered. It pauses playback and offers to view the
 * answers, redo the exercise or keep playing. View and redo both dispatch a start event, in view
 * or do mode, and store the question on the session's receiver so a result broadcast updates it.
 * Every button then hides the overlay.
 */
package com.nd.hy.android.video.exercise.plugins;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.exercise.PluginExerciseDispatcher;
import com.nd.hy.android.video.exercise.R;
import com.nd.hy.android.video.exercise.listener.OnEnterQuestionListener;
import com.nd.hy.android.video.exercise.listener.OnExerciseListener;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * 已答题提示浮层
 */
public class QuestionAnsweredPlugin extends VideoPlugin implements View.OnClickListener, OnEnterQuestionListener {

    private Button mBtnViewExercise;
    private Button mBtnStartExercise;
    private Button mBtnContinuePlay;
    private TextView mTvTitle;
    private VideoQuestion mVideoQuestion;

    public QuestionAnsweredPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();

        //初始化View
        mBtnViewExercise = (Button) findViewById(R.id.btn_view_exercise);
        mBtnStartExercise = (Button) findViewById(R.id.btn_start_exercise);
        mBtnContinuePlay = (Button) findViewById(R.id.btn_continue_play);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        if (mTvTitle != null) {
            // The number is the list index plus one, the same numbering the answer prompt uses.
            int index = ExerciseSession.getOrCreate(getAppId()).indexOf(mVideoQuestion);

            String format = String.format(getContext().getResources().getString(R.string.plt_vd_video_exercise), (index + 1));
            mTvTitle.setText(format);
        }

        //按钮初始化
        mBtnViewExercise.setOnClickListener(this);
        mBtnStartExercise.setOnClickListener(this);
        mBtnContinuePlay.setOnClickListener(this);
    }

    /**
     * Takes a question only when ignoreUnanswered is true and the question is answered. The picker
     * passes the answered flag as ignoreUnanswered, so an answered pick lands here and an
     * unanswered one on the answer prompt.
     */
    @Override
    public boolean onEnterQuestion(VideoQuestion question, boolean ignoreUnanswered) {
        //只处理已答过的题目
        if (!ignoreUnanswered || false == question.isIsAnswered()) {
            return false;
        }

        this.mVideoQuestion = question;

        //1.暂停视频播放
        pause();

        //2.显示当前浮层
        show();

        return true;
    }

    @Override
    public void onClick(View v) {
        // View mode opens the exercise read-only, while the redo branch uses do mode. Both keep
        // the question on the receiver.
        if (v == mBtnViewExercise) {
            // 查看答题，弹出答题界面
            PluginExerciseDispatcher.get(getAppId()).onStartExercise(mVideoQuestion, OnExerciseListener.Mode.View);
            //记录当前试题，以便接收答题结果广播
            ExerciseSession.getOrCreate(getAppId()).getReceiver().setQuestion(mVideoQuestion);
        } else if (v == mBtnStartExercise) {
            // 重新答题,弹出答题界面

            PluginExerciseDispatcher.get(getAppId()).onStartExercise(mVideoQuestion, OnExerciseListener.Mode.DO);
            //记录当前试题，以便接收答题结果广播
            ExerciseSession.getOrCreate(getAppId()).getReceiver().setQuestion(mVideoQuestion);
        } else if (v == mBtnContinuePlay) {
            //继续播放
            play();
        }

        //关闭当前提示窗口
        hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        hide();
    }
}
