/*
 * Callback with only a completion signal, no result or error path.
 */
package com.nd.uc.authentication;

/** 回调接口
 *  只有成功，没有失败
 *
 */
public interface SimpleCallback {
	void onComplete();
}
