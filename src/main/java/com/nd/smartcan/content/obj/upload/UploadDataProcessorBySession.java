/*
 * Uploads a local file to a content service using a session UUID, and tracks the work as a task
 * row in a local ORM table. processData checks the params and whether the file may be uploaded,
 * computes its MD5, and replaces a stale task record. It then takes one of three paths: a platform
 * adapter when the service config enables direct upload, a quick upload by MD5 that returns a
 * Dentry if the server already has the content, or a chunked upload in 1 MiB slices. Records are
 * keyed by a generated taskId with task type 1, and this code sets status 1 on start, 2 on
 * completion, 5 on pause and 6 on stop. On completion it calls iNotify, and a false result from
 * iNotify turns the success into an exception.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.base.utils.IGetFile;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapterBuilder;
import com.nd.smartcan.content.obj.upload.adapter.S3AdapterBySession;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag, session source and notifier are fixed at construction and are used by every upload this
 * instance runs.
 */
public class UploadDataProcessorBySession implements IDataProcessor {
	private  static final String TAG = UploadDataProcessorBySession.class.getSimpleName();
	private INotify iNotify ;
	private String tag;
	/**
	 * Asked for a session before any upload, and asked again whenever quick upload answers
	 * CS/SESSION_NOT_FOUND.
	 */
	private IGetSession iGetSession;
	/**
	 * Decides whether a file may be uploaded, copies each chunk's byte range to a temporary file,
	 * and disposes of those copies after each attempt.
	 */
	private IGetFile iGetFile  = new GetFileImpl();
	/**
	 * log日志记录SimpleDateFormat
	 */
	private static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	
	//key值生成规则
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	/**
	 * 构造函数
	 * @param tag
	 * @param iGetSession
	 * @param iNotify
	 */
	public UploadDataProcessorBySession(String tag, IGetSession iGetSession, INotify iNotify) {
		this.tag = tag;
		this.iGetSession = iGetSession;
		this.iNotify = iNotify;
	}

	/**
	 * sourcePath is stored as the remote path and targetPath is the local file that is read.
	 * params must hold serviceName, name and path, and may hold scope, which defaults to 0. When
	 * params is null, the first three stay null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final Object processData(String sourcePath, String targetPath, IDataProcessListenerForAdapter dataProcessListener, Object obj, Map<String, Object> params, Object object) throws Exception {
		String serviceName =null;
		String name = null;
		String path = null;
		int scope = 0;
		if (params != null) {
			serviceName = params.get("serviceName").toString();
			if (serviceName == null || serviceName.equals("")) {
				throw new Exception("serviceName must not be null");			
			}
			name = params.get("name").toString();
			if (name == null || name.equals("")) {
				throw new Exception("name must not be null");			
			}
			path = params.get("path").toString();
			if (path == null || path.equals("")) {
				throw new Exception("path must not be null");
			}
			if (params.get("scope") != null) {
				// scope is parsed from its string form, so both "1" and the Integer 1 give 1.
				scope = Integer.parseInt(params.get("scope").toString());
			}
		}
		
		
		File file = new File(targetPath);
		Log.d(TAG,"检查是否要上传文件"+targetPath);
		if(iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)){
			//得到需要上传文件的MD5
			String md5 = Md5.getFileMD5(file);
			Log.d(TAG,"获取要上传的文件的MD5:"+md5);
			
			//这里获取上传任务的唯一值taskId
			String taskId = keyGenerator.generate(sourcePath, targetPath, false);
			//文件md5或作用域变化时删除本地库中的旧任务记录
			TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
			// A record left over from an earlier run is deleted when its MD5 or scope differs, so
			// a changed file or a changed scope starts a fresh task. A matching record is passed
			// to createOrUpdate below under the same taskId.
			if (record != null) {
				if (!record.getSign().equals(md5) || record.getScope() != scope) {
					TaskOrmDao.delete(taskId);
				}
			}
			
			// The record starts at status 1 with zero lengths and an empty dentry id. Later steps
			// read it back by taskId and fill in the lengths, the dentry and the final status.
			TaskRecord taskRecord = new TaskRecord();
			taskRecord.setTaskId(taskId);
			taskRecord.setTaskType(1);
			taskRecord.setServiceName(serviceName);
			taskRecord.setDentryId("");
			taskRecord.setScope(scope);
			taskRecord.setRemotePath(sourcePath);
			taskRecord.setLocalFilePath(targetPath);
			taskRecord.setLocalTmpFilePath("");
			taskRecord.setSignType("md5");
			taskRecord.setSign(md5);
			taskRecord.setTotalLength(0l);
			taskRecord.setProcessedLength(0l);
			taskRecord.setThumbSize(0l);
			taskRecord.setTag(tag);
			taskRecord.setStatus(1);
			taskRecord.setAuthType(1);
			taskRecord.setErrorInfo("");
			taskRecord.setLastModify(System.currentTimeMillis());
			TaskOrmDao.createOrUpdate(taskRecord);
			
			//这里获取上传所需的session
			UUID session = iGetSession.getSession();
			// If no session is available, the method throws before any network call, and the
			// record stays at status 1.
			if (session == null || session.equals("")) {
				throw new Exception("session must not be null");
			}
			
			//获取服务配置
			ServiceConfig serviceConfig = new UploadRestDAO().getServiceConfig(serviceName);
			// Direct upload is chosen only when the config's strategies hold a "direct" map whose
			// uploadDirect parses to 1. In every other case the code falls through to quick upload
			// and chunked upload.
			if(serviceConfig != null) {
				Map<String, Object> strategies = serviceConfig.getStrategies();
				if(strategies != null && strategies.containsKey("direct")) {
					Map<String, Object> direct = (Map<String, Object>) strategies.get("direct");
					if(direct != null && Integer.parseInt(direct.get("uploadDirect").toString()) == 1) {
						return uploadByPlatForm(session, file, serviceName, name, path, dataProcessListener, taskId, md5, serviceConfig, params);
					}
				}
			}
			
			
			
			//有文件MD5则进入秒传逻辑
			//秒传
			if (!TextUtils.isEmpty(md5)) {
				Object obj1 = null;
				Log.d(TAG, "开始秒传尝试");
				HashMap<String, Object> params1 = new HashMap<String, Object>();
				params1.put("path", path);
				params1.put("name", name);
				params1.put("md5", md5);
				params1.put("scope", scope);
				
				// Up to three tries. A retry happens only when the server answers
				// CS/SESSION_NOT_FOUND, and only after a new session is fetched; that refreshed
				// session is also the one passed to the chunked upload. Any other non-Dentry
				// result, including null after an exception, breaks out of the loop at once.
				for (int i = 0; i < 3; i++) {
					try {
						obj1 = new UploadRestDAO().tryQuickUpload(serviceName, params1, session);
					} catch (Exception e) {
						Log.e(TAG, "秒传失败，异常信息：" + e.getMessage());
						obj1 = null;
					}
					
					if (obj1 != null && obj1.toString().equals("CS/SESSION_NOT_FOUND")) {
						session = iGetSession.getSession();
						if (session == null || session.equals("")) {
							throw new Exception("session must not be null");
						}
						continue;
					}
					
					// A Dentry means the server already holds this content. The record is marked
					// status 2, with both the processed and total lengths set to the file length.
					if (obj1 != null && obj1 instanceof Dentry) {
						TaskRecord record1 = TaskOrmDao.queryByTaskId(taskId, 1);
						if (record1 != null) {
							record1.setStatus(2);
							record1.setTotalLength(file.length());
							record1.setProcessedLength(file.length());
							record1.setDentryId(((Dentry)obj1).getDentryId().toString());
							record1.setDentryInfo(JsonUtils.obj2json((Dentry)obj1));
							TaskOrmDao.updateData(record1);
						}
						
						// A missing notifier counts as a successful notification.
						boolean flag = iNotify == null ? true : iNotify.toNotify();
						if (!flag) {
							throw new Exception("上传失败：通知业务服务器返回失败");
						}
						return obj1;
					}
					break;
				}
			}
			// Reached when the MD5 is empty, when quick upload returned no Dentry, or when all
			// three tries were spent refreshing the session.
			return upload(session, file, serviceName, name, path, dataProcessListener, taskId, md5, scope);
		}else {
			throw new Exception("file is not allow to upload");
		}
	}
	
	private Object uploadByPlatForm(UUID session, File file, String serviceName, String name, String path, IDataProcessListenerForAdapter dataProcessListener, String taskId, String md5, ServiceConfig serviceConfig, Map<String, Object> params) throws Exception {
		// The placeholder is replaced with the ContentBaseUrl argument from GlobalHttpConfig.
		String url = "${ContentBaseUrl}upload/actions/direct"+"?serviceName="+ serviceName + "&session=" + session;
		if(url.contains("${ContentBaseUrl}")){
			url = url.replace("${ContentBaseUrl}", GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
		}
		PlatformAdapterBuilder adapterBuilder = new PlatformAdapterBuilder();
		S3AdapterBySession s3Adapter = (S3AdapterBySession)adapterBuilder.builder(serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.SESSION);
		// Files of 1,048,576 bytes or more use the adapter's multipart upload, which receives the
		// progress listener. Smaller files go through a single upload call that gets no listener.
		if (file.length() >= 1024 * 1024) {
			return s3Adapter.multipartUpload(serviceName, url, session, iNotify, dataProcessListener, name, path,params, file, md5, taskId);
		}else {
			return s3Adapter.upload(serviceName, url, session, iNotify, name, path, params, file, md5, taskId);
		}
	}
	
	/**
	 * Sends the file slice by slice, skipping slices the server reports as already held. Progress
	 * is persisted to the task record after each accepted slice.
	 */
	private Object upload(UUID session, File file, String serviceName, String name, String path,
			IDataProcessListenerForAdapter dataProcessListener, String taskId, String md5, int scope) throws Exception {
		Exception ee = new Exception("尝试次数超过三次，返回失败");
		long lastUpFilePos = 0; // 上次上传成功后的文件位置
		long endPos = 0;
		long fileSize = file.length();
		int sliceSize = 1024 * 1024;
		// For example, a 2.5 MiB file gives ceil(2.5) = 3 chunks. An empty file gives 0 chunks, so
		// the loop below never runs and the method returns null.
		int chunks = (int) Math.ceil(fileSize * 1.0f / sliceSize);// 上传的文件被分成多少个分块
		
		int chunk = 0;// 标示上传到第几个分块

		Map<String, Object> uploadedChunk = new HashMap<String, Object>();
		Log.d(TAG, "开始获取分块的状态");
		try {
			// The server's map is keyed by chunk index as a string, and chunks present in it are
			// not resent. If the query fails, the map stays empty and every chunk is sent.
			Map<String, Object> response = new UploadRestDAO().getUploadStatus(serviceName, name, path, chunks, session);
			if (response != null && !response.isEmpty()) {
				uploadedChunk.putAll(response);
			}
		} catch (Exception e) {
			Log.e(TAG, "获取分块的状态失败，异常信息：" + e.getMessage());
		}
		int index = 0;	
		// index counts consecutive failed tries on the current chunk and resets to 0 after each
		// accepted chunk. Three failures in a row end the loop and rethrow the last recorded
		// exception.
		while (lastUpFilePos < fileSize && index < 3) {
			String obj = null;
			boolean isSuccess = false;// 本次分块是否实际上传到服务端，已存在于服务端的分块不通知进度
			RandomAccessFile rf = null;
			// With fileSize 2,621,440, chunk 0 ends at 1,048,576, chunk 1 ends at 2,097,152, and
			// chunk 2 is clamped to 2,621,440.
			endPos = lastUpFilePos + sliceSize;
			if (endPos > fileSize) {
				endPos = fileSize;
			}
			Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
			try {
				rf = new RandomAccessFile(file.getAbsolutePath(), "r");
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
				ee = e;
			}
			
			// A null copy is reported as a lack of local storage.
			File fileTmp = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), name, rf, lastUpFilePos, endPos);
			try {
				rf.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				ee = e;
			}
			Log.d(TAG, "拷贝分块文件");
			if (fileTmp == null) {
				throw new Exception("分包失败，本地存储空间不足");
			}
			// Stop and pause are checked after each slice is copied. Stop sets status 6, deletes
			// the slice and throws TaskStopException. Pause sets status 5 and throws
			// TaskPauseException, and the processed length already saved stays in the record.
			if (dataProcessListener != null && dataProcessListener.isStop()) {
				Log.d(TAG, "停止上传,删除临时文件 ");
				TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
				if (record != null) {
					record.setStatus(6);
					TaskOrmDao.updateData(record);
				}
				
				iGetFile.dealWithAfterUpLoad(fileTmp);		
				throw new TaskStopException("upload task is stop");
			}
			if (dataProcessListener != null && dataProcessListener.isPause()) {
				Log.d(TAG, "暂停上传");
				TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
				if (record != null) {
					record.setStatus(5);
					TaskOrmDao.updateData(record);
				}
				throw new TaskPauseException("upload task is pause");
			}
			// 开始上传,最多上传三次
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("scope", scope); // 作用域
				params.put("file", fileTmp); // 文件内容
				params.put("md5", md5); // 文件md5值
				params.put("name", name);
				params.put("path", path);
				params.put("chunks", String.valueOf(chunks));// 文件总块数
				params.put("chunk", String.valueOf(chunk));// 当前为第几块(从0开始计数)
				params.put("chunkSize", String.valueOf(endPos - lastUpFilePos));// 本次分块长度
				params.put("size", String.valueOf(fileSize));// 文件总大小
				params.put("pos", String.valueOf(lastUpFilePos));// 当前分块在文件中的读取位置
				try {
					// For a chunk the server already holds, its stored value stands in as the
					// response. isSuccess stays false, so that chunk's progress is not reported
					// again.
					if (!uploadedChunk.containsKey(String.valueOf((chunk)))) {
						// An exception from doUpload leaves obj null, which counts as a failed try
						// below.
						obj = doUpload(serviceName,params,index,session);
						isSuccess = true;
					} else {
						obj = uploadedChunk.get(String.valueOf(chunk)).toString();
						Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块已经上传服务端，无需再次上传：" + obj);
						isSuccess = false;
					}
				} catch (Exception e1) {
					Log.e(TAG, e1.getMessage());
					ee = e1;
				}
			Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块上传结果：" + obj);
			try {
				//根据上传结果处理本次操作	
				if (!TextUtils.isEmpty(obj) && obj != null) {
					// A response carrying dentry_id means the server has the whole file, so the
					// upload is finished. Unknown JSON properties are ignored when mapping it to a
					// Dentry.
					if (new JSONObject(obj.toString()).has("dentry_id")) {
						Dentry dentryInfo = null;
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
						try {
							dentryInfo = objectMapper.readValue(obj.toString(), Dentry.class);
							TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
							if (record != null) {
								record.setStatus(2);
								record.setProcessedLength(endPos);
								record.setTotalLength(fileSize);
								record.setDentryId((dentryInfo.getDentryId()).toString());
								record.setDentryInfo(JsonUtils.obj2json(dentryInfo));
								TaskOrmDao.updateData(record);
							}
							
							// The notifier is called before progress is reported, and progress
							// reaches fileSize before a false flag is turned into an exception.
							// The finally block removes the slice on every exit, including the
							// IOException path, which returns null.
							boolean flag = iNotify == null ? true : iNotify.toNotify();
							if (dataProcessListener != null) {
								dataProcessListener.onNotifyProgress(endPos, fileSize);
							}
							Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(chunk) + "}分块的临时文件");
							if (!flag) {
								throw new Exception("上传失败：通知业务服务器返回失败");
							}
							return dentryInfo;	
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
							return null;
						} finally {	
							iGetFile.dealWithAfterUpLoad(fileTmp);
						}
					} else if (obj.contains("size") && obj.contains("pos")) {
						//修改任务数据库
						TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
						// A response that contains both size and pos is taken as acceptance of
						// this chunk. The processed length advances to endPos, chunk and
						// lastUpFilePos move forward, and the retry counter resets.
						if (record != null) {
							record.setProcessedLength(endPos);
							record.setTotalLength(fileSize);
							TaskOrmDao.updateData(record);
						}

						//通知当前进度
						if (dataProcessListener != null && isSuccess) {
							dataProcessListener.onNotifyProgress(endPos, fileSize);
						}	
						
						chunk++;	
						
						iGetFile.dealWithAfterUpLoad(fileTmp);
						Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块上传成功，并删除第{" + String.valueOf(chunk) + "}分块的临时文件");
						lastUpFilePos = endPos;
						index = 0;
					}else {
						// Any other response counts as a failure. The slice is deleted, and the
						// same byte range is read again on the next pass.
						iGetFile.dealWithAfterUpLoad(fileTmp);
						Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块上传失败，尝试重新上传...同时删除第{" + String.valueOf(chunk) + "}分块的临时文件");
						index++;
					}
				}else {
					index++;
				}
			} catch (JSONException e) {
				// A response that is not valid JSON also counts as a failed try.
				Log.e(TAG, e.getMessage());
				ee = e;
				iGetFile.dealWithAfterUpLoad(fileTmp);
				index++;
			}
		}
		// A count of three means retries ran out. Otherwise null is returned, for example for an
		// empty file, or when the loop ends without a dentry_id response.
		if(index >= 3) {
			throw ee;
		}else {
			return null;
		}
	}
	
	/**
	 * Posts the chunk as a multipart form, sending File values as file fields and all other values
	 * as strings. Unlike uploadByPlatForm, this method leaves the ${ContentBaseUrl} placeholder in
	 * the URL. Timeouts are 10 s to connect and 60 s to read.
	 */
	private String doUpload(String serviceName, Map<String, Object> params, int retryCount, UUID session) throws Exception {
		String url = "${ContentBaseUrl}upload";
		url +="?serviceName="+ serviceName + "&session=" + session;
		ClientResource client = new ClientResource(url.toString());
		client.setConnectionTimeout(10000);
		client.setReadTimeout(60000);
		if (params != null)
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() instanceof File) {
					client.addField(entry.getKey(), (File) entry.getValue());
				} else {
					client.addField(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		try {
			return client.post();
		} catch (ResourceException e) {
			Log.e(TAG, "upload, message=" + e.getMessage());
			try {
				// The failure is logged remotely with the caller's retry count. Errors raised
				// while logging are swallowed, so the original failure is still wrapped and
				// rethrown.
				LogUtil.sendErrorLog(client.getURI(), String.valueOf(params), client.getHeader(), null, retryCount, "failure", Log.getStackTraceString(e), session);
			} catch (Exception ex) {
			}
			throw new Exception(e);
		}
	}

	/**
	 * No setup is done before execution; onPostExecute hands back the upload result unchanged.
	 */
	@Override
	public final Object onPreExecute() {
		return null;
	}

	@Override
	public final Object onPostExecute(Object obj) {
		return obj;
	}
}
