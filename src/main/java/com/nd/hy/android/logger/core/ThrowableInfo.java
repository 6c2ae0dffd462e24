package com.nd.hy.android.logger.core;

/**
 * Where a message was logged from (the caller's stack frame) and the throwable logged with it.
 */
public class ThrowableInfo {
    private final StackTraceElement stack;

    private final Throwable throwable;

    public ThrowableInfo(StackTraceElement stack, Throwable throwable) {
        this.stack = stack;
        this.throwable = throwable;
    }

    public String getCallerClass() {
        return stack == null ? null : stack.getClassName();
    }

    public String getMethodName() {
        return stack == null ? null : stack.getMethodName();
    }

    public String getSourceFile() {
        return stack == null ? null : stack.getFileName();
    }

    /**
     * The line number in the source file.
     */
    public int getSource() {
        return stack == null ? -1 : stack.getLineNumber();
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
