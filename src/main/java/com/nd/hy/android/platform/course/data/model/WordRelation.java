/*
 * One exercise point in a video: the time and the ids of the questions asked there.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频中的习题点：出现时间（秒）和题目 ID。
 */
public class WordRelation implements Serializable {

    private int duration;
    /**
     * A boxed Integer list, null until set; several ids at one time point share a single entry.
     */
    private List<Integer> questionIds;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }
}
