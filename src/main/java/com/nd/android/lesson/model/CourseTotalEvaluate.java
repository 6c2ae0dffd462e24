/*
 * Summarises the evaluations of one course as the course id, the number of evaluations and their
 * average score, all filled from JSON.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 课程评价的总信息
 */
public class CourseTotalEvaluate implements Serializable {

    //courseId
    @JsonProperty("id")
    private int id;

    //评论数量
    @JsonProperty("evaluate_count")
    private int evaluateCount;

    //评论总体平均分
    @JsonProperty("avg_evaluate_score")
    private float avgEvaluateScore;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    /**
     * Kept as a float, so fractional averages such as 4.5 survive; when the key is absent, the
     * field stays at 0.
     */
    public float getAvgEvaluateScore() {
        return avgEvaluateScore;
    }

    public void setAvgEvaluateScore(float avgEvaluateScore) {
        this.avgEvaluateScore = avgEvaluateScore;
    }
}
