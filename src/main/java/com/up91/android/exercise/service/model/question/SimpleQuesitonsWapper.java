/*
 * Bundles a list of simple questions with four counts supplied by the caller. The constructor
 * stores them unchanged, and nothing here derives the counts from the list, so keeping them
 * consistent is up to whoever builds the wrapper; there are no setters.
 */
package com.up91.android.exercise.service.model.question;

import java.io.Serializable;
import java.util.List;

public class SimpleQuesitonsWapper implements Serializable {
    private List<SimpleQuestion> simpleQuestions;
    private int needAnswerCount;
    private int hasDiscernCount;
    private int undoCount;
    //无效的
    private int invalidCount;

    public SimpleQuesitonsWapper(List<SimpleQuestion> simpleQuestions, int needAnswerCount, int hasDiscernCount, int undoCount, int invalidCount) {
        this.simpleQuestions = simpleQuestions;
        this.needAnswerCount = needAnswerCount;
        this.hasDiscernCount = hasDiscernCount;
        this.undoCount = undoCount;
        this.invalidCount = invalidCount;
    }

    public List<SimpleQuestion> getSimpleQuestions() {
        return simpleQuestions;
    }

    public int getNeedAnswerCount() {
        return needAnswerCount;
    }

    public int getHasDiscernCount() {
        return hasDiscernCount;
    }

    public int getUndoCount() {
        return undoCount;
    }

    public int getInvalidCount() {
        return invalidCount;
    }
}
