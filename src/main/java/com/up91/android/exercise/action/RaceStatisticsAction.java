/*
 * Returns the RaceStatistics that RaceStatisticsFetcher.fetchRaceStatistics gives for the stored
 * race id.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.RaceStatisticsFetcher;
import com.up91.android.exercise.service.model.race.RaceStatistics;

import java.io.Serializable;

public class RaceStatisticsAction implements Action {
    private int raceId;

    @Override
    public Serializable execute() throws Exception {
        return fetchRaceStatistics();
    }

    /**
     * With this constructor raceId stays 0 and is sent as such.
     */
    public RaceStatisticsAction() {}

    public RaceStatisticsAction(int raceId) {
        this.raceId = raceId;
    }

    public RaceStatistics fetchRaceStatistics() throws Exception {
        return RaceStatisticsFetcher.fetchRaceStatistics(raceId);
    }
}
