/*
 * Overlay shown when playback reaches an unanswered question. It pauses the video and offers to
 * start the exercise, replay from the previous question or go back. onCreated reads the question
 * stored by onEnterQuestion to number the title and to rewind. Starting registers the question
 * with the session's receiver so the result broadcast updates it, then dispatches the start to all
 * plugins.
 */
package com.nd.hy.android.video.exercise.plugins;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.exercise.PluginExerciseDispatcher;
import com.nd.hy.android.video.exercise.R;
import com.nd.hy.android.video.exercise.listener.OnEnterQuestionListener;
import com.nd.hy.android.video.exercise.listener.OnExerciseListener;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * 答题提示浮层
 */
public class QuestionAnswerPlugin extends VideoPlugin implements View.OnClickListener, OnEnterQuestionListener {

    private Button mBtnStartExercise;
    private Button mBtnRePlay;
    private TextView mTvTitle;
    private ImageButton mBtnBack;
    private VideoQuestion mVideoQuestion;

    public QuestionAnswerPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    /**
     * Seeks to one second before the question, clamped at zero: a question at 10 seeks to 9000,
     * and one at 0 seeks to 0 rather than -1000.
     */
    @Override
    public void onCreated() {
        super.onCreated();
        mBtnStartExercise = (Button) findViewById(R.id.btn_start_exercise);
        mBtnRePlay = (Button) findViewById(R.id.btn_replay);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);


        mTvTitle = (TextView) findViewById(R.id.tv_title);

        if (mTvTitle != null) {
            // The title numbers questions from 1: index 0 shows as 1, and a question not in the
            // list gives -1 and shows 0.
            int index = ExerciseSession.getOrCreate(getAppId()).indexOf(mVideoQuestion);

            String format = String.format(getContext().getResources().getString(R.string.plt_vd_video_exercise), (index + 1));
            mTvTitle.setText(format);
        }


        mBtnStartExercise.setOnClickListener(this);
        mBtnRePlay.setOnClickListener(this);
        if (mBtnBack != null) {
            mBtnBack.setOnClickListener(this);
        }

        //Seek到触发前1s
        seekTo(Math.max(0, (mVideoQuestion.getQuestionInTime() - 1) * 1000));
    }

    @Override
    public void onModeChanged(Mode mode) {
        super.onModeChanged(mode);
    }

    /**
     * Declines answered questions and any call with ignoreUnanswered true, which leaves those to
     * the answered prompt.
     */
    @Override
    public boolean onEnterQuestion(VideoQuestion question, boolean ignoreUnanswered) {
        if (ignoreUnanswered || question.isIsAnswered()) {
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
        // The question is stored on the receiver so the later result broadcast updates it. Every
        // button then falls through to hide.
        if (v == mBtnStartExercise) {
            //记录当前试题，以便接收答题结果广播
            ExerciseSession.getOrCreate(getAppId()).getReceiver().setQuestion(mVideoQuestion);
            //启动答题、传入试题
            PluginExerciseDispatcher.get(getAppId()).onStartExercise(mVideoQuestion, OnExerciseListener.Mode.DO);
        } else if (v == mBtnRePlay) {
            //回跳
            int index = ExerciseSession.getOrCreate(getAppId()).indexOf(mVideoQuestion);
            // Replay goes back to the previous question's time, or to 0 for the first question.
            // With questions at 30, 90 and 150, replaying the third seeks to 90000. Playback
            // resumes only if seekTo returns a non-negative value.
            int lastQuestionTime = 0;
            if (index > 0) {
                VideoQuestion lastQuestion = ExerciseSession.getOrCreate(getAppId()).getQuestion(index - 1);
                lastQuestionTime = lastQuestion.getQuestionInTime();
            }

            //跳回上一个问题
            if (seekTo(lastQuestionTime * 1000) >= 0) {
                play();
            }
        } else if (v == mBtnBack) {
            // Back finishes the plugin context itself, not just this overlay.
            getPluginContext().finish();
        }

        //3.隐藏当前浮层
        hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        hide();
    }
}
