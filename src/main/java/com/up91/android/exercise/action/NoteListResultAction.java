/*
 * Loads a note list by calling NoteService.fetchNoteList with the user id, paper id and page
 * index, and returns its NoteListResult.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NoteService;
import com.up91.android.exercise.service.model.NoteListResult;

import java.io.Serializable;

public class NoteListResultAction implements Action {
    private int userId;
    private int paperId;
    private int pageIndex;

    @Override
    public Serializable execute() throws Exception {
        return fetchNoteListResult();
    }

    /**
     * With this constructor all three values stay 0.
     */
    public NoteListResultAction() {}

    public NoteListResultAction(int userId, int paperId, int pageIndex) {
        this.userId = userId;
        this.paperId = paperId;
        this.pageIndex = pageIndex;
    }

    /**
     * Uses the same three values as NoteListPageAction, but calls fetchNoteList instead of
     * fetchNotePage.
     */
    public NoteListResult fetchNoteListResult() throws Exception {
        return NoteService.fetchNoteList(userId, paperId, pageIndex);
    }
}
