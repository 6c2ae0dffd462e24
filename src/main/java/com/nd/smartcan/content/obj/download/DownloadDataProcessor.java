/*
 * Downloads a remote resource into a temporary file beside the target path, resuming from the temp
 * file's length with an HTTP Range header when it can, and renames the temp file onto the target
 * once the body is read. processData is the tracked path. It writes a task record through
 * TaskOrmDao at each state change, honours the listener's stop and pause flags before and during
 * the copy, reports progress, and runs a Timer that repeats stalled progress to listeners
 * registered in CSDownLoader and saves the processed length. syncProcessData repeats the same
 * resume and rename steps without records, listener or timer. The progress fields are written by
 * the download thread and read by the timer thread.
 */
package com.nd.smartcan.content.obj.download;

import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.obj.CSDownLoader;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.utils.FileUtils;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadDataProcessor implements IDataProcessor {

	private static final String TAG = DownloadDataProcessor.class.getSimpleName();
	private static final int CHUNK_SIZE = 32 * 1024;
	
	private String mServiceName;
	private String mDownloadUrl;
	private String mTag;
	
	/**
	 * One 1 KB buffer per instance, reused by every read in both download methods, so two
	 * downloads running at once on one instance would share it.
	 */
	private byte[] mFileIOBuffer = new byte[1 * 1024];
	
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 32 * 1024;
	
	private static final String TEMP_IMAGE_POSTFIX = ".tmp";
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	
	/**
	 * Created on each processData call and cancelled in its finally block; the timer thread reads
	 * _haveTran, _mTotalSize and ifNotifySpeed, which only the copy loop writes.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private long _haveTran = 0; //监听的当前已经下载量
	private long _mTotalSize = 0; //监听的当前总量
	private boolean ifNotifySpeed = false; //下载是否已经开始
	
	/**
	 * The service name and tag are copied into each task record. The URL given here, not the
	 * remoteUrl argument of processData, is the one actually fetched.
	 */
	public DownloadDataProcessor(String serviceName, String downloadUrl, String tag) {
		this.mServiceName = serviceName;
		this.mDownloadUrl = downloadUrl;
		this.mTag = tag;
	}
	
	/**
	 * Returns the target file after renaming the temp file onto it. IOExceptions are logged and
	 * rethrown. The rename result is not checked, so the target path is returned even if the
	 * rename fails.
	 */
	public File syncProcessData(String localPath, IFileDownloader fileDownloader, Object extra, Map<String, Object> headerMap) throws Exception {
		File targetFile = new File(localPath);
		File tmpFile = new File(targetFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
		OutputStream os = null;
		ContentLengthInputStream is = null;
		try {
			is = fileDownloader.getStream(mDownloadUrl, extra, headerMap);
            // The total stays 0 when no stream came back, and then any existing temp file is
            // discarded below, because its length is at least 0.
            long totalSize = 0;
            if (is != null) {
                totalSize = is.availableLong();
            }
			
            long processSize = 0;
            
            boolean isExistsTmp = false;
            if (tmpFile.exists() && tmpFile.isFile()) {
            	isExistsTmp = true;
            	processSize = tmpFile.length();
            	// A temp file as long as or longer than the reported total cannot be resumed (for
            	// example 10000 bytes against a total of 10000), so it is deleted and the download
            	// starts again at 0.
            	if (processSize >= totalSize) {
            		tmpFile.delete();
            		processSize = 0;
            	}
            }
            
            // 断点续传
            if (processSize > 0) {
            	// With a 4000-byte temp file the header becomes "bytes=4000-". The first stream is
            	// closed before a second request is made with that header.
            	Log.i(TAG, "断点续传从{" + processSize + "}下载" + mDownloadUrl);
            	
        		String byteRange =  "bytes=" + processSize  + "-" ;
        		
        		Log.i(TAG, "requesting byte range " + byteRange);
        		
        		if (headerMap == null) {
        			headerMap = new HashMap<String, Object>();
        		}
        		headerMap.put("Range", byteRange);
        		
        		is.close();
        		
        		is = fileDownloader.getStream(mDownloadUrl, extra, headerMap);
        		// A body as long as the full total means the range was not honoured.
        		if (is != null && is.availableLong() == totalSize) {
        			isExistsTmp = false;
        		}
        	}
            
            // isExistsTmp is passed to openOutput. It stays true whenever a temp file was found,
            // unless the resumed request returned the whole body again.
            os = FileUtils.openOutput(tmpFile, isExistsTmp, DEFAULT_SOCKET_BUFFER_SIZE);
            
            if (os != null && is != null) {
            	int readBytes = 0;
        		
        		while ((readBytes = is.read(mFileIOBuffer)) > 0) {
        			os.write(mFileIOBuffer, 0, readBytes);
        		}
        		
            }
            os.flush();
		}
		catch (IOException e) {
			Logger.w(TAG, "processData:" + e.getMessage());
			throw e;
		}
		finally {
			IoUtils.closeSilently(os);
			IoUtils.closeSilently(is);
		}
		
		// An existing target is removed so the renamed temp file can take its place.
		if (targetFile.exists() && targetFile.isFile()) {
			targetFile.delete();
		}
		
		tmpFile.renameTo(targetFile);
		
		return targetFile;
	}
	
	/**
	 * Records the download as task type 2 under a key built from remoteUrl and localPath, then
	 * sets the record's status as the task moves on: 1 on start, 6 on stop, 5 on pause, 4 while
	 * the timer sees progress, 2 with the file's MD5 on success and 3 on an IOException. A stop
	 * deletes the temp file and a pause keeps it for resuming; each raises its own exception.
	 */
	@Override
	public Object processData(String remoteUrl, String localPath, IDataProcessListenerForAdapter listener, Object extra, Map<String, Object> headerMap, Object params) throws Exception {
		
		File targetFile = new File(localPath);
		File tmpFile = new File(targetFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
		OutputStream os = null;
		ContentLengthInputStream is = null;
		
		String taskId = keyGenerator.generate(remoteUrl, localPath, true);
		
		TaskRecord tr = new TaskRecord();
		tr.setTaskId(taskId);
		tr.setTaskType(2);
		tr.setServiceName(mServiceName);
		tr.setDentryId("");
		tr.setRemotePath(remoteUrl);
		tr.setLocalFilePath(localPath);
		tr.setLocalTmpFilePath(tmpFile.getAbsolutePath());
		tr.setSignType("md5");
		tr.setSign("");
		tr.setTotalLength(0);
		// Processed length starts at the temp file size, so a resumed task reports its earlier
		// progress before any bytes arrive.
		if (tmpFile.exists() && tmpFile.isFile()) {
			tr.setProcessedLength(tmpFile.length());
        } else {
        	tr.setProcessedLength(0);
        }
		tr.setThumbSize(0);
		tr.setTag(mTag);
		tr.setStatus(1);
		tr.setAuthType(0);
		tr.setErrorInfo("");
		tr.setLastModify(System.currentTimeMillis());
		
		TaskOrmDao.createOrUpdate(tr);

		try {
			
			// Checked before any network request, so a task stopped while queued opens no stream;
			// its partial temp file is discarded.
			if (listener != null && listener.isStop()) {
				Logger.w(TAG, "还没有开始下载检查发现任务被终止---------------");
				TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 2);
				if (null != taskRecord) {
					taskRecord.setStatus(6);
					TaskOrmDao.updateData(taskRecord);
				}
				
				if (tmpFile.exists() && tmpFile.isFile()) {
					tmpFile.delete();
				}
				throw new TaskStopException("download task is stop");
			}
			/**
			 * TASK: 第一次检查暂停状态，如果为暂停则抛出异常。
			 */
			if (listener != null && listener.isPause()) {
				Logger.w(TAG, "还没有开始下载检查发现任务被暂停---------------");
				
				TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 2);
				if (null != taskRecord) {
					taskRecord.setStatus(5);
					TaskOrmDao.updateData(taskRecord);
				}
				
				throw new TaskPauseException("download task is pause");
			}
			/**
			 * TASK: 数据流获取异常
			 */
			is = listener.getDecodeFile().getStream(mDownloadUrl, extra, headerMap);
            // The total length is saved only when positive, so the record keeps 0 when the server
            // gives no length.
            long totalSize = 0;
            if (is != null) {
                totalSize = is.availableLong();
            }
            if(totalSize>0){
				TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 2);
				if (null != taskRecord) {
					taskRecord.setTotalLength(totalSize);
					TaskOrmDao.updateData(taskRecord);
				}
            }
            //TASK: update size
            /**
             * TASK: 取的已下载文件尺寸
             */
            long processSize = 0;
            
            boolean isExistsTmp = false;
            if (tmpFile.exists() && tmpFile.isFile()) {
            	isExistsTmp = true;
            	// Same resume rule as syncProcessData: a temp file at least as long as the total
            	// is deleted and the copy restarts at 0.
            	processSize = tmpFile.length();
            	if (processSize >= totalSize) {
            		tmpFile.delete();
            		processSize = 0;
            	}
            }
            
            // 断点续传
            if (processSize > 0) {
            	Logger.i(TAG, "断点续传从{" + processSize + "}下载" + mDownloadUrl);
            	
        		String byteRange =  "bytes=" + processSize  + "-" ;
        		
        		Logger.i(TAG, "requesting byte range " + byteRange);
        		
        		if (headerMap == null) {
        			headerMap = new HashMap<String, Object>();
        		}
        		headerMap.put("Range", byteRange);
        		
        		is.close();
        		
        		is = listener.getDecodeFile().getStream(mDownloadUrl, extra, headerMap);
        		// A body as long as the full total means the range was not honoured, so the temp
        		// file is rewritten from the start instead of appended to.
        		if (is != null && is.availableLong() == totalSize) {
        			isExistsTmp = false;
        			// Resetting processSize makes the progress count below start at 0 instead of
        			// at the discarded temp length.
        			processSize = 0;
        		}
        	}
            /**
             * TASK: 打开输出文件异常
             */
            os = FileUtils.openOutput(tmpFile, isExistsTmp, DEFAULT_SOCKET_BUFFER_SIZE);
			//定义一个线程，1s 一次
			if(os != null && is != null)
			{
				// The timer first fires 2 s after scheduling and then every second until the
				// finally block cancels it.
				mTimer = new Timer();
				final String _taskId = taskId;
				mTimerTask = new TimerTask() {
					//记录上次已经下载存
					long tmpHaveTran = 0;
					@Override
					public void run() {
						// Errors are caught and logged, so one failed database read does not end
						// the repeating task.
						try {
							Logger.e(TAG, "mTimerTask run ------------------");
							// Nothing happens until the copy loop has stored a positive count and
							// a positive total.
							if(_haveTran>0 && _mTotalSize > 0)
							{
								//进度没有变化时，主动回调各监听者的onNotifyProgress
								if (_haveTran <= tmpHaveTran && ifNotifySpeed
										&& CSDownLoader.mDataProcessListenerMap != null
										&& CSDownLoader.mDataProcessListenerMap.containsKey(_taskId)
										&& CSDownLoader.mDataProcessListenerMap.get(_taskId).listenerList != null)
								{
									// When the count has not grown since the last tick (for
									// example 5000 bytes at both ticks), every listener registered
									// for this task id gets the same progress again with speed 0.
									for (int i = 0; i < CSDownLoader.mDataProcessListenerMap.get(_taskId).listenerList.size(); i++) {
										CSDownLoader.mDataProcessListenerMap.get(_taskId).listenerList.get(i)
												.onNotifyProgress(_taskId, _haveTran, _mTotalSize, 0.0F);
									}
								}
								tmpHaveTran = _haveTran;
								TaskRecord taskRecord = TaskOrmDao.queryByTaskId(_taskId, 2);
								// The record is marked 4 with the current count unless it already
								// holds status 2.
								if (null != taskRecord && taskRecord.getStatus() != 2) {
									taskRecord.setStatus(4);
									taskRecord.setProcessedLength(_haveTran);
									TaskOrmDao.updateData(taskRecord);	
								}

							}
						} catch (Exception e) {
							if(e!=null){
								Logger.e(TAG, "TimerTask:" + e.getMessage());
							}
						}
					}
				};
				
				mTimer.schedule(mTimerTask, 2000L, 1000L);
			}
            if (os != null && is != null) {
            	int readBytes = 0;
            	long haveTran = processSize;
        		// Stop and pause are checked before every read, so a request ends the copy after
        		// at most one more 1 KB block is written.
        		while (!listener.isStop() && !listener.isPause() && (readBytes = is.read(mFileIOBuffer)) > 0) {
        			os.write(mFileIOBuffer, 0, readBytes);
        			haveTran += readBytes;
        			_haveTran = haveTran;
        			_mTotalSize = totalSize;
        			ifNotifySpeed = true;
        			if(listener != null){
        				// Progress counts from the resume offset. For example, the first block of
        				// a resumed 4000-byte file reports 4000 + 1024 = 5024.
        				listener.onNotifyProgress(haveTran, totalSize);
        			}
        		}
            }
			// The old target is removed even when the copy then ends on stop or pause.
			if (targetFile.exists() && targetFile.isFile()) {
				targetFile.delete();
			}
			os.flush();
			/**
			 * TASK: 任务已经被暂停不删除临时文件，抛出异常
			 */
			if (listener != null && listener.isPause()) {
	            Logger.w(TAG, "下载检查发现，任务被暂停，不会删除临时文件---------------");
				
				TaskRecord taskRecord= TaskOrmDao.queryByTaskId(taskId, 2);
				if(null!=taskRecord){
					taskRecord.setStatus(5);
					TaskOrmDao.updateData(taskRecord);
				}
				throw new TaskPauseException("download task is pause");
			}
			/**
			 * TASK: 任务已经被停止，抛出异常
			 */
			else if (listener != null && listener.isStop()) {
				Logger.w(TAG, "下载检查发现任务被终止---------------");
				TaskRecord taskRecord= TaskOrmDao.queryByTaskId(taskId, 2);
				if(null!=taskRecord){
					taskRecord.setStatus(6);
					TaskOrmDao.updateData(taskRecord);
				}
				if (tmpFile.exists() && tmpFile.isFile()) {
					tmpFile.delete();
				}
				throw new TaskStopException("download task is stop");
			}
			
			tmpFile.renameTo(targetFile);
			//TASK: try to update TaskDb
			TaskRecord taskRecord= TaskOrmDao.queryByTaskId(taskId, 2);
			if(null!=taskRecord){
				taskRecord.setStatus(2);
				// The MD5 is computed on the renamed target, so it covers the whole file,
				// including bytes kept from earlier attempts.
				taskRecord.setSign(Md5.getFileMD5(targetFile));
				TaskOrmDao.updateData(taskRecord);
			}
			
			return targetFile;
		}
		catch (IOException e) {
			// Only IOExceptions set status 3. Pause, stop and other exceptions pass through with
			// whatever status was already set.
			Logger.e(TAG, "processData:" + e.getMessage());
			TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 2);
			if (null != taskRecord){
				taskRecord.setStatus(3);
				TaskOrmDao.updateData(taskRecord);
			}
			
			throw e;
		} finally {
			// Closing the streams and cancelling the timer here ends the periodic record updates
			// once the method returns, whatever the outcome.
			IoUtils.closeSilently(os);
			IoUtils.closeSilently(is);
			if (mTimer != null) {
				mTimer.cancel();
			}
			if(mTimerTask != null){
				mTimerTask.cancel();
			}
		}
	}
	
	@Override
	public Object onPreExecute() {
		return null;
	}

	@Override
	public Object onPostExecute(Object result) {
		return result;
	}

}
