/*
 * Wraps one page of notes parsed from NoteList, together with TotalCount, the number the server
 * holds in all, which can be larger than the page.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of notes and the total number the server holds.
 */
public class NoteListResult implements Serializable {
    @JsonProperty("NoteList")
    private ArrayList<Note> noteList;
    @JsonProperty("TotalCount")
    private int totalCount;

    public ArrayList<Note> getNoteList() {
        return noteList;
    }

    public void setNoteList(ArrayList<Note> noteList) {
        this.noteList = noteList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
