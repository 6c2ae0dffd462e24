package com.hy.up91.android.edu.service.model.note;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's notes (GET /{courseId}/note/notesearch);
 * the ids of all noted questions are attached on request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoteWithCat implements Serializable {

    @JsonProperty("TotalCount")
    private int totalCount;

    private List<Integer> questionIds;
    @JsonProperty("CatalogName")
    private CatalogName catalogName;

    /** The catalogs the notes fall under, for the note filter. */
    public CatalogName getCatalogName() {
        return catalogName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public void setQuestionIds(List<Integer> questionIds) {
        this.questionIds = questionIds;
    }
}
