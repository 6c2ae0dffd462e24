/*
 * Abstract holder that takes a listener, whose nested callback receives a changed QuestionList.
 */
package com.nd.hy.android.video.exercise;

import com.nd.hy.android.video.exercise.mode.QuestionList;

public abstract class QuestionListHost {
    public abstract void setListener(QuestionListListener listener);

    public interface QuestionListListener {
        void onQuestionListChanged(QuestionList questionList);
    }
}
