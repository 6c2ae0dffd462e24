/*
 * Runs one upload or download job for a single DataProcessInfo on a worker thread and reports its
 * outcome through the job's listener. run() takes the lock held in the info, so tasks that share
 * that lock run one at a time. It then calls the processor's onPreExecute, processData and
 * onPostExecute in order, passing this task in as the adapter the processor uses to poll stop and
 * pause, report progress and get a downloader or uploader. Begin, progress, success and failure
 * callbacks are posted to the engine configuration's Handler. Whatever the result, the task then
 * removes itself from the engine by key and releases the lock.
 */
package com.nd.smartcan.datatransfer;

import android.os.Handler;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;
import com.nd.smartcan.datatransfer.utils.L;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class DataTransferTask implements IDataProcessListenerForAdapter,
		Runnable {

	private static final String TAG = "DataTransferTask";

	private static final String LOG_START_DISPLAY_IMAGE_TASK = "Start DataTransfer File task [%s]";
	private static final String LOG_WAITING_FOR_IMAGE_LOADED = "File already is DataTransfer. Waiting... [%s]";

	private final DataTransferEngine engine;
	final DataProcessInfo dataProcessInfo;
	private final String dataProcessKey;

	/**
	 * Volatile because stop() and pause() are normally called on another thread than the worker,
	 * which reads the flags through isStop() and isPause().
	 */
	private volatile boolean stoped = false;

	private volatile boolean isPause = false;
	/**
	 * When true, the local file is deleted after both success and failure, before the listener is
	 * notified.
	 */
	private boolean isDeleteAfterUpFile;

	public DataTransferTask(DataTransferEngine engine,
			DataProcessInfo p_dataProcessInfo, boolean p_isDeleteAfterUpFile) {
		this.engine = engine;
		this.dataProcessInfo = p_dataProcessInfo;
		dataProcessKey = p_dataProcessInfo.dataProcessKey;
		isDeleteAfterUpFile = p_isDeleteAfterUpFile;
	}

	public DataTransferTask(DataTransferEngine engine,
			DataProcessInfo p_dataProcessInfo) {
		this(engine, p_dataProcessInfo, false);
	}

	public void stop() {
		this.stoped = true;
	}

	public void pause() {
		this.isPause = true;
	}

	/**
	 * Clears both flags so the same task object can run again after a stop or pause.
	 */
	void resetStatus() {
		this.stoped = false;
		this.isPause = false;
	}

	@Override
	public void run() {
		final ReentrantLock dataProcessUpDownLock = dataProcessInfo.dataProcessUpDownLock;
		L.d(LOG_START_DISPLAY_IMAGE_TASK, dataProcessKey);
		// Only chooses a log message; the lock() below still blocks until the current holder
		// releases it.
		if (dataProcessUpDownLock.isLocked()) {
			L.d(LOG_WAITING_FOR_IMAGE_LOADED, dataProcessKey);
		}
		dataProcessUpDownLock.lock();
		try {
			DataProcessOptions option = dataProcessInfo.option;

			IDataProcessor mIDataProcessor = option.getIDataProcessor();
			// The begin callback is only posted here, so it runs later on the Handler's thread,
			// possibly after processing has already started.
			onNotifyPostBegin();
			Object preRet = mIDataProcessor.onPreExecute();

			// The result of each stage feeds the next: preRet goes into processData, processRet
			// into onPostExecute, and postRet into the success callback.
			Object processRet = mIDataProcessor.processData(dataProcessInfo.remoteUrl,
					dataProcessInfo.localFilePath, this,
					option.getExtraObject(),
					option.getRequestPropertyHashMap(), preRet);
			Object postRet = mIDataProcessor.onPostExecute(processRet);

			onNotifyPostExecute(postRet);

		} catch (Exception e) {
			Logger.e(TAG, "run:" + e.getMessage());
			fireCancelEvent(e);
		} finally {
			// Removal has its own try so that an error there cannot skip the unlock below. Because
			// the unlock sits in finally, the lock is also released when processing throws.
			try {
				engine.removeByKey(getTaskId());
			} catch (Exception ex) {
				Logger.e(TAG, "removeByKey error 不影响使用:" + ex.getMessage());
			}
			dataProcessUpDownLock.unlock();
		}
	}

	private void fireCancelEvent(final Exception e) {
		onNotifyPostFail(e);
	}

	/**
	 * Called by the processor on the worker thread. It forwards progress to the listener through
	 * the Handler and does nothing when no listener is set.
	 */
	@Override
	public void onNotifyProgress(long progress, long total) {
		if (dataProcessInfo.listener == null) {
			return;
		}
		runTask(new Runnable() {
			@Override
			public void run() {
				dataProcessInfo.listener.onNotifyProgress(dataProcessInfo.remoteUrl,
						dataProcessInfo.localFilePath, dataProcessInfo.isDownFile,
						progress, total);
			}
		}, engine.configuration.handler);
	}

	/**
	 * A downloader set in the task's options takes precedence over the engine configuration's
	 * default.
	 */
	@Override
	public IFileDownloader getDecodeFile() {
		IFileDownloader downFile = null;
		if (dataProcessInfo.option != null) {
			downFile = dataProcessInfo.option.getIFileDownloader();
		}
		if (downFile == null) {
			downFile = engine.configuration.mIFileDownloader;
		}
		return downFile;
	}

	@Override
	public IFileUpLoader getEnCodeFile() {
		IFileUpLoader upFile = null;
		if (dataProcessInfo.option != null) {
			upFile = dataProcessInfo.option.getIFileUpLoader();
		}
		if (upFile == null) {
			upFile = engine.configuration.mIFileUpLoader;
		}
		return upFile;
	}

	@Override
	public boolean isStop() {
		return stoped;
	}

	@Override
	public boolean isPause() {
		return isPause;
	}

	public String getTaskId() {
		return dataProcessKey;
	}

	private void onNotifyPostBegin() {
		if (dataProcessInfo.listener == null) {
			return;
		}
		runTask(new Runnable() {
			@Override
			public void run() {
				dataProcessInfo.listener.onNotifyBeginExecute(dataProcessInfo.remoteUrl,
						dataProcessInfo.localFilePath, dataProcessInfo.isDownFile);
			}
		}, engine.configuration.handler);
	}

	private void onNotifyPostFail(final Exception e) {
		// The deletion runs synchronously on the worker thread, even when no listener is set.
		if (isDeleteAfterUpFile) {
			File file = new File(dataProcessInfo.localFilePath);
			if (file.exists()) {
				file.delete();
			}
		}

		if (dataProcessInfo.listener == null) {
			return;
		}
		runTask(new Runnable() {
			@Override
			public void run() {
				dataProcessInfo.listener.onNotifyPostFail(dataProcessInfo.remoteUrl,
						dataProcessInfo.localFilePath, dataProcessInfo.isDownFile, e);
			}
		}, engine.configuration.handler);
	}

	private void onNotifyPostExecute(final Object ret) {
		if (isDeleteAfterUpFile) {
			File file = new File(dataProcessInfo.localFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		if (dataProcessInfo.listener == null) {
			return;
		}
		runTask(new Runnable() {
			@Override
			public void run() {
				dataProcessInfo.listener.onNotifyPostExecute(dataProcessInfo.remoteUrl,
						dataProcessInfo.localFilePath, dataProcessInfo.isDownFile, ret);
			}
		}, engine.configuration.handler);
	}

	/**
	 * Posting to the same Handler queues callbacks in order, so for one task, begin is delivered
	 * before progress and the final result.
	 */
	static void runTask(Runnable r, Handler p_handler) {
		p_handler.post(r);
	}
}
