/*
 * Loads one page of notes by calling NoteService.fetchNotePage with the user id, paper id and page
 * index, and returns its NoteListResult.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NoteService;
import com.up91.android.exercise.service.model.NoteListResult;

import java.io.Serializable;

public class NoteListPageAction implements Action {
    private int userId;
    private int paperId;
    private int pageIndex;

    @Override
    public Serializable execute() throws Exception {
        return fetchNoteListPage();
    }

    /**
     * The argument order is user, paper, page, and the call below keeps that order.
     */
    public NoteListPageAction(int userId, int paperId, int pageIndex) {
        this.userId = userId;
        this.paperId = paperId;
        this.pageIndex = pageIndex;
    }

    /**
     * With this constructor all three values stay 0.
     */
    public NoteListPageAction() {
    }

    public NoteListResult fetchNoteListPage() throws Exception {
        return NoteService.fetchNotePage(userId, paperId, pageIndex);
    }
}
