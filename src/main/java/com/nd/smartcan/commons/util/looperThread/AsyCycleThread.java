/*
 * Owns a HandlerThread and the AsyCycleHandler bound to it, and gives producers their API:
 * sentMessage and refreshBuffer post messages that the handler processes in order on the worker
 * thread. The constructor starts the thread immediately. destroy posts a final refresh, removes
 * log messages still waiting in the queue, and then stops the looper.
 */
package com.nd.smartcan.commons.util.looperThread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

/**
 *   异步线程操作。
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public final class AsyCycleThread<T> {

	/* 局部线程句柄 */
	private HandlerThread localHandlerThread ;

	private Handler handler;

	/**
	 * 向线程发送信息
	 * 
	 * @param message
	 *            消息实体
	 */
	public void sentMessage(T message) {
		if (null == message)
			return;
		Message msg = Message.obtain();
		msg.what = AsyCycleConstant.MESSAGE_HAVE_LOG;
		msg.obj = message;
		// After destroy the handler is null, so later messages are dropped without error.
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 向线程发送刷新缓冲信息，请求处理日志数据
	 */
	public void refreshBuffer() {
		Message msg = Message.obtain();
		msg.what = AsyCycleConstant.MESSAGE_REFRESH_BUFFER;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public AsyCycleThread(AsyCycleThreadConfig configuration) {
		initialLoopThread(configuration);
	}

	/**
	 * 异步线程销毁
	 */
	public void destroy() {
		try {
			if (localHandlerThread != null && handler != null) {
				refreshBuffer();
			}
			if (handler != null) {
				// This removes log messages that have not yet reached the handler, so only items
				// already enqueued in its buffers take part in the final flush.
				handler.removeMessages(AsyCycleConstant.MESSAGE_HAVE_LOG);
				handler = null;
			}
			if (localHandlerThread != null) {
				//API 18 起才有 quitSafely
				if (Build.VERSION.SDK_INT >= 18) {
					// quitSafely lets the already-posted refresh run before the looper stops; quit
					// on older platforms discards pending messages, so the final flush may not run
					// there.
					localHandlerThread.quitSafely();
				} else {
					localHandlerThread.quit();
				}
				localHandlerThread = null;
			}
		} catch (Exception e) {
			Log.w("AsyCycleThread", "销毁的时候出现问题，不影响功能"+ e.getMessage());
		}
	}

	private void initialLoopThread(AsyCycleThreadConfig configuration) {
		localHandlerThread = new HandlerThread(configuration.mThreadName);
		localHandlerThread.start();
		// getLooper blocks until the new thread has prepared its looper, so the handler is always
		// bound to the worker thread.
		handler = new AsyCycleHandler(localHandlerThread.getLooper(),configuration);
	}
}
