/*
 * Describes one knowledge point of a wrong-question breakdown: its catalog id, title and count
 * from JSON, plus the wrong-question type that the count refers to.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * One knowledge point of the wrong-question spread.
 */
public class Spread implements Serializable {
    @JsonProperty("CatalogId")
    private int catalogId;
    @JsonProperty("Title")
    private String title;
    /**
     * The number of wrong questions under this knowledge point for the type given below.
     */
    @JsonProperty("Count")
    private int count;
    /** The wrong-question type the count is of: 1 full, 2 only, 3 part (ErrowKnowledgeItemView). */
    @JsonProperty("Type")
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
