/*
 * Keeps each submitted DataTransferTask in a map keyed by task id and runs it on the
 * configuration's executor; DataTransfer checks that map for duplicates, and stopTask and
 * resetStatus look tasks up in it. Per-id ReentrantLocks come from a weak-keyed map, so an id's
 * lock can be dropped once nothing else refers to its key string. stop shuts down an executor the
 * configuration did not supply and empties both maps.
 */
package com.nd.smartcan.datatransfer;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 上传或下载引擎对象，负责传输任务分发
 *
 */
public class DataTransferEngine {

	private final Map<String, ReentrantLock> uriLocks = Collections.synchronizedMap(new WeakHashMap<String, ReentrantLock>());
	private final Map<String, DataTransferTask> mTaskMap = Collections.synchronizedMap(new HashMap<String, DataTransferTask>());

	final DataTransferConfiguration configuration;
	 private Executor taskExecutor;
	
	DataTransferEngine(DataTransferConfiguration configuration) {
		this.configuration = configuration;
		this.taskExecutor = configuration.mTaskExecutor;
	}
	
	/** 检查是否已经存在相同的TaskId的任务 @param taskId
     */
	boolean haveExist(String taskId) {
		return mTaskMap.containsKey(taskId);
	}
	
	boolean resetStatus(String taskId){
		if(mTaskMap.containsKey(taskId)){
			DataTransferTask task = mTaskMap.get(taskId);
			if(task != null){
				task.resetStatus();
			}
		}
		return true;
	}
	
	void submit(DataTransferTask task) {
		// Registered before execution, so haveExist reports the id from the moment of submission.
		mTaskMap.put(task.getTaskId(), task);
		taskExecutor.execute(task);
	}

	boolean removeByKey(String taskId){
		if(TextUtils.isEmpty(taskId)){
			return false;
		}
		try {
			mTaskMap.remove(taskId);
		}catch (Exception e){
			Logger.w("DataTransferEngine","removeByKey task exception key is "+taskId);
			return true;
		}
		return true;
	}

	/**
	 * Returns true even when no task has this id; false only when stopping throws.
	 */
	boolean stopTask(String taskId,boolean isDelTempFile){
		try {
			DataTransferTask dataTransferTask = mTaskMap.get(taskId);
			if (dataTransferTask != null) {
				if (isDelTempFile) {
					dataTransferTask.stop();
				} else {
					dataTransferTask.pause();
				}
			}
		}catch (Exception e){
			Logger.w("DataTransferEngine","stop task exception key is "+taskId+" isDeleteTempFile "+isDelTempFile);
			return false;
		}
		return true;
	}

	void stop() {
        // A custom executor is left running; otherwise shutdownNow interrupts running tasks.
        // Clearing mTaskMap lets the same ids be submitted again.
        if (!configuration.customExecutor) {
            ((ExecutorService) taskExecutor).shutdownNow();
        }
        uriLocks.clear();
        mTaskMap.clear();
	}

	/**
	 * Check-then-put is done while holding the map's lock, so each id gets a single lock.
	 */
	ReentrantLock getLockForUri(String uri) {
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				uriLocks.put(uri, lock);
			}
			return lock;
		}
	}

}
