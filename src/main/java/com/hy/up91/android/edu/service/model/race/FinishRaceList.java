/*
 * Maps the JSON keys "Races" and "TotalCount" onto a list of finished races and a count, on top of
 * the ActiveAndroid Model base class.
 */
package com.hy.up91.android.edu.service.model.race;

import com.activeandroid.Model;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.up91.android.exercise.service.model.race.FinishRace;

import java.io.Serializable;
import java.util.List;

/**
 * 已完成的列表
 */
public class FinishRaceList extends Model implements Serializable {
    @JsonProperty("Races")
    private List<FinishRace> races;

    /**
     * Stays 0 when the JSON has no "TotalCount", as the int default.
     */
    @JsonProperty("TotalCount")
    private int totalCount;

    public List<FinishRace> getRaces() {
        return races;
    }

    public void setRaces(List<FinishRace> races) {
        this.races = races;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
