/*
 * Jackson bean for a built brush serial: the SerialId and QuestionIds keys fill the two fields,
 * and the ids keep the order of the JSON array.
 */
package com.up91.android.exercise.service.model.brush;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * A built brush serial: its id and question ids.
 */
public class BrushQuestion implements Serializable {
    @JsonProperty("SerialId")
    private String serialId;
    @JsonProperty("QuestionIds")
    private List<Integer> questionIds;

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }

}
