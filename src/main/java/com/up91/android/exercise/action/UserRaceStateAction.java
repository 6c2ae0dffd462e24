/*
 * Fetches a user's race state by passing the race id and user id to
 * ExerciseRepository.fetchUserRaceState.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.model.UserRaceState;

import java.io.Serializable;

public class UserRaceStateAction implements Action {
    private int raceId;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return fetchUserRaceState();
    }

    /**
     * With this constructor both ids stay 0 and are sent as such.
     */
    public UserRaceStateAction() {}

    public UserRaceStateAction(int raceId, int userId) {
        this.raceId = raceId;
        this.userId = userId;
    }

    public UserRaceState fetchUserRaceState() throws Exception {
        return ExerciseRepository.fetchUserRaceState(raceId, userId);
    }
}
