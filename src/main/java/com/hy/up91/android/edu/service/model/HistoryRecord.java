/*
 * Jackson fills HistoryRecord from a history page's JSON and turns each entry of Items into a
 * HistoryItem, skipping unknown keys at both levels; neither class has setters, so only parsing
 * sets their fields.
 */
package com.hy.up91.android.edu.service.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's study history (GET /{courseId}/question/history).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryRecord implements Serializable {

    @JsonProperty("Items")
    private List<HistoryItem> items;

    /**
     * The count across all pages, not the size of items; compare it with the items loaded so far
     * to tell whether more pages remain.
     */
    @JsonProperty("TotalCount")
    private int totalCount;

    /**
     * Null when the JSON has no Items key, since nothing else initializes the field.
     */
    public List<HistoryItem> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * One practice session: what was done, when, and how well.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HistoryItem implements Serializable {
        @JsonProperty("Title")
        private String title;

        @JsonProperty("Time")
        private String time;

        @JsonProperty("DoneCount")
        private int doneCount;

        /**
         * Together with DoneCount this gives a session's accuracy, e.g. 8 right of 10 done is 80%;
         * a DoneCount of 0 must not be divided by.
         */
        @JsonProperty("RightCount")
        private int rightCount;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public int getDoneCount() {
            return doneCount;
        }

        public int getRightCount() {
            return rightCount;
        }
    }
}
