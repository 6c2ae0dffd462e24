package com.nd.hy.android.video.exercise.listener;

import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * 问题挑选监听器
 */
public interface OnQuestionPickListener {

    /**
     * 问题被点击时回调，同时返回被点击问题所在的坐标。
     */
    void onQuestionPick(VideoQuestion question, int x, int y);
}
