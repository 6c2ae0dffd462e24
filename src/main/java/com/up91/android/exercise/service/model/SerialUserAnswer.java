/*
 * Jackson-mapped payload that ties one answer submission to a serial id and a question id, with
 * the chosen answer strings, the seconds spent and a plat code. The only constructor fills every
 * field at once, and the setters replace single values later. The JSON key names come from the
 * annotations, not from the field names.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SerialUserAnswer implements Serializable{
    
    @JsonProperty("serialId")
    private String serialId;
    
    @JsonProperty("questionId")
    private int questionId;
    
    /**
     * Written and read under the JSON key "answers", not "answerList". The list is stored by
     * reference, so later changes to the caller's list show up here.
     */
    @JsonProperty("answers")
    private List<String> answerList;
    
    @JsonProperty("costSeconds")
    private int costSeconds;
    
    @JsonProperty("platCode")
    private String platCode;

    /**
     * Takes all five values in one call. The class has no no-argument constructor.
     */
    public SerialUserAnswer(String serialId, int questionId,
            List<String> answerList, int costSeconds, String platCode) {
        super();
        this.serialId = serialId;
        this.questionId = questionId;
        this.answerList = answerList;
        this.costSeconds = costSeconds;
        this.platCode = platCode;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public int getCostSeconds() {
        return costSeconds;
    }

    public void setCostSeconds(int costSeconds) {
        this.costSeconds = costSeconds;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }
}
