/*
 * Runs on the worker looper and groups queued items into batched writes through an IDataSave. Two
 * IBuffer objects share the work: new items are appended to the pending queue, and whenever the
 * write buffer is empty the pending queue becomes the write buffer and a fresh empty instance
 * takes its place. A log message first writes a batch once the pending queue exceeds the batch
 * size, then enqueues its own item. A refresh message keeps swapping and writing until no data is
 * left or a save fails.
 */
package com.nd.smartcan.commons.util.looperThread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;
import com.nd.smartcan.commons.util.looperThread.outInterface.IDataSave;

@SuppressWarnings( { "unchecked", "rawtypes" })
public class AsyCycleHandler<T> extends Handler {

	/* 等待消息队列 */
	private IBuffer<T> mPendingPost;

	/* 等待消息处理缓存 */
	private IBuffer<T> mPendingPostBuff;

	/* 设定的批处理个数 */
	private int mBatchNumber = AsyCycleConstant.DEFAULT_CACHE_SIZE;

	/* 日志存储设定接口 */
	private IDataSave mLogSave = null;

	public AsyCycleHandler(Looper looper, AsyCycleThreadConfig configuration) {
		super(looper);
		mPendingPostBuff = configuration.mPendingPostBuff;
		mPendingPost = configuration.mPendingPost;
		// The batch size is the larger of the configured cache size and DEFAULT_CACHE_SIZE, so a
		// configured 20 still gives 50, while 80 gives 80.
		mBatchNumber = configuration.mCacheSize > AsyCycleConstant.DEFAULT_CACHE_SIZE?configuration.mCacheSize
				:AsyCycleConstant.DEFAULT_CACHE_SIZE;
		mLogSave = configuration.mDataSave;
		// Storage parameters are pushed into the saver once, at construction, before any message
		// can arrive.
		mLogSave.setConfigParam(configuration.mContext, configuration.mSingleStorageNumber,
				configuration.mSingleStorageSize, configuration.mStorageDir,
				configuration.mStorageName,null);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			//如果是需要处理的消息，那么首先查看有无积累日志需要写入
			if (AsyCycleConstant.MESSAGE_HAVE_LOG == msg.what) {
				//如果已经积累到批处理的数目并且有待写入的数据，则先写入
				if (isDealWithData(mBatchNumber) && checkPendingPost()) {
					saveData(mPendingPostBuff);
				}
				Object o = msg.obj;
				//将当前消息添加到等待队列
				if (o != null) {
					enqueue((T) o);
				}
			} else if (AsyCycleConstant.MESSAGE_REFRESH_BUFFER == msg.what) {
				//直接处理积累的数据,并且将等待消息缓存里所有的数据全部都写入
				while (checkPendingPost()) {
					// A refresh loops until both buffers are empty or a write fails, writing
					// everything queued so far.
					if (!saveData(mPendingPostBuff)) {
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.w("DataCollectionHandler", "处理日志存储失败"+ e.getMessage());
		}
	}

	private boolean enqueue(T task) {
		try {
			mPendingPost.append(task);
		} catch (Exception e) {
			Log.w("AsyCycleHandler", task.toString() + "消息入队列失败"+ e.getMessage());
		}
		return true;
	}

	private boolean isDealWithData(int demandLength) {
		return mPendingPost.biggerThan(demandLength);
	}

	/**
	 * 检查是否有等待写入的数据，缓存为空时从等待队列换入
	 * 
	 * @return true：有待写入的数据
	 *         false:没有待写入的数据
	 */
	private boolean checkPendingPost() {
		if (mPendingPostBuff.isEmpty()) {
			if (mPendingPost.isEmpty()) {
				return false;
			}
			// The buffers are swapped rather than copied, so the configured buffer objects do not
			// keep fixed roles once the handler has run.
			mPendingPostBuff = mPendingPost;
			mPendingPost = mPendingPost.newEmptyInstance();
		}
		return (!mPendingPostBuff.isEmpty());
	}

	private boolean saveData(IBuffer<T> data) {
		try {
			if (mLogSave != null) {
				mLogSave.saveLog(data);
			}
			// The buffer is cleared only after saveLog returns; if saveLog throws, the data stays
			// in place and the false result ends the refresh loop instead of retrying it.
			data.clear();
		} catch (Exception e) {
			Log.w("AsyCycleHandler", "日志存储出现失败，不影响正常功能"+ e.getMessage());
			return false;
		}
		return true;
	}

}
