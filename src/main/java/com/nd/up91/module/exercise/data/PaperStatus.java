/*
 * Lifecycle state of a paper, with predicates that group the states: both check states count as
 * checking, and redoing wrong items counts as a new paper.
 */
package com.nd.up91.module.exercise.data;

public enum PaperStatus {

    NEW_PAPER,
    CONTINUE_PAPER,

    CHECK_PAPER,
    CHECK_WRONG_PAPER,
    RE_WRONG_PAPER;


    public boolean isPaperCheck() {
        switch (this) {
            case CHECK_PAPER:
            case CHECK_WRONG_PAPER:
                return true;
        }

        return false;
    }

    public boolean isPaperContinue() {
        return this == PaperStatus.CONTINUE_PAPER;
    }

    public boolean isPaperNew() {
        return this == PaperStatus.NEW_PAPER
                || this == PaperStatus.RE_WRONG_PAPER;
    }

    public boolean isPaperRewrong() {
        return this == PaperStatus.RE_WRONG_PAPER;
    }

}
