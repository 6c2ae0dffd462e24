/*
 * Jackson binds this to a JSON object with capitalised keys describing a course's latest
 * operation: the operation type and the chapter, race, simulate and bank ids. Every field is a
 * primitive int, so a key missing from the JSON leaves 0 rather than null. Each field has a plain
 * getter and setter.
 */
package com.up91.android.exercise.service.model.smart;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RefreshProcess implements Serializable {
    @JsonProperty(value="CourseId")
    private int courseId;
    /**
     * The JSON key is LatestOprType, while the field and its accessors are named oprType.
     */
    @JsonProperty(value="LatestOprType")
    private int oprType;
    @JsonProperty(value="ChapterId")
    private int chapterId;
    @JsonProperty(value="RaceId")
    private int raceId;
    @JsonProperty(value="SimulateId")
    private int simulateId;
    @JsonProperty(value="BankId")
    private int bankId;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getOprType() {
        return oprType;
    }

    public void setOprType(int oprType) {
        this.oprType = oprType;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getSimulateId() {
        return simulateId;
    }

    public void setSimulateId(int simulateId) {
        this.simulateId = simulateId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }
}
