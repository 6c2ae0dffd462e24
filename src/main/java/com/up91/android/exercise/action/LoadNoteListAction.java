/*
 * Action that hands a user id and a course id to NoteService.fetchAllNotes and returns its
 * NoteListResult from execute, letting any exception from the call propagate.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NoteService;
import com.up91.android.exercise.service.model.NoteListResult;

import java.io.Serializable;

public class LoadNoteListAction implements Action {
    private int userId;
    private int courseId;

    public LoadNoteListAction(int userId, int courseId) {
        this.userId = userId;
        this.courseId = courseId;
    }

    /**
     * With this constructor, both ids are still 0 when execute runs.
     */
    public LoadNoteListAction() {
    }

    @Override
    public Serializable execute() throws Exception {
        return loadNoteList();
    }

    public NoteListResult loadNoteList() throws Exception {
        return NoteService.fetchAllNotes(userId, courseId);
    }
}
