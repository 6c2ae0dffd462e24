/*
 * Saves note text for an exercise through NoteService.saveNote and returns the RequestIntResult it
 * gives.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NoteService;
import com.up91.android.exercise.service.model.RequestIntResult;

import java.io.Serializable;

public class RequestIntAction implements Action {
    private int type;
    private int exerciseId;
    private String text;

    @Override
    public Serializable execute() throws Exception {
        return fetchRequestInt();
    }

    /**
     * With this constructor exerciseId stays 0 and text stays null.
     */
    public RequestIntAction() {}

    /**
     * Parameters arrive as type, exerciseId, text, while saveNote is called with exerciseId and
     * text only.
     */
    public RequestIntAction(int type, int exerciseId, String text) {
        this.text = text;
        this.type = type;
        this.exerciseId = exerciseId;
    }

    public RequestIntResult fetchRequestInt() throws Exception {
        return NoteService.saveNote(exerciseId, text);
    }
}
