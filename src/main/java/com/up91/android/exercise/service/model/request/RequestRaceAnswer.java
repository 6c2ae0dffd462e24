/*
 * Request body for a race's answers: the race id, RequestAnswer list and platform code. They are
 * set once by the constructor and written by Jackson under the keys raceId, userAnswers and
 * platCode.
 */
package com.up91.android.exercise.service.model.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RequestRaceAnswer implements Serializable {

    @JsonProperty(value = "raceId")
    private int raceId;

    @JsonProperty(value = "userAnswers")
    private List<RequestAnswer> userAnswers;

    @JsonProperty(value = "platCode")
    private String platCode;

    public RequestRaceAnswer(int raceId, List<RequestAnswer> userAnswers, String platCode) {
        this.raceId = raceId;
        this.userAnswers = userAnswers;
        this.platCode = platCode;
    }

    public int getRaceId() {
        return raceId;
    }

    public List<RequestAnswer> getUserAnswers() {
        return userAnswers;
    }

    public String getPlatCode() {
        return platCode;
    }

}
