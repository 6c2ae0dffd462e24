/*
 * Pairs a race id with its Race, both fixed at construction; only the Race is exposed.
 */
package com.hy.up91.android.edu.model;

import com.up91.android.exercise.service.model.race.Race;

public class RaceRecord {
    private long raceId;
    private Race race;

    public RaceRecord(long raceId, Race race) {
        this.raceId = raceId;
        this.race = race;
    }

    public Race getRace() {
        return race;
    }
}
