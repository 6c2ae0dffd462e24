/*
 * Generic response envelope holding a numeric code, a message and a typed data payload, all filled
 * by Jackson.
 */
package com.nd.hy.android.platform.course.data.protocol.entry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.platform.course.data.exception.CourseBizException;
import com.nd.hy.android.platform.course.data.exception.CourseStudyException;

public class BaseEntry<T> {

	@JsonProperty
	private int code;

	@JsonProperty
	private String message;

	@JsonProperty
	private T data;

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}


    /**
     * Any non-zero code counts as failure and raises CourseBizException with the server message.
     * getData() does no check of its own, so this is the only place the code is tested.
     */
    public void checkSuccess() throws CourseStudyException {
        if(code != 0) {
            throw new CourseBizException(message);
        }
    }
}
