/*
 * Simulate is a CourseModule that also reads the FilterYears and FilterAreas keys, so one parse
 * gives both the inherited Type, Title and Banks and the filter choices for this module's papers.
 */
package com.hy.up91.android.edu.service.model.module;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 真题模拟 module: the years and areas its papers can be filtered by (GET /{courseId}/course/module/list).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Simulate extends CourseModule {

    /**
     * Years stay as the integers sent, in the order sent; null when the key is missing.
     */
    @JsonProperty("FilterYears")
    private List<Integer> filterYears;

    @JsonProperty("FilterAreas")
    private List<FilterArea> filterAreas;

    public List<Integer> getFilterYears() {
        return filterYears;
    }

    public List<FilterArea> getFilterAreas() {
        return filterAreas;
    }

    /**
     * Nested and static, so it needs Serializable of its own; Simulate gets it through
     * CourseModule.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilterArea implements Serializable {
        @JsonProperty("Id")
        private int id;

        @JsonProperty("Name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
