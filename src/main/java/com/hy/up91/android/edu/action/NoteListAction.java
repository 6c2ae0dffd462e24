/*
 * Loads a page of notes with their categories for one course chapter through NoteService. Three
 * flags shape what comes back, and all six values reach the service in constructor order.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.model.note.NoteWithCat;
import com.hy.up91.android.edu.service.remote.NoteService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class NoteListAction implements Action {

    private int courseId;
    private int chapterId;
    private int pageIndex;
    /**
     * withAnswer, withComment and onlyMine are independent flags passed through as given; all
     * three are false with the no-argument constructor.
     */
    private boolean withAnswer;
    private boolean withComment;
    private boolean onlyMine;

    @Override
    public Serializable execute() throws Exception {
        return getNotes();
    }

    public NoteWithCat getNotes() throws Exception {
        // This argument order must stay in step with the service. The three booleans sit side by
        // side, so swapping two of them would still compile.
        return NoteService.getNoteWithCat(courseId, chapterId, pageIndex, withAnswer, withComment, onlyMine);
    }

    public NoteListAction(int courseId, int chapterId, int pageIndex, boolean withAnswer, boolean withComment, boolean onlyMine) {
        this.courseId = courseId;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.withAnswer = withAnswer;
        this.withComment = withComment;
        this.onlyMine = onlyMine;
    }

    public NoteListAction() {
    }
}
