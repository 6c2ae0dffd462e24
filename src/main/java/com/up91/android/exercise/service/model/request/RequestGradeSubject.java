/*
 * Request body for submitting subjective-question scores: Jackson writes serialId, platCode and
 * the GradeSubjectiveAnswer list. The constructor fills all three, and each setter can replace one
 * of them afterwards.
 */
package com.up91.android.exercise.service.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RequestGradeSubject implements Serializable {

    @JsonProperty(value = "serialId")
    private String serialId;

    @JsonProperty(value = "platCode")
    private String platCode;

    /**
     * The JSON key is answerScores, not the field name, so anything reading this payload has to
     * use that key.
     */
    @JsonProperty(value = "answerScores")
    private List<GradeSubjectiveAnswer> gradeSubjectiveAnswerList;

    public RequestGradeSubject(String serialId, String platCode, List<GradeSubjectiveAnswer> gradeSubjectiveAnswerList) {
        this.serialId = serialId;
        this.platCode = platCode;
        this.gradeSubjectiveAnswerList = gradeSubjectiveAnswerList;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getPlatCode() {
        return platCode;
    }

    public void setPlatCode(String platCode) {
        this.platCode = platCode;
    }

    public List<GradeSubjectiveAnswer> getGradeSubjectiveAnswerList() {
        return gradeSubjectiveAnswerList;
    }

    public void setGradeSubjectiveAnswerList(List<GradeSubjectiveAnswer> gradeSubjectiveAnswerList) {
        this.gradeSubjectiveAnswerList = gradeSubjectiveAnswerList;
    }
}
