/*
 * Describes the latest operation in display terms, bound by Jackson from capitalised JSON keys,
 * and turns it into a title through getTitle. The operation type picks which group of fields is
 * used: the chapter name, the race name with its race status, or the simulate name with its
 * simulate status. The status decides whether a name is shown at all.
 */
package com.up91.android.exercise.service.model.smart;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RefreshProcessInfo  implements Serializable {
    @JsonProperty(value="LatestOprType")
    private int oprType;
    @JsonProperty(value="ChapterPath")
    private String chapterPath;
    @JsonProperty(value="ChapterName")
    private String chapterName;
    @JsonProperty(value="SimulateId")
    private int simulateId;
    /**
     * Kept as Integer, unlike raceStatus, so an absent SimulateStatus stays null instead of 0.
     */
    @JsonProperty(value="SimulateStatus")
    private Integer simulateStatus;
    @JsonProperty(value="SimulateName")
    private String simulateName;
    @JsonProperty(value="RaceId")
    private int raceId;
    /**
     * A primitive int, so a missing RaceStatus key leaves 0, which getTitle treats as neither 2
     * nor 10.
     */
    @JsonProperty(value="RaceStatus")
    private int raceStatus;
    @JsonProperty(value="RaceName")
    private String raceName;
    @JsonProperty(value="BankId")
    private int bankId;

    public int getOprType() {
        return oprType;
    }

    public void setOprType(int oprType) {
        this.oprType = oprType;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public void setChapterPath(String chapterPath) {
        this.chapterPath = chapterPath;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getSimulateId() {
        return simulateId;
    }

    public void setSimulateId(int simulateId) {
        this.simulateId = simulateId;
    }

    public Integer getSimulateStatus() {
        return simulateStatus;
    }

    public void setSimulateStatus(Integer simulateStatus) {
        this.simulateStatus = simulateStatus;
    }

    public String getSimulateName() {
        return simulateName;
    }

    public void setSimulateName(String simulateName) {
        this.simulateName = simulateName;
    }

    public int getRaceId() {
        return raceId;
    }

    public void setRaceId(int raceId) {
        this.raceId = raceId;
    }

    public int getRaceStatus() {
        return raceStatus;
    }

    public void setRaceStatus(int raceStatus) {
        this.raceStatus = raceStatus;
    }

    public String getRaceName() {
        return raceName;
    }

    public void setRaceName(String raceName) {
        this.raceName = raceName;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }
    /**
     * Chooses the title by oprType; any type other than 0, 1 or 2 gives "".
     */
    public String getTitle(){
        if(oprType == 0){
            // Returns chapterName as stored, so this can be null when ChapterName was absent.
            return chapterName;
        }
        if(oprType == 1){
            // Only statuses 2 and 10 show the race name: status 10 with name R returns R, while
            // status 3 returns "".
            if(raceStatus == 2 || raceStatus == 10){
                return raceName;
            }else{
                return "";
            }
        }
        if(oprType == 2){
            // simulateStatus is an Integer, so a null status is checked before comparing it
            // with 2.
            if(simulateStatus != null && simulateStatus == 2){
                return "";
            }else{
                return simulateName;
            }
        }
        return "";
    }
}
