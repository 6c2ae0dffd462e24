/*
 * Returns the data of the race statistics entry for the given race in the current user's course as
 * received. The entry is not passed through throwExceptionIfError, and no checked exception is
 * declared.
 */
package com.up91.android.exercise.service.helper;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.race.RaceStatistics;

public class RaceStatisticsFetcher {
    public static RaceStatistics fetchRaceStatistics(int raceId){
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        BaseEntry<RaceStatistics> entry = AppClient.INSTANCE.getApi().getRaceStatistics(
                courseId, raceId);
        return entry.getData();
    }
}
