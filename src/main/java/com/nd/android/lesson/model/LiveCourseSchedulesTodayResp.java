/*
 * Response body for today's live-course schedule query, which Jackson fills by JSON key: a count
 * plus two lists that share the Schedules entry type, one under today_schedules and one under
 * next_schedules. The count is kept as received and is never recomputed from either list's size.
 * Each Schedules entry is read-only apart from a flagged mark that callers can set after loading.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class LiveCourseSchedulesTodayResp implements Serializable {
    @JsonProperty("count")
    private int count;
    @JsonProperty("today_schedules")
    private List<Schedules> todaySchedules;
    @JsonProperty("next_schedules")
    private List<Schedules> nextSchedules;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Schedules> getTodaySchedules() {
        return todaySchedules;
    }

    public void setTodaySchedules(List<Schedules> todaySchedules) {
        this.todaySchedules = todaySchedules;
    }

    public List<Schedules> getNextSchedules() {
        return nextSchedules;
    }

    public void setNextSchedules(List<Schedules> nextSchedules) {
        this.nextSchedules = nextSchedules;
    }

    /**
     * Schedules has getters only for its JSON values, so title, beginTime, duration and courseId
     * arrive through Jackson writing the annotated private fields directly.
     */
    public static class Schedules {
        @JsonProperty("title")
        private String title;
        @JsonProperty("begin_time")
        private String beginTime;
        @JsonProperty("duration")
        private int duration;
        @JsonProperty("course_id")
        private int courseId;

        /**
         * Set through setFlagged; unlike the fields above it, it carries no JsonProperty name.
         */
        private boolean flagged;

        public boolean isFlagged() {
            return flagged;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public String getTitle() {
            return title;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public int getDuration() {
            return duration;
        }

        public int getCourseId() {
            return courseId;
        }
    }

}
