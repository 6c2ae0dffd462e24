/*
 * Exception that carries a Status and optional ExtraErrorInfo for a failed request, and takes its
 * message from the most specific of these that has text.
 */
package com.nd.smartcan.core.restful;

import android.text.TextUtils;

public final class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	private Status mStatus;
	private ExtraErrorInfo mExtraErrorInfo;

	public ResourceException(Status status) {
		super();
		mStatus = status;
	}

	public Status getStatus() {
		return mStatus;
	}
	
	public ExtraErrorInfo getExtraErrorInfo() {
		return mExtraErrorInfo;
	}
	
	public void setExtraErrorInfo(ExtraErrorInfo extraErrorInfo) {
		this.mExtraErrorInfo = extraErrorInfo;
	}
	
	@Override
	public String getMessage() {
		// Priority is the extra info's message, then the status description, then the superclass
		// message, which is null because no message is passed to super().
		String message = null;
		if (mExtraErrorInfo != null){
			message = mExtraErrorInfo.getMessage();
			if(!TextUtils.isEmpty(message)){
				return message;
			}
		}
		
		if(mStatus != null){
			message = mStatus.getDescription();
			if(!TextUtils.isEmpty(message)){
				return message;
			}
		}
		
		return super.getMessage();
	}
	
	static ResourceException createJsonConvertException(String content, Throwable cause) {
		// A fresh Status with code 422 is built, so the shared constant is never changed by the
		// description set below.
		Status s = new Status(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY.getCode());

		if (content != null && content.length() > 0){
			//如果json解析失败，则将错误的文本放置到状态内容(description)中
			s.setDescription(Status.CLIENT_ERROR_UNPROCESSABLE_ENTITY.getDescription()
					+ "  response content: " + content);
		}
		ResourceException ex = new ResourceException(s);
		
		// initCause is allowed here because the constructor set no cause.
		if ( cause != null ) {
			ex.initCause(cause);			
		}
		return ex;
	}
}
