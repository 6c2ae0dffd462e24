/*
 * Uploads a local file to overwrite an existing content entry (a dentry) on a content service,
 * using a session UUID from IGetSession to authorize each request. processData reads serviceName,
 * dentryId and scope from paramMap, checks that the file may be uploaded, computes its MD5, saves
 * a TaskRecord, and then fetches the service configuration. If the config's "direct" strategy has
 * uploadDirect 1, the work goes to a platform adapter. Otherwise upload() runs a chunked loop: it
 * asks which chunks the server already holds, copies each 1 MiB slice to a temp file, posts it
 * through doUpload, and keeps the task record and listener progress current. The loop ends when a
 * response carries dentry_id.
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCoverDataProcessorBySession implements IDataProcessor {

	/**
	 * iGetFile decides whether a file may be uploaded, makes the temp copy of each chunk and
	 * disposes of that copy afterwards.
	 */
	private IGetFile iGetFile = new GetFileImpl();
	private IGetSession iGetSession;
	private INotify iNotify;
	/**
	 * Derives the task id from dentryId and filePath; every later TaskOrmDao lookup in the chunk
	 * loop uses that id.
	 */
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	/**
	 * Written into each TaskRecord this processor creates.
	 */
	private String tag;

	private static final String TAG = UploadCoverDataProcessorBySession.class
			.getSimpleName();

	/**
	 * The session is read from iGetSession on every processData call. iNotify is consulted only
	 * after the final chunk succeeds; when it is null, notification counts as successful.
	 */
	public UploadCoverDataProcessorBySession(String tag,
			IGetSession iGetSession, INotify iNotify) {
		this.tag = tag;
		this.iGetSession = iGetSession;
		this.iNotify = iNotify;

	}

	/**
	 * Returns the Dentry parsed from the final chunk response, or whatever the platform adapter
	 * returns on the direct path.
	 */
	@SuppressWarnings("unused")
	@Override
	public final Object processData(String dataType, String filePath,
			IDataProcessListenerForAdapter listener,
			Object requestAttachedObject, Map<String, Object> paramMap,
			Object parseAttachedObject) throws Exception {
		/*
		 * 解析paramMap，获取重新上传调用本方法需要的参数
		 */
		String serviceName = null;
		String dentryId = null;
		int scope = 0;
		// When paramMap is null, serviceName and dentryId stay null and scope stays 0, and
		// processing continues with those values.
		if (paramMap != null) {
			serviceName = paramMap.get("serviceName").toString();
			if (serviceName == null || serviceName.equals("")) {
				throw new Exception("serviceName must not be null");
			}
			dentryId = paramMap.get("dentryId").toString();
			if (dentryId == null || dentryId.equals("")) {
				throw new Exception("dentryId must not be null");
			}
			// Scope is optional and is parsed from its string form, so both an Integer and a
			// numeric String work; a non-numeric value throws NumberFormatException.
			if (paramMap.get("scope") != null) {
				scope = Integer.parseInt(paramMap.get("scope").toString());
			} else {
				scope = 0;
			}
		}
		File file = new File(filePath);
		Log.d(TAG, "检查是否要上传文件" + filePath);
		// Rejection happens before the MD5 and database work, so a refused file leaves no task
		// record behind.
		if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)) {
			throw new Exception("file is not allow to upload");
		}
		String fileMD5 = Md5.getFileMD5(file);
		Log.d(TAG, "获取要上传的文件的MD5:" + fileMD5);
		String taskId = keyGenerator.generate(dentryId, filePath, false);

		UUID session = this.iGetSession.getSession();
		if (session == null || session.equals("")) {
			throw new Exception("session must not be null");
		}
		// The record starts with zero lengths and empty remote and temp paths; the chunk loop
		// fills in processed and total length as chunks succeed. Task type 1 matches the type
		// argument that every queryByTaskId call in upload() uses.
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.setTaskId(taskId);
		taskRecord.setTaskType(1);
		taskRecord.setServiceName(serviceName);
		taskRecord.setDentryId(dentryId);
		taskRecord.setScope(scope);
		taskRecord.setRemotePath("");
		taskRecord.setLocalFilePath(filePath);
		taskRecord.setLocalTmpFilePath("");
		taskRecord.setSignType("md5");
		taskRecord.setSign(fileMD5);
		taskRecord.setTotalLength(0L);
		taskRecord.setProcessedLength(0L);
		taskRecord.setThumbSize(0L);
		taskRecord.setTag(tag);
		taskRecord.setStatus(1);
		taskRecord.setAuthType(1);
		taskRecord.setErrorInfo("");
		taskRecord.setLastModify(System.currentTimeMillis());
		/*
		 * 保存数据到数据库
		 */
		TaskOrmDao.createOrUpdate(taskRecord);

		// The config is fetched only after the record is saved, so a failure here leaves the saved
		// record in place.
		UploadRestDAO uploadRestDAO = new UploadRestDAO();
		ServiceConfig serviceConfig = uploadRestDAO
				.getServiceConfig(serviceName);
		if (serviceConfig != null) {
			Map<String, Object> strategyMap = serviceConfig.getStrategies();
			if (strategyMap != null && strategyMap.containsKey("direct")) {
				Map<String, Object> directMap = (Map<String, Object>) strategyMap
						.get("direct");
				// The direct path is taken only when uploadDirect parses to exactly 1; any other
				// number falls through to the chunked upload.
				if (directMap != null
						&& Integer.parseInt(directMap.get("uploadDirect")
								.toString()) == 1) {
					return uploadByPlatForm(session, file, serviceName,
							dentryId, listener, taskId, fileMD5, serviceConfig,
							paramMap);
				}
			}
		}
		return upload(session, file, serviceName, dentryId, listener, taskId,
				fileMD5, scope);
	}

	/**
	 * 上传覆盖方法--by dentryId
	 * 
	 * @param dataType
	 * @param filePath
	 * @param listener
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private final Object processDataById(String dataType, String filePath,
			IDataProcessListenerForAdapter listener,
			Object requestAttachedObject, Map<String, Object> paramMap,
			Object parseAttachedObject) throws Exception {
		/*
		 * 解析paramMap，获取重新上传调用本方法需要的参数
		 */
		String serviceName = null;
		String dentryId = null;
		int scope = 0;
		// Mirrors processData step for step: the same parameter checks, the same task record
		// fields and the same direct-or-chunked routing rule.
		if (paramMap != null) {
			serviceName = paramMap.get("serviceName").toString();
			if (serviceName == null || serviceName.equals("")) {
				throw new Exception("serviceName must not be null");
			}
			dentryId = paramMap.get("dentryId").toString();
			if (dentryId == null || dentryId.equals("")) {
				throw new Exception("dentryId must not be null");
			}
			if (paramMap.get("scope") != null) {
				scope = Integer.parseInt(paramMap.get("scope").toString());
			} else {
				scope = 0;
			}
		}
		File file = new File(filePath);
		Log.d(TAG, "检查是否要上传文件" + filePath);
		if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)) {
			throw new Exception("file is not allow to upload");
		}
		String fileMD5 = Md5.getFileMD5(file);
		Log.d(TAG, "获取要上传的文件的MD5:" + fileMD5);
		String taskId = keyGenerator.generate(dentryId, filePath, false);

		UUID session = this.iGetSession.getSession();
		if (session == null || session.equals("")) {
			throw new Exception("session must not be null");
		}
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.setTaskId(taskId);
		taskRecord.setTaskType(1);
		taskRecord.setServiceName(serviceName);
		taskRecord.setDentryId(dentryId);
		taskRecord.setScope(scope);
		taskRecord.setRemotePath("");
		taskRecord.setLocalFilePath(filePath);
		taskRecord.setLocalTmpFilePath("");
		taskRecord.setSignType("md5");
		taskRecord.setSign(fileMD5);
		taskRecord.setTotalLength(0L);
		taskRecord.setProcessedLength(0L);
		taskRecord.setThumbSize(0L);
		taskRecord.setTag(tag);
		taskRecord.setStatus(1);
		taskRecord.setAuthType(1);
		taskRecord.setErrorInfo("");
		taskRecord.setLastModify(System.currentTimeMillis());
		/*
		 * 保存数据到数据库
		 */
		TaskOrmDao.createOrUpdate(taskRecord);

		UploadRestDAO uploadRestDAO = new UploadRestDAO();
		ServiceConfig serviceConfig = uploadRestDAO
				.getServiceConfig(serviceName);
		if (serviceConfig != null) {
			Map<String, Object> strategyMap = serviceConfig.getStrategies();
			if (strategyMap != null && strategyMap.containsKey("direct")) {
				Map<String, Object> directMap = (Map<String, Object>) strategyMap
						.get("direct");
				if (directMap != null
						&& Integer.parseInt(directMap.get("uploadDirect")
								.toString()) == 1) {
					return uploadByPlatForm(session, file, serviceName,
							dentryId, listener, taskId, fileMD5, serviceConfig,
							paramMap);
				}
			}
		}
		return upload(session, file, serviceName, dentryId, listener, taskId,
				fileMD5, scope);
	}

	/**
	 * 原平台上传，覆盖动作
	 * 
	 * @param session
	 * @param file
	 * @param serviceName
	 * @param dentryId
	 * @param listener
	 * @return
	 * @throws Exception
	 */
	private Object uploadByPlatForm(UUID session, File file,
			String serviceName, String dentryId,
			IDataProcessListenerForAdapter listener, String taskId,
			String fileMd5, ServiceConfig serviceConfig,
			Map<String, Object> paramMap) throws Exception {
		// 生成上传地址
		String urlStr = "${ContentBaseUrl}upload/actions/direct?serviceName="
				+ serviceName + "&session=" + session;
		// Resolves ${ContentBaseUrl} from GlobalHttpConfig; the session UUID goes into the query
		// string in its standard string form.
		String contentUrl;
		if (urlStr.contains("${ContentBaseUrl}")) {
			contentUrl = urlStr.replace("${ContentBaseUrl}",
					GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
		} else {
			contentUrl = urlStr;
		}
		PlatformAdapterBuilder platformAdapterBuilder = new PlatformAdapterBuilder();
		// The builder result is cast to S3AdapterBySession, so any other adapter type returned for
		// this platform throws ClassCastException.
		S3AdapterBySession platformAdapter = (S3AdapterBySession) platformAdapterBuilder
				.builder(serviceConfig.getPlatform(),
						PlatformAdapterBuilder.Type.SESSION);
		long totalLen = file.length();
		// The threshold equals the chunk size. A file of exactly 1048576 bytes takes the multipart
		// path, and smaller files go in one request; only the multipart call receives the
		// listener.
		if (totalLen >= 1048576L) {
			// 分块上传
			return platformAdapter.multipartUploadCoverById(serviceName,
					contentUrl, session, iNotify, listener, dentryId,
					paramMap, file, fileMd5, taskId);
		} else {
			return platformAdapter.uploadCoverById(serviceName, contentUrl,
					session, iNotify, dentryId, paramMap, file, fileMd5, taskId);
		}
	}

	/**
	 * 文件分包上传,覆盖上传,传入dentryId
	 * 
	 * @param session
	 * @param file
	 * @param serviceName
	 * @param dentryId
	 * @param listener
	 * @param taskId
	 * @param fileMD5
	 * @return
	 */
	private Object upload(UUID session, File file, String serviceName,
			String dentryId, IDataProcessListenerForAdapter listener,
			String taskId, String fileMD5, int scope) throws Exception {
		// Set only when a response contains dentry_id; that is the sole non-null return of this
		// method.
		Dentry dentry = null;
		// The default error thrown after three failed tries; each caught exception below replaces
		// it, so the most recent failure is what gets thrown.
		Exception exception = new Exception("尝试次数超过三次，返回失败");

		// 总大小
		long totalLen = file.length();
		float totalSize = totalLen * 1.0f;
		float UP_LOAD_FILE_SIZE = 1048576f; // 以1M为单位上传

		// 分包上传次数
		int upTimes = (int) Math.ceil(totalSize / UP_LOAD_FILE_SIZE);

		long lastUpFilePos = 0;
		long endPos = 0;
		String returnStr = "";
		int tryTimes = 0;// 尝试次数,超过3次返回失败
		// Index of the current chunk. It is sent as "chunk" and used as the key into cunkStatus.
		int numberChunk = 0;
		// 本轮是否实际发起了上传（服务端已存在的分块不通知进度）
		boolean isUploaded = false;

		/*
		 * 获取分块状态
		 */
		Log.d(TAG, "开始获取分块的状态");
		UploadRestDAO uploadRestDAO = new UploadRestDAO();
		// Maps a chunk index, as a string, to the server's stored response for that chunk. If the
		// status request fails, the error is logged and the map stays empty, so every chunk is
		// uploaded.
		Map<String, Object> cunkStatus = new HashMap<String, Object>();
		try {
			Map<String, Object> statusMap = uploadRestDAO.getUploadStatusById(
					serviceName, dentryId, upTimes, session);
			if (statusMap != null && !statusMap.isEmpty()) {
				cunkStatus.putAll(statusMap);
			}
		} catch (Exception e) {
			Log.e(TAG, "获取分块的状态失败，异常信息：" + e.getMessage());
		}

		// 分包上传
		while (lastUpFilePos < totalLen && tryTimes < 3) {
			File f = null;
			// endPos is exclusive and is clamped to the file length for the last, shorter chunk.
			endPos = lastUpFilePos + (long) UP_LOAD_FILE_SIZE;
			if (endPos > totalLen) {
				endPos = totalLen;
			}

			Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos="
					+ endPos);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file.getAbsolutePath(), "r");
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
				exception = e;
			}
			// Copies the byte range from lastUpFilePos to endPos into a temp file. A null result
			// is reported as lack of local storage.
			f = iGetFile.getCopyFileWithName(AppContextUtils.getContext(),
					dentryId, raf, lastUpFilePos, endPos);
			try {
				raf.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				exception = e;
			}
			Log.d(TAG, "拷贝分块文件");
			if (f == null) {
				throw new Exception("分包失败，本地存储空间不足");
			}
			// 停止上传
			if (listener != null && listener.isStop()) {
				Log.d(TAG, "停止上传,删除临时文件 ");
				TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
				if (record != null) {
					record.setStatus(6);
					TaskOrmDao.updateData(record);
				}
				iGetFile.dealWithAfterUpLoad(f);
				throw new TaskStopException("upload task is stop");
			}
			// 暂停上传
			if (listener != null && listener.isPause()) {
				Log.d(TAG, "暂停上传");
				TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
				if (record != null) {
					record.setStatus(5);
					TaskOrmDao.updateData(record);
				}
				throw new TaskPauseException("upload task is pause");
			}

			// 上传参数
			HashMap<String, Object> query = new HashMap<String, Object>();
			query.put("scope", scope);
			query.put("file", f);
			query.put("dentryId", dentryId);
			query.put("chunks", String.valueOf(upTimes));
			query.put("chunk", String.valueOf(numberChunk));
			query.put("chunkSize", String.valueOf(endPos - lastUpFilePos));
			query.put("size", String.valueOf(totalLen));
			query.put("pos", String.valueOf(lastUpFilePos));

			try {
				// A chunk the server already holds reuses its stored response, which is then
				// handled like a fresh reply but without a progress notification.
				if (cunkStatus.containsKey(String.valueOf(numberChunk))) {
					// 服务端已有该分块，直接使用其返回信息
					returnStr = cunkStatus.get(String.valueOf(numberChunk))
							.toString();
					Log.d(TAG, "第{" + String.valueOf(numberChunk)
							+ "}分块已经上传服务端，无需再次上传：" + returnStr);
					isUploaded = false;
				} else {
					// 获取返回值
					returnStr = doUpload(serviceName, query, tryTimes, session);
					isUploaded = true;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				exception = e;
				returnStr = null;
				isUploaded = true;
			}
			Log.d(TAG, "第{" + String.valueOf(numberChunk) + "}分块上传结果："
					+ returnStr);
			try {
				if (!TextUtils.isEmpty(returnStr)) {
					JSONObject obj = new JSONObject(returnStr);
					// dentry_id marks the whole file as finished; mapping into Dentry ignores
					// fields that Dentry does not declare.
					if (obj.has("dentry_id")) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
							dentry = mapper.readValue(returnStr.toString(),
									Dentry.class);
							// 更新数据
							TaskRecord record = TaskOrmDao.queryByTaskId(
									taskId, 1);
							if (record != null) {
								record.setStatus(2);
								record.setProcessedLength(endPos);
								record.setTotalLength(totalLen);
								record.setDentryId(dentry.getDentryId().toString());
								record.setDentryInfo(JsonUtils.obj2json(dentry));
								TaskOrmDao.updateData(record);
							}
							// The record is saved with status 2 and progress is reported before
							// this check, so a false result from toNotify throws after those
							// writes.
							boolean canNotify = true;
							if (iNotify != null) {
								canNotify = iNotify.toNotify();
							}
							if (listener != null) {
								listener.onNotifyProgress(endPos, totalLen);
							}
							Log.d(TAG, "完整文件上传成功，删除第{"
									+ String.valueOf(numberChunk) + "}分块的临时文件");
							if (!canNotify) {
								throw new Exception("上传失败：通知业务服务器返回失败");
							}
							return dentry;
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
							return null;
						} finally {
							// 无论结果如何都删除临时文件
							iGetFile.dealWithAfterUpLoad(f);
						}
					} else {
						// 可以获取size和pos字段，是最新的上传分块
						if (returnStr.contains("size")
								&& returnStr.contains("pos")) {
							TaskRecord record = TaskOrmDao.queryByTaskId(
									taskId, 1);
							if (record != null) {
								record.setProcessedLength(endPos);
								record.setTotalLength(totalLen);
								TaskOrmDao.updateData(record);
							}
							if (listener != null && isUploaded) {

								listener.onNotifyProgress(endPos, totalLen);
							}
							// The index is incremented before the log message below, so that
							// message shows the next chunk's number.
							numberChunk++;
							tryTimes = 0;
							lastUpFilePos = endPos;
							// 上传成功后删除临时文件
							iGetFile.dealWithAfterUpLoad(f);
							Log.d(TAG, "第{" + String.valueOf(numberChunk)
									+ "}分块上传成功，并删除第{"
									+ String.valueOf(numberChunk) + "}分块的临时文件");
						} else {
							// Any other reply leaves lastUpFilePos unchanged, so the same byte
							// range is copied and sent again on the next pass.
							tryTimes++;

							// 上传失败后删除临时文件
							iGetFile.dealWithAfterUpLoad(f);
							Log.d(TAG, "第{" + String.valueOf(numberChunk)
									+ "}分块上传失败，尝试重新上传...同时删除第{"
									+ String.valueOf(numberChunk) + "}分块的临时文件");
						}
					}
				} else {
					tryTimes++;
				}
			} catch (JSONException e) {
				// A response that is not valid JSON is logged and counts as one retry of the same
				// chunk.
				Log.e(TAG, e.getMessage());
				exception = e;
				tryTimes++;
			}

		}
		// Reached when three tries failed on one chunk. If every byte was accepted without a
		// dentry_id reply, null is returned instead.
		if (tryTimes >= 3) {
			throw exception;
		}
		return null;
	}

	/**
	 * 发送请求
	 * 
	 * @param serviceName
	 * @param query
	 * @param chunkTime
	 *            当前重试次数
	 * @return
	 * @throws Exception
	 */
	private String doUpload(String serviceName, Map<String, Object> query,
			int chunkTime, UUID session) throws Exception {
		// Each call builds a fresh ClientResource with a 10 s connect timeout and a 60 s read
		// timeout.
		String urlStr = "${ContentBaseUrl}upload?serviceName=" + serviceName
				+ "&session=" + session;
		StringBuilder url = new StringBuilder();
		url.append(urlStr);
		ClientResource clientResource = new ClientResource(url.toString());
		clientResource.setConnectionTimeout(10000);
		clientResource.setReadTimeout(60000);
		if (query != null) {
			// File values become file fields and all others go through String.valueOf, so the
			// Integer scope is sent as text.
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				if (entry.getValue() instanceof File) {
					clientResource.addField(entry.getKey(),
							(File) entry.getValue());
				} else {
					clientResource.addField(entry.getKey(),
							String.valueOf(entry.getValue()));
				}
			}
		}
		String result = "";
		try {
			result = clientResource.post();
		} catch (ResourceException e) {
			Log.e(TAG, "upload, message=" + e.getMessage());
			try {
				LogUtil.sendErrorLog(clientResource.getURI(),
						String.valueOf(query), clientResource.getHeader(),
						null, chunkTime, "failure",
						Log.getStackTraceString(e), session);
			} catch (Exception e2) {
				// 错误日志发送失败时忽略
			}
			throw new Exception(e);
		}
		return result;
	}

	@Override
	public final Object onPreExecute() {
		// Does no preparation work and returns null.
		return null;
	}

	@Override
	public final Object onPostExecute(Object obj) {
		// Passes the processing result through unchanged.
		return obj;
	}
}
