/*
 * Fetches a race's rank list through RaceRankRepository.fetchRankList, passing the race id and a
 * limit.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.RaceRankRepository;
import com.up91.android.exercise.service.model.race.Rank;

import java.io.Serializable;
import java.util.ArrayList;

public class RankListAction implements Action {
    private int raceId;
    /**
     * Passed unchanged to fetchRankList. This class does not check or bound it.
     */
    private int limit;

    @Override
    public Serializable execute() throws Exception {
        return fetchRankList();
    }

    /**
     * With this constructor both values stay 0.
     */
    public RankListAction() {}

    public RankListAction(int raceId, int limit) {
        this.raceId = raceId;
        this.limit = limit;
    }

    public ArrayList<Rank> fetchRankList() throws Exception {
        return RaceRankRepository.fetchRankList(raceId, limit);
    }
}
