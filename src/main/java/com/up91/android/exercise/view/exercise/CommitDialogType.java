/*
 * Kinds of commit dialog passed to CommitDialogFragment; isTimeOutCommit groups the automatic and
 * user-chosen time-out kinds.
 */
package com.up91.android.exercise.view.exercise;

public enum CommitDialogType {
    CLICK_COMMIT,
    QUIT,
    TIME_OUT_AUTO_COMMIT,
    TIME_OUT_USER_COMMIT,//时间到用户自己选择是否交卷
    UN_DO;

    public boolean isTimeOutCommit() {
        switch (this) {
            case TIME_OUT_AUTO_COMMIT:
            case TIME_OUT_USER_COMMIT:
                return true;
            default:
                return false;
        }
    }
}
