/*
 * Serializable bean that Jackson fills from the JSON keys FormalStatTimeout, Status, SubDoneCount
 * and SubQuestionCount through @JsonProperty, so renaming a Java field leaves the wire name
 * unchanged. RACE_STA_FINISH_AND_USER_JOIN is 6, one of the two codes
 * AnswerStatusChecks.isFinished accepts.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserRaceState implements Serializable {

    /** 普通智能练习结束, 且用户提交试卷 */
    public static final int RACE_STA_FINISH_AND_USER_JOIN = 6;

    /** 当前时间戳 - 试卷开考时间，不需要码表时间 */
    @JsonProperty("FormalStatTimeout")
    private long formalStatTimeout;
    /** 比赛状态枚举 */
    @JsonProperty("Status")
    private int status;
    /**
     * Done and total sub-question counts are stored as received; nothing here keeps subDoneCount
     * at or below subQuestionCount.
     */
    @JsonProperty("SubDoneCount")
    private int subDoneCount;
    @JsonProperty("SubQuestionCount")
    private int subQuestionCount;
    public long getFormalStatTimeout() {
        return formalStatTimeout;
    }
    public void setFormalStatTimeout(long formalStatTimeout) {
        this.formalStatTimeout = formalStatTimeout;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getSubDoneCount() {
        return subDoneCount;
    }
    public void setSubDoneCount(int subDoneCount) {
        this.subDoneCount = subDoneCount;
    }
    public int getSubQuestionCount() {
        return subQuestionCount;
    }
    public void setSubQuestionCount(int subQuestionCount) {
        this.subQuestionCount = subQuestionCount;
    }

}
