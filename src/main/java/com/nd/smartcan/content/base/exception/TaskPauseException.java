/*
 * Checked exception for a paused task. Its four constructors pass an optional message and cause
 * straight to Exception.
 */
package com.nd.smartcan.content.base.exception;

public class TaskPauseException extends Exception {
	public TaskPauseException(){}

	public TaskPauseException(String detailMsg) {
		super(detailMsg);
	}
	
	public TaskPauseException(String detailMsg, Throwable throwable) {
        super(detailMsg, throwable);
    }

    public TaskPauseException(Throwable throwable) {
        super(throwable);
    }
}
