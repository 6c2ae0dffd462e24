/*
 * Public entry point that wires an executor into ExceptionReporter2 and starts uploading stored
 * exceptions, moving that work off the main thread when called there; uploadImmediate sends one
 * exception at once through ExceptionReporter2.uploadNow.
 */
package com.nd.android.exception;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.Executor;

public class ExceptionUploader {
	
	/**
	 * 初始化
	 * */
	public static void initialize(Executor executor){
		ExceptionReporter2.setExecutor(executor);
		applyConfigAsync(executor);
	}
	
	static void applyConfigTask(){
		applyConfig();
	}

	//上报线程放在外部暴露的executor线程池中
	private static void applyConfigAsync(Executor executor) {
		// On the main thread the upload goes to the executor, and without one it is skipped with
		// an error log; other threads run it inline.
		if (Looper.getMainLooper() == Looper.myLooper()){
			if(executor != null){
				executor.execute(new Runnable() {
				
					@Override
					public void run() {
						applyConfigTask();
					}
				});
			}else{
				Log.e("ExceptionUploader","uploadException: executor is null");
			}
		}else {
			applyConfig();
		}
	}

	private static void applyConfig() {
		// Nothing is uploaded until a context is registered with AppContextHolder.
		if (AppContextHolder.hasContext()) {
			ExceptionReporter2.uploadPendingExceptions(AppContextHolder.getContext());
		}
	}
	
	/**
	 * 直接上报异常日志到服务器
	 * @param ctx  运行环境
	 * @param traceId  trace_id
	 * @param errorType  错误类型
	 * @param message  错误信息
	 * @param logLevel  错误等级
	 * @param logger  错误日志所属的logger
	 * @param stackTrace  堆栈信息
	 * @param extras  额外的信息
	 */
	public static void uploadImmediate(Context ctx, String traceId, String errorType, String message, String logLevel,
			String logger, String stackTrace, Map<String, Object> extras) {
		
		if(ctx == null){
			Log.v("ExceptionUploader", "uploadImmediate context is null");
			return;
		}else{
			// The application context is passed rather than the caller's.
			ExceptionReporter2.uploadNow(ctx.getApplicationContext(), traceId, errorType, message, logLevel, logger, stackTrace, extras);
		}
		
	}
	
}
