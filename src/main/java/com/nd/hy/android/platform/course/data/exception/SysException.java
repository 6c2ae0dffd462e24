/*
 * System-level exception built on HermesException rather than CourseStudyException, so catch
 * blocks for course study errors do not catch it; each constructor only forwards message and
 * cause.
 */
package com.nd.hy.android.platform.course.data.exception;

import com.nd.hy.android.hermes.frame.exception.HermesException;

/**
 * <pre>
 * 系统级异常
 * </pre>
 */
public class SysException extends HermesException {
    public SysException() {
    }

    public SysException(String detailMessage) {
        super(detailMessage);
    }

    public SysException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SysException(Throwable throwable) {
        super(throwable);
    }
}
