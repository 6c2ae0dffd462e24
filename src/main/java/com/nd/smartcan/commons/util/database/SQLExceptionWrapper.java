package com.nd.smartcan.commons.util.database;

import android.database.SQLException;

/**
 * 异常包装类
 */
@Deprecated
public class SQLExceptionWrapper extends SQLException {
	
	/**
	 * 构造方法
	 */
	public SQLExceptionWrapper() {
		super();
	}
	
	/**
	 * 
	 * 使用详细消息构造
	 * 
	 * @param detailMessage 详细消息
	 */
	public SQLExceptionWrapper(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * 
	 * 使用详细消息和原因构造
	 * 
	 * @param detailMessage 详细消息
	 * @param throwable 抛出异常
	 */
	public SQLExceptionWrapper(String detailMessage, Throwable throwable) {
		// The detail message is set first, and the cause is added afterwards with initCause so
		// that this constructor works with every SQLException.
		super(detailMessage);
		initCause(throwable);
	}

}
