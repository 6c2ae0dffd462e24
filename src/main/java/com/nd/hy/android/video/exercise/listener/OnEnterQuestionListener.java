/*
 * Callback that offers a question to a plugin, which returns true when it takes the question.
 */
package com.nd.hy.android.video.exercise.listener;

import com.nd.hy.android.video.exercise.mode.VideoQuestion;

/**
 * 进入试题监听器，返回true表示已处理
 */
public interface OnEnterQuestionListener {

    boolean onEnterQuestion(VideoQuestion question, boolean ignoreUnanswered);
}
