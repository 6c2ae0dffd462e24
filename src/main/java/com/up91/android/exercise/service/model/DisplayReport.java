/*
 * Carries a report time and a report URL, which Jackson reads from the lowercase JSON keys
 * reporttime and reporturl.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DisplayReport implements Serializable {

    /**
     * If the key is missing from the JSON, Jackson leaves this at 0 and reporturl at null, and
     * neither value is checked.
     */
    @JsonProperty("reporttime")
    private int reporttime;

    @JsonProperty("reporturl")
    private String reporturl;

    public String getReporturl() {
        return reporturl;
    }

    public int getReporttime() {
        return reporttime;
    }

    public void setReporturl(String reporturl) {
        this.reporturl = reporturl;
    }

    public void setReporttime(int reporttime) {
        this.reporttime = reporttime;
    }
}
