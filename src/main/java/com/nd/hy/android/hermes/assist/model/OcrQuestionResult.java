package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** One recognised question of a scanned answer sheet: its id and the answers read per blank. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrQuestionResult implements Serializable {
    @JsonProperty("question_id")
    private int questionId;
    @JsonProperty("answer")
    private String[] answer;

    public int getQuestionId() {
        return questionId;
    }

    public String[] getAnswer() {
        return answer;
    }
}
