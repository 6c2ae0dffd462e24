/*
 * Exercise modes. The six race answering modes split two ways: new versus continued after an
 * abnormal end or a quit, and normal versus finish type. Three further modes are explanation
 * modes. The predicate methods group the constants by switch, so a new constant returns false from
 * every predicate that does not list it.
 */
package com.up91.android.exercise.view.exercise;

import java.io.Serializable;

public enum ExerciseType implements Serializable {
    /** 普通响应 */
    RACE_NORMAL_RESPONSE,
    /** 大赛的完成型响应 */
    RACE_FINISH_RESPONSE,
    /** 异常结束后继续-普通 */
    RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE,
    /** 异常结束后继续-完成型 */
    RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE,
    /** 主动退出后继续-普通 */
    RACE_CONTINUE_QUIT_NORMAL_RESPONSE,
    /** 主动退出后继续-完成型 */
    RACE_CONTINUE_QUIT_FINISH_RESPONSE,
    /** 强化错题讲解 */
    RACE_WRONG_EXPLAIN,
    /** 强化全部讲解 */
    RACE_ALL_EXPLAIN,
    /**
     * Explanation mode outside a race: isExplain and isPaperExplain count it, isRaceExplain does
     * not.
     */
    PAPER_EXPLAIN;

    /**
     * Covers the six answering constants; ComQuestionExercise uses it to pick its display flags.
     */
    public boolean isResponse() {
        switch (this) {
            case RACE_NORMAL_RESPONSE:
            case RACE_FINISH_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE:
            case RACE_CONTINUE_QUIT_NORMAL_RESPONSE:
            case RACE_CONTINUE_QUIT_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Lists the same six constants as isResponse.
     */
    public boolean isRaceResponse() {
        switch (this) {
            case RACE_NORMAL_RESPONSE:
            case RACE_FINISH_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE:
            case RACE_CONTINUE_QUIT_NORMAL_RESPONSE:
            case RACE_CONTINUE_QUIT_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /** 作为一场新的赛事开始 */
    public boolean isStartResponse() {
        // Together with isContinueResponse, this splits the six answering modes: the two fresh
        // ones here and the four continued ones there.
        switch (this) {
            case RACE_NORMAL_RESPONSE:
            case RACE_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /** 因意外或主动点击退出而继续之前的大赛 */
    public boolean isContinueResponse() {
        switch (this) {
            case RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE:
            case RACE_CONTINUE_QUIT_NORMAL_RESPONSE:
            case RACE_CONTINUE_QUIT_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Continued after an abnormal end, in either normal or finish form.
     */
    public boolean isContinueUnusualResponse() {
        switch (this) {
            case RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Continued after the user quit, in either form.
     */
    public boolean isContinueQuitResponse() {
        switch (this) {
            case RACE_CONTINUE_QUIT_NORMAL_RESPONSE:
            case RACE_CONTINUE_QUIT_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Normal form across the new case and both continued cases; isFinishResponse covers the other
     * three answering modes.
     */
    public boolean isNormalResponse() {
        switch (this) {
            case RACE_NORMAL_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_NORMAL_RESPONSE:
            case RACE_CONTINUE_QUIT_NORMAL_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    public boolean isFinishResponse() {
        switch (this) {
            case RACE_FINISH_RESPONSE:
            case RACE_CONTINUE_UNUSUAL_FINISH_RESPONSE:
            case RACE_CONTINUE_QUIT_FINISH_RESPONSE:
                return true;
            default:
                return false;
        }
    }

    /**
     * All three explanation modes; no constant is both an explanation mode and an answering mode.
     */
    public boolean isExplain() {
        switch (this) {
            case RACE_WRONG_EXPLAIN:
            case RACE_ALL_EXPLAIN:
            case PAPER_EXPLAIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the two race explanation modes.
     */
    public boolean isRaceExplain() {
        switch (this) {
            case RACE_WRONG_EXPLAIN:
            case RACE_ALL_EXPLAIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only RACE_WRONG_EXPLAIN.
     */
    public boolean isWrongExplain() {
        switch (this) {
            case RACE_WRONG_EXPLAIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses == instead of a switch, with the same result.
     */
    public boolean isPaperExplain() {
        return this == PAPER_EXPLAIN;
    }

}
