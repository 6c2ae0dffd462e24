/*
 * Looks up SmartStatistics by a string key through SmartStatisticsRepository.fetchSmartStatistics.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.SmartStatisticsRepository;
import com.up91.android.exercise.service.model.smart.SmartStatistics;

import java.io.Serializable;

public class SmartStatisticsAction implements Action {
    private String key;

    @Override
    public Serializable execute() throws Exception {
        return fetchSmartStatistics();
    }

    /**
     * With this constructor key stays null, and fetchSmartStatistics receives null.
     */
    public SmartStatisticsAction() {}

    public SmartStatisticsAction(String key) {
        this.key = key;
    }

    public SmartStatistics fetchSmartStatistics() throws Exception {
        return SmartStatisticsRepository.fetchSmartStatistics(key);
    }
}
