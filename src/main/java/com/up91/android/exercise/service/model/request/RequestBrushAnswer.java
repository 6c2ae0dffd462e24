/*
 * Request body for submitting brush answers: a serial id, a platform code and a list of
 * BrushAnswer entries. Jackson writes each field under the key named in its @JsonProperty
 * annotation. All three values come from the constructor and are only read afterwards.
 */
package com.up91.android.exercise.service.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RequestBrushAnswer implements Serializable {
    @JsonProperty(value = "serialId")
    private String serialId;
    @JsonProperty(value = "platCode")
    private String platCode;
    @JsonProperty(value = "userAnswers")
    private List<BrushAnswer> userAnswers;

    public RequestBrushAnswer(String serialId, String platCode, List<BrushAnswer> userAnswers) {
        this.serialId = serialId;
        this.platCode = platCode;
        this.userAnswers = userAnswers;
    }


    public String getSerialId() {
        return serialId;
    }

    public String getPlatCode() {
        return platCode;
    }

    public List<BrushAnswer> getUserAnswers() {
        return userAnswers;
    }
}
