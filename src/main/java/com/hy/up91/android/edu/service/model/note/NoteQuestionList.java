package com.hy.up91.android.edu.service.model.note;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the ids of the questions the user has notes on (GET /{courseId}/note/notesearchids).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoteQuestionList implements Serializable {

    @JsonProperty("QuestionIds")
    private List<Integer> questionIds;

    @JsonProperty("TotalCount")
    private int totalCount;

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
