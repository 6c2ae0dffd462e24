/*
 * Request body for a paper's answers: the paper id, platform code, RequestAnswer list and two
 * flags, all set once by the constructor.
 */
package com.up91.android.exercise.service.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：请求试卷做题结果
 */
public class RequestPaperAnswer implements Serializable {
    @JsonProperty(value = "paperId")
    private int paperId;
    @JsonProperty(value = "platCode")
    private String platCode;
    @JsonProperty(value = "userAnswers")
    private List<RequestAnswer> userAnswers;
    @JsonProperty(value = "isCommit")
    private boolean isCommit;
    @JsonProperty(value = "isBegin")
    private boolean isBegin;

    public RequestPaperAnswer(int paperId, String platCode, List<RequestAnswer> userAnswers,
                              boolean isCommit, boolean isBegin) {
        this.paperId = paperId;
        this.platCode = platCode;
        this.userAnswers = userAnswers;
        this.isCommit = isCommit;
        this.isBegin = isBegin;
    }

    public int getPaperId() {
        return paperId;
    }

    public String getPlatCode() {
        return platCode;
    }

    public List<RequestAnswer> getUserAnswers() {
        return userAnswers;
    }

}
