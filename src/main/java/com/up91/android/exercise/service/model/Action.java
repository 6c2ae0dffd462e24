/*
 * Lists user actions around an exercise, each carrying a display title that getTitle returns.
 */
package com.up91.android.exercise.service.model;

public enum Action {
    CANCEL("取消"), CONTINUE("继续作答"), REDO_WRONG("错题重做"),
    END_EXERCISE("结束作答"), SAVE_EXIT("保存并离开"), EXIT("离开"),
    CONFIRM_EXIT("确定"), COMMIT("提交");

    private String title;

    Action(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only for CANCEL and CONTINUE; every other constant gives false.
     */
    public boolean isContinuePlay() {
        return this == CANCEL || this == CONTINUE;
    }
}
