/*
 * Maps each answer outcome to the resource ids used to draw the question title: index text color,
 * title background, right-hand icon and result text color.
 */
package com.nd.up91.module.exercise.data;

import com.nd.hy.android.exercise.R;

public enum AnswerResult {
    RIGHT(R.color.question_right_index_txtcolor, R.color.question_right_title_bg,
                R.drawable.ic_question_title_icon_right, R.color.question_right_result_txtcolor),
    /**
     * UNDO uses the same resources as ERROR, so an unanswered question is drawn exactly like a
     * wrong one.
     */
    UNDO(R.color.question_error_index_txtcolor, R.color.question_error_title_bg,
            R.drawable.ic_question_title_icon_wrong, R.color.question_error_result_txtcolor),
    ERROR(R.color.question_error_index_txtcolor, R.color.question_error_title_bg,
            R.drawable.ic_question_title_icon_wrong, R.color.question_error_result_txtcolor);

    private int mTitleIndexColor;
    private int mTitleBackground;
    private int mTitleRightIcon;
    private int mReslutColor;

    AnswerResult(int titleIndexColor, int titleBackground, int titleRightIcon, int reslutColor) {
        this.mTitleIndexColor = titleIndexColor;
        this.mTitleBackground = titleBackground;
        this.mTitleRightIcon = titleRightIcon;
        this.mReslutColor = reslutColor;
    }

    public int getTitleIndexColor() {
        return mTitleIndexColor;
    }

    public int getTitleBackground() {
        return mTitleBackground;
    }

    public int getTitleRightIcon() {
        return mTitleRightIcon;
    }

    public int getReslutColor() {
        return mReslutColor;
    }
}
