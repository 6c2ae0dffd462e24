/*
 * Holds the chosen filter values together with the wheel positions they were picked at, so the
 * dialog can reopen at the same picks, and paperTypeName and areaName keep the picked labels next
 * to their ids. Only the four values decide whether two conditions match; the positions and names
 * do not.
 */
package com.hy.up91.android.edu.model;

import java.io.Serializable;

/**
 * The current paper filter (FilterPaperFragmentDialog): bank (paper type), year, area and answer
 * status, each with the wheel position it was picked at; 0 (status -1) means "all".
 */
public class PaperSelectionCondition implements Serializable {
    private int paperType;
    private String paperTypeName;
    private int paperTypePosition;
    private int year;
    private int yearPosition;
    private int areaId;
    private String areaName;
    private int areaIdPosition;
    /**
     * status starts at -1, its "all" value, while the other ints start at 0, theirs, so a freshly
     * built condition filters nothing.
     */
    private int status = -1;
    private int statusPosition;

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public String getPaperTypeName() {
        return paperTypeName;
    }

    public void setPaperTypeName(String paperTypeName) {
        this.paperTypeName = paperTypeName;
    }

    public int getPaperTypePosition() {
        return paperTypePosition;
    }

    public void setPaperTypePosition(int paperTypePosition) {
        this.paperTypePosition = paperTypePosition;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYearPosition() {
        return yearPosition;
    }

    public void setYearPosition(int yearPosition) {
        this.yearPosition = yearPosition;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getAreaIdPosition() {
        return areaIdPosition;
    }

    public void setAreaIdPosition(int areaIdPosition) {
        this.areaIdPosition = areaIdPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatusPosition() {
        return statusPosition;
    }

    public void setStatusPosition(int statusPosition) {
        this.statusPosition = statusPosition;
    }

    /** Same filter: same bank, year, area and status. */
    public boolean equals(PaperSelectionCondition other) {
        // Positions and names are left out, so two conditions with the same values but different
        // wheel positions or labels count as equal; a null other gives false rather than an
        // exception.
        return other != null && paperType == other.paperType && year == other.year
                && areaId == other.areaId && status == other.status;
    }
}
