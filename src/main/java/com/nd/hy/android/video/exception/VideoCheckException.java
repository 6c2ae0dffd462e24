/*
 * Exception carrying an HTTP response's header and body text, set through chainable setters, that
 * getErrorMessage turns into an UploadErrorMessage for a video. Unlike ErrorLogException, it fills
 * the message fields directly and always reports RESOURCE_NOT_FOUND with an empty detail string.
 */
package com.nd.hy.android.video.exception;

import android.content.Context;

import com.nd.hy.android.error.log.helper.MessageFactory;
import com.nd.hy.android.error.log.model.ErrorType;
import com.nd.hy.android.error.log.model.RequestMessage;
import com.nd.hy.android.error.log.model.ResourceType;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.video.core.model.Video;

public class VideoCheckException extends Exception {
	private String causeMessage;
	/**
	 * Header and body stay null until set, and getRequestMessage copies them as they are, nulls
	 * included.
	 */
	private String responseHeader;
	private String responseBody;

	public String getCauseMessage() {
		return causeMessage;
	}

	public VideoCheckException setCauseMessage(String causeMessage) {
		this.causeMessage = causeMessage;
		return this;
	}

	public String getResponseHeader() {
		return responseHeader;
	}

	public VideoCheckException setResponseHeader(String responseHeader) {
		this.responseHeader = responseHeader;
		return this;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public VideoCheckException setResponseBody(String responseBody) {
		this.responseBody = responseBody;
		return this;
	}

	public UploadErrorMessage getErrorMessage(Context context, Video video) {
		try {
			UploadErrorMessage errorMessage = new UploadErrorMessage();
			errorMessage.errorMessage = MessageFactory.createErrorMessage(context, ErrorType.RESOURCE_NOT_FOUND, "");
			errorMessage.resourceMessage = MessageFactory
					.createResourceMessage(ResourceType.VIDEO, video.getTitle(), video.getVideoId(), video.getVideoUrl());
			errorMessage.requestMessage = getRequestMessage(video);
			return errorMessage;
		} catch (Exception e) {
			// Any failure, such as a null video, prints the stack trace and yields null.
			e.printStackTrace();
			return null;
		}
	}

	public RequestMessage getRequestMessage(Video video) {
		RequestMessage requestMessage = new RequestMessage();
		// getRequestMessage does not catch, so when it is called directly with a null video it
		// throws, while the same case returns null through getErrorMessage.
		requestMessage.request = video.getVideoUrl();
		requestMessage.responseHeader = responseHeader;
		requestMessage.responseBody = responseBody;
		return requestMessage;
	}
}
