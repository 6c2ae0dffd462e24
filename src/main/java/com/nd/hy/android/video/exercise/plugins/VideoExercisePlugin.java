/*
 * Places a clickable marker for each exercise question on an absolute-layout strip, positioned by
 * the question's time relative to the video length, and hands question entry to a per-app
 * dispatcher. The constructor creates the dispatcher and registers a session for the app id. The
 * first play attaches a listener to the session's host; that listener stores each incoming
 * question list, forwards it to the dispatcher and the session, and rebuilds the markers. Position
 * updates and seeks ask the session, in seconds, whether an unanswered question is due, and if so
 * let the dispatcher enter it.
 */
package com.nd.hy.android.video.exercise.plugins;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.exercise.ExerciseSession;
import com.nd.hy.android.video.exercise.PluginExerciseDispatcher;
import com.nd.hy.android.video.exercise.QuestionListHost;
import com.nd.hy.android.video.exercise.R;
import com.nd.hy.android.video.exercise.listener.OnExerciseListener;
import com.nd.hy.android.video.exercise.mode.QuestionList;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

import java.util.List;

public class VideoExercisePlugin extends VideoPlugin implements View.OnClickListener, OnExerciseListener {

    /**
     * Marker strip; each marker is placed in it at an absolute x position.
     */
    private AbsoluteLayout mAbExercise;
    /**
     * Latest question list from the host listener; it stays null until the list arrives, and
     * marker building is skipped while it is null.
     */
    private QuestionList mVideoExercise;
    /**
     * Lets onBeforeVideoPlay attach the host listener only on its first call.
     */
    private boolean mIsFirstPlay = true;

    public VideoExercisePlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
        // 创建分发器
        PluginExerciseDispatcher.create(getAppId());
        // 进行当前视频内部会话管理
        ExerciseSession.getOrCreate(getAppId())
                .register(getContext());
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mAbExercise = (AbsoluteLayout) findViewById(R.id.abs_exercise);

        // Building is posted with a short delay so it runs after the current UI pass, since before
        // layout the strip's width can be 0 and every marker would land at x = 0. Exceptions
        // thrown while building are caught here and go no further.
        mAbExercise.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    buildExerciseQuestionsViews();
                } catch (Exception e) {

                }
            }
        }, 5);
    }

    private void buildExerciseQuestionsViews() {
        if (mAbExercise == null || mVideoExercise == null) {
            return;
        }
        // Clears earlier markers so repeated builds (play start, list change) don't stack
        // duplicates.
        mAbExercise.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<VideoQuestion> list = mVideoExercise.getQuestions();
        // getLength() is divided by 1000, so it is taken as milliseconds and length is whole
        // seconds. Anything under one second gives 0, and returning then avoids a division by zero
        // below.
        int length = (int) (getLength() / 1000L);
        if (length == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            VideoQuestion videoQuestion = list.get(i);
            ImageButton imgBtn = (ImageButton) inflater.inflate(R.layout.video_exercise_question, null);
            // Maps the question's in-time proportionally onto the strip width. For example, a
            // question at 30 s in a 120 s video on a 600 px strip gets x = 30 * 600 / 120 = 150.
            // Multiplying before dividing keeps integer precision.
            int x = videoQuestion.getQuestionInTime() * mAbExercise.getWidth() / length;
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, x, 0);
            // The question travels as the view tag so onClick can recover it.
            imgBtn.setTag(videoQuestion);
            mAbExercise.addView(imgBtn, lp);
            imgBtn.setOnClickListener(this);
            Log.v(VideoExercisePlugin.class.getSimpleName(), " x = " + x + " length = " + length + " time = " + videoQuestion.getQuestionInTime() + " width = " + mAbExercise.getWidth());
        }
    }

    /**
     * 视频重新打开，需要重置界面
     */
    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        // Runs on every play start, so markers are recomputed against the current length and strip
        // width.
        buildExerciseQuestionsViews();
    }

    /**
     * 第一次播放前绑定习题列表的监听
     */
    @Override
    public boolean onBeforeVideoPlay(Video video, long position) {
        // 只处理第一次是播放
        if (mIsFirstPlay) {
            mIsFirstPlay = false;
        } else {
            // Both exits return false, so this hook never holds back playback. It only decides
            // whether the listener gets attached.
            return false;
        }
        //获取会话
        final QuestionListHost host = ExerciseSession.getOrCreate(getAppId()).getListener();
        // Without a host no listener is set, so mVideoExercise stays null and no markers are
        // built.
        if (host != null) {
            // 设置习题列表监听
            host.setListener(new QuestionListHost.QuestionListListener() {

                @Override
                public void onQuestionListChanged(QuestionList videoExercise) {
                    mVideoExercise = videoExercise;

                    // 分发
                    PluginExerciseDispatcher.get(getAppId()).onQuestionListChanged(videoExercise);

                    // 进行会话管理中的数据同步处理
                    ExerciseSession.getOrCreate(getAppId()).setQuestionList(mVideoExercise);
                    // The list may come after the video started: mark its points on the bar then too.
                    mAbExercise.post(new Runnable() {
                        @Override
                        public void run() {
                            buildExerciseQuestionsViews();
                        }
                    });
                }
            });
        }
        return false;
    }

    @Override
    public boolean onBeforeVideoSeek(long to) {
        // Returns the dispatcher's answer, so the seek hook reports whether a question was entered
        // at the target.
        return enterQuestion(to);
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
        // getTime() is passed in the same unit as a seek target; enterQuestion divides it by 1000
        // into seconds.
        enterQuestion(getTime());
    }

    /**
     * If the session reports an unanswered question up to the given second, the one returned by
     * findUnanswered goes to the dispatcher with false, and the dispatcher's result is returned.
     * Otherwise this returns false.
     */
    private boolean enterQuestion(long to) {
        // 有未作答的题
        // to 代表的是播放的时间点
        if (ExerciseSession.getOrCreate(getAppId()).hasUnansweredUntil(to / 1000)) {
            // 拿到具体的题目
            VideoQuestion question = ExerciseSession.getOrCreate(getAppId()).findUnanswered();
            return PluginExerciseDispatcher.get(getAppId()).onEnterQuestion(question, false);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // 结束工具栏操作
        GestureListenerRegistry.get(getAppId()).onToolBarActionEnd();
        // 拿到这个题
        VideoQuestion question = (VideoQuestion) v.getTag();
        // Screen coordinates of the tapped marker; only the x value is passed on.
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int containerHeight = getVideoPlayer().getVideoContainer().getHeight();

        // 计算高度
        int height = getAppHeight() - containerHeight;
        // 进入到习题
        PluginExerciseDispatcher.get(getAppId()).onQuestionPick(question, location[0], height);
    }

    @Override
    public void onAppDestroy() {
        super.onAppDestroy();

        // Unregisters and removes the session entry on destroy, reversing what the constructor
        // created.
        ExerciseSession.getOrCreate(getAppId()).unregister();
        // Both calls go through getOrCreate with the same app id, so they act on the entry the
        // constructor registered.
        ExerciseSession.getOrCreate(getAppId()).remove(getAppId());
    }

    @Override
    public void onStartExercise(VideoQuestion videoExercise, Mode mode) {

    }

    @Override
    public void onStopExercise(VideoQuestion videoExercise) {
        // On the else branch isIsAnswered() is false, so the dispatcher re-enters the question
        // with false.
        if (videoExercise.isIsAnswered()) {
            // 播放视频
            play();
        } else {
            // 重新弹出题目
            PluginExerciseDispatcher.get(getAppId()).onEnterQuestion(videoExercise, videoExercise.isIsAnswered());
        }
    }
}
