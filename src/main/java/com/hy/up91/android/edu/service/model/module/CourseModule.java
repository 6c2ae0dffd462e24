/*
 * Jackson fills CourseModule from one module entry: Type tells which kind of module it is, Title
 * its heading and Banks its question banks. Subclasses add keys of their own for one kind of
 * module, and unknown keys are skipped at every level.
 */
package com.hy.up91.android.edu.service.model.module;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A module of a course (race, chapters, real-paper simulation, collection...), by type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseModule implements Serializable {

    @JsonProperty("Type")
    private int type;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Banks")
    private List<Bank> banks;

    public int getType() {
        return type;
    }

    /**
     * Type and Title have setters, so a module can also be built or relabelled in code; Banks can
     * only come from parsing.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null when the entry has no Banks key.
     */
    public List<Bank> getBanks() {
        return banks;
    }

    /**
     * A question bank of the module.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Bank implements Serializable {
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
