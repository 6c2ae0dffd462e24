/*
 * Prefetches questions for a user through NoteService.prefetchQuestions and returns the None it
 * gives back.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;
import com.up91.android.exercise.service.helper.NoteService;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveNotesAction implements Action {
    private int userId;
    private ArrayList<Integer> questionIds;

    @Override
    public Serializable execute() throws Exception {
        return saveNotes();
    }

    public SaveNotesAction(int userId, ArrayList<Integer> questionIds) {
        this.userId = userId;
        this.questionIds = questionIds;
    }

    /**
     * With this constructor the list stays null and userId stays 0.
     */
    public SaveNotesAction() {
    }

    public None saveNotes() throws Exception {
        // prefetchQuestions takes the ids first and the user second, the reverse of the
        // constructor's order.
        return NoteService.prefetchQuestions(questionIds, userId);
    }
}
