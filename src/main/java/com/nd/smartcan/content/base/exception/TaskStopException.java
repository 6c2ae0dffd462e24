/*
 * Checked exception for a stopped task. Its four constructors pass an optional message and cause
 * straight to Exception.
 */
package com.nd.smartcan.content.base.exception;

public class TaskStopException extends Exception {
	public TaskStopException(){}

	public TaskStopException(String detailMsg) {
		super(detailMsg);
	}
	
	public TaskStopException(String detailMsg, Throwable throwable) {
        super(detailMsg, throwable);
    }

    public TaskStopException(Throwable throwable) {
        super(throwable);
    }
}
