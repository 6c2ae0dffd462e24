/*
 * Returns the note list that NoteService.fetchMyNotes gives for the stored user id.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NoteService;
import com.up91.android.exercise.service.model.Note;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteListAction implements Action {
    private int noteType;
    private int userId;

    @Override
    public Serializable execute() throws Exception {
        return fetchNoteList();
    }

    /**
     * With this constructor userId stays 0, so fetchMyNotes is called with 0.
     */
    public NoteListAction() {}

    public NoteListAction(int noteType, int userId) {
        this.noteType = noteType;
        this.userId = userId;
    }

    /**
     * Only userId takes part in the request.
     */
    public ArrayList<Note> fetchNoteList() throws Exception {
        return NoteService.fetchMyNotes(userId);
    }
}
