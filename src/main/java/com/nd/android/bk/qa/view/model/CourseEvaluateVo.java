/*
 * Holds one course's rating summary (the number of ratings, the average score, and how many
 * questions were asked and answered), filled from JSON by Jackson using the keys on each field and
 * kept Serializable so it can be passed whole.
 */
package com.nd.android.bk.qa.view.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 课程评价
 */
public class CourseEvaluateVo implements Serializable{
    /**
     * 评价次数
     */
    @JsonProperty("evaluate_count")
    private int evaluateCount;
    /**
     * 平均值评分
     */
    @JsonProperty("avg_evaluate_score")
    private double avgEvaluateScore;
    /**
     * 主键
     */
    @JsonProperty("id")
    private int id;
    /**
     * 总问题数
     */
    @JsonProperty("total_question_num")
    private int totalQuestionNum;

    /**
     * 已被回答的问题数
     */
    @JsonProperty("replyed_question_num")
    private int replyedQuesitonNum;

    /**
     * Returns the average exactly as the JSON gave it; nothing here derives it from the evaluation
     * count.
     */
    public double getAvgEvaluateScore() {
        return avgEvaluateScore;
    }

    public void setAvgEvaluateScore(double avgEvaluateScore) {
        this.avgEvaluateScore = avgEvaluateScore;
    }

    public int getTotalQuestionNum() {
        return totalQuestionNum;
    }

    public void setTotalQuestionNum(int totalQuestionNum) {
        this.totalQuestionNum = totalQuestionNum;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Mapped from the JSON key replyed_question_num; no check keeps it at or below the total
     * question count.
     */
    public int getReplyedQuesitonNum() {
        return replyedQuesitonNum;
    }

    public void setReplyedQuesitonNum(int replyedQuesitonNum) {
        this.replyedQuesitonNum = replyedQuesitonNum;
    }
}
