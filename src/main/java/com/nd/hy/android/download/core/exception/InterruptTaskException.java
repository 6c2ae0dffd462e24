/*
 * An unchecked exception, so it can unwind a running task through code that declares no throws
 * clause.
 */
package com.nd.hy.android.download.core.exception;

/**
 * 任务被中断（暂停、删除或关闭）时抛出，结束正在执行的任务。
 */
public class InterruptTaskException extends RuntimeException {

    public InterruptTaskException() {
    }

    public InterruptTaskException(String message) {
        super(message);
    }
}
