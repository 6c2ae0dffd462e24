package com.up91.android.exercise.service.model.race;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Number of people in one score band of a race or paper.
 */
public class Area implements Serializable {
    @JsonProperty("Count")
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
