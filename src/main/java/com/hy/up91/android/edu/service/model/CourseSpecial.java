/*
 * Jackson maps one package's id, title, courses and module groups, and each group holds feature
 * modules keyed by type; unknown keys are skipped at all three levels.
 */
package com.hy.up91.android.edu.service.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One exam package with its courses and the feature modules it switches on (GET /special/get).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseSpecial implements Serializable {

    @JsonProperty("Id")
    private int id;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Courses")
    private List<Course> courses;

    /**
     * Jackson leaves this and the courses list null when its key is absent, so callers must handle
     * null as well as empty.
     */
    @JsonProperty("ModuleBasices")
    private List<ModuleBasic> moduleBasices;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public List<ModuleBasic> getModuleBasices() {
        return moduleBasices;
    }

    /**
     * A group of modules of one feature type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ModuleBasic implements Serializable {
        /**
         * The group's own type, kept apart from the type of each Module inside it.
         */
        @JsonProperty("Type")
        private int type;

        @JsonProperty("Modules")
        private List<Module> modules;

        public int getType() {
            return type;
        }

        public List<Module> getModules() {
            return modules;
        }
    }

    /**
     * A feature module (race 4, paper 2, mock exam 11, ...) and whether it is on.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Module implements Serializable {
        @JsonProperty("Type")
        private int type;

        @JsonProperty("Title")
        private String title;

        /**
         * Mapped from "IsEnabled" onto a primitive boolean, so a missing key reads as false and
         * the feature counts as off.
         */
        @JsonProperty("IsEnabled")
        private boolean enabled;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
