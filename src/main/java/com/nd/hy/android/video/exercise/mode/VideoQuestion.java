/*
 * Serializable record of one in-video question: when it appears (plugins multiply this by 1000
 * before seeking), the ids of the questions it groups, whether it has been answered, and its
 * answers.
 */
package com.nd.hy.android.video.exercise.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个视频试题
 */
public class VideoQuestion implements Serializable {
    //在视频中出现的时间点
    private int mQuestionInTime;

    //题目的id
    private List<Integer> mQuestionIds = new ArrayList<Integer>();

    //是否已经回答
    private boolean mIsAnswered = false;

    //答案
    private List<String> mAnswers = new ArrayList<String>();

    public VideoQuestion() {
    }

    public void addQuestionId(Integer oneQuestionId) {
        // Adding an id that is already present does nothing, so ids stay unique and keep insertion
        // order.
        if (!mQuestionIds.contains(oneQuestionId)) {
            mQuestionIds.add(oneQuestionId);
        }
    }

    public int getQuestionInTime() {
        return mQuestionInTime;
    }

    public void setQuestionInTime(int questionInTime) {
        this.mQuestionInTime = questionInTime;
    }

    public boolean isIsAnswered() {
        return mIsAnswered;
    }

    public void setIsAnswered(boolean isAnswered) {
        this.mIsAnswered = isAnswered;
    }

    public List<Integer> getQuestionIds() {
        return mQuestionIds;
    }


    public List<String> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(List<String> answers) {
        // Replaces the list reference rather than copying entries.
        this.mAnswers = answers;
    }
}
