/*
 * Unchecked exception for business-level course errors; it extends CourseStudyException, so any
 * handler catching that type also catches this one.
 */
package com.nd.hy.android.platform.course.data.exception;

public class CourseBizException extends CourseStudyException {

    public CourseBizException() {
    }

    public CourseBizException(String detailMessage) {
        super(detailMessage);
    }

    public CourseBizException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CourseBizException(Throwable throwable) {
        super(throwable);
    }
}
