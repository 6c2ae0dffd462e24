/*
 * Small popup shown above a picked question marker that lets the user enter that question. A pick
 * stores the question and places the popup so its bottom centre sits at the tapped point. It hides
 * when the toolbar hides or the screen mode changes. A click refuses any question after the first
 * unanswered one with a toast naming that question. Otherwise it dispatches entry with the
 * question's answered state as ignoreUnanswered.
 */
package com.nd.hy.android.video.exercise.plugins;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.ToolBarActionListener;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.exercise.PluginExerciseDispatcher;
import com.nd.hy.android.video.exercise.R;
import com.nd.hy.android.video.exercise.listener.OnQuestionPickListener;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * 试题选择插件，响应界面中的点击操作后显示
 */
public class QuestionPickerPlugin extends VideoPlugin implements View.OnClickListener, ToolBarActionListener, OnQuestionPickListener {
    private Button mBtnQuestionEnter;
    //当前显示的试题
    private VideoQuestion mVideoQuestion;

    public QuestionPickerPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();

        mBtnQuestionEnter = (Button) findViewById(R.id.btn_question_enter);

        // Labels the button with the question's list index plus one.
        String format = String.format(getContext().getResources().getString(R.string.plt_vd_video_exercise),
                (ExerciseSession.getOrCreate(getAppId()).indexOf(mVideoQuestion) + 1));
        mBtnQuestionEnter.setText(format);

        mBtnQuestionEnter.setOnClickListener(this);
    }

    /**
     * 工具栏状态变换监听器
     */
    @Override
    public void onToolBarStateChanged(boolean isDisplay) {
        // Only hiding the toolbar closes the popup; showing the toolbar does not reopen it.
        if (!isDisplay) {
            hide();
        }
    }

    @Override
    public void onQuestionPick(VideoQuestion question, int x, int y) {
        this.mVideoQuestion = question;

        //设置包装容器位置（使得能够浮于按钮的上方）
        getPluginEntry().left = x - getPluginEntry().width / 2;
        // With an entry 200 wide and 80 high, a pick at (500, 300) gives left 400 and top 220, so
        // the popup is centred just above the point.
        getPluginEntry().top = y - getPluginEntry().height;
        show();
    }

    @Override
    public void onModeChanged(Mode mode) {
        super.onModeChanged(mode);

        hide();
    }

    @Override
    public void onClick(View v) {
        //关闭当前的浮层
        hide();

        //先检查是否存在未答题
        VideoQuestion firstNotAnsweredQuestion = ExerciseSession.getOrCreate(getAppId()).findUnanswered();
        //存在未答题、并且当前点击的试题晚于当前未答试题（不允许跳过）
        if (firstNotAnsweredQuestion != mVideoQuestion && null != firstNotAnsweredQuestion) {
            int indexOfFirstQuestion = ExerciseSession.getOrCreate(getAppId()).indexOf(firstNotAnsweredQuestion);
            int indexOfCurrentQuestion = ExerciseSession.getOrCreate(getAppId()).indexOf(mVideoQuestion);
            // Questions cannot be skipped. With four questions where the second is the first
            // unanswered, clicking the fourth shows a toast for question 2, while clicking the
            // first or second proceeds.
            if (indexOfCurrentQuestion > indexOfFirstQuestion) {
                String format = String.format(getContext().getResources().getString(R.string.plt_vd_please_do_exercise), (indexOfFirstQuestion + 1));
                Toast.makeText(getContext(), format, Toast.LENGTH_LONG).show();
                return;
            }
        }

        //答问题
        PluginExerciseDispatcher.get(getAppId()).onEnterQuestion(mVideoQuestion, mVideoQuestion.isIsAnswered());
    }

    /**
     * Toolbar action start and end need no handling here.
     */
    @Override
    public void onToolBarActionStart() {

    }

    @Override
    public void onToolBarActionEnd() {

    }

}
