/*
 * Unchecked base exception for course study errors; each constructor hands the message and cause
 * straight to RuntimeException, so callers need no throws clause.
 */
package com.nd.hy.android.platform.course.data.exception;

/**
 * <pre>
 * 学习中心异常
 * </pre>
 */
public class CourseStudyException extends RuntimeException {
    public CourseStudyException() {
    }

    public CourseStudyException(String detailMessage) {
        super(detailMessage);
    }

    public CourseStudyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CourseStudyException(Throwable throwable) {
        super(throwable);
    }
}
