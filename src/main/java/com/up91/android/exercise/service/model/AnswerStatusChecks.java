/*
 * Static predicates that map integer status codes to phases; each returns true only for its listed
 * codes, so any other value, 0 included, gives false.
 */
package com.up91.android.exercise.service.model;

public class AnswerStatusChecks {

    /** 准备状态 */
    public static boolean isWaiting(int packageStatus) {
        return packageStatus == 1 || packageStatus == 9;
    }

    /** 答题状态 */
    public static boolean isRunning(int packageStatus) {
        return packageStatus == 2 || packageStatus == 10;
    }

    /** 结束状态 */
    public static boolean isFinished(int bizStatus) {
        return bizStatus == 6 || bizStatus == 12;
    }

    /**
     * Only code 11 counts as submitted, and no other check here accepts it.
     */
    public static boolean isSubmitted(int packageStatus) {
        return packageStatus == 11;
    }
}
