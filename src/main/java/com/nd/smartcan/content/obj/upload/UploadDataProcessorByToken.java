/*
 * Uploads a local file to a content service and records its progress so that an interrupted upload
 * can resume. processData checks the parameters and whether the file may be uploaded, then hashes
 * it and resets that file's task record in TaskOrmDao. Next, the service config picks the route. A
 * platform adapter handles direct upload; otherwise an MD5-based quick upload is tried, then a 1
 * MiB chunked upload. The chunked path skips blocks the server already reports and updates the
 * shared task record (type 1) as blocks finish, stop or pause. Each request fetches its own token
 * from iGetToken, and iNotify is called after a successful upload.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.base.utils.IGetFile;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapterBuilder;
import com.nd.smartcan.content.obj.upload.adapter.S3AdapterByToken;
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
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传逻辑(PS:此上传支持断点续传)
 */
public class UploadDataProcessorByToken implements IDataProcessor {

	/**
	 * Decides whether a file may be uploaded, and copies byte ranges of the file into temporary
	 * chunk files that are disposed of after use.
	 */
	private IGetFile iGetFile = new GetFileImpl();
	private String tag;
	/**
	 * Derives the task id from the remote url and local path; that id keys the task record in
	 * TaskOrmDao.
	 */
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	/**
	 * Supplies the token, policy and date needed by every direct-upload, quick-upload, status and
	 * chunk request.
	 */
	private IGetToken iGetToken;
	/**
	 * Called once a complete upload succeeds; when null, the notification is treated as
	 * successful.
	 */
	private INotify iNotify;

	private static final String TAG = UploadDataProcessorByToken.class.getSimpleName();

	/**
	 * The tag is copied onto every task record this processor writes.
	 */
	public UploadDataProcessorByToken(String tag, IGetToken iGetToken, INotify notify) {
		this.tag = tag;
		this.iGetToken = iGetToken;
		this.iNotify = notify;
	}


	@Override
	public final Object onPreExecute() {
		// No preparation is needed before processing, so nothing is returned.
		return null;
	}

	@Override
	public final Object processData(final String originUrl, final String data, final IDataProcessListenerForAdapter listener, final Object baseData,
	                                final Map<String, Object> extraParams, final Object adapter) throws Exception {

		String serviceName = null;
		String name = null;
		String path = null;
		int scope = 0;
		// When extraParams is null, nothing is validated: serviceName, name and path stay null and
		// scope stays 0.
		if (extraParams != null) {
			serviceName = extraParams.get("serviceName").toString();
			if (serviceName == null || serviceName.equals("")) {
				throw new Exception("serviceName must not be null");
			}
			name = extraParams.get("name").toString();
			if (name == null || name.equals("")) {
				throw new Exception("name must not be null");
			}
			path = extraParams.get("path").toString();
			if (path == null || path.equals("")) {
				throw new Exception("path must not be null");
			}
			// A missing scope defaults to 0; a non-numeric scope makes parseInt throw
			// NumberFormatException out of processData.
			if (extraParams.get("scope") != null) {
				// scope为空时不抛异常，默认为0
				scope = Integer.parseInt(extraParams.get("scope").toString());
			}
		}

		final File file = new File(data);
		Log.d(TAG, "检查是否要上传文件" + data);
		// The file is rejected before it is hashed or any task record is written.
		if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)) {
			throw new Exception("file is not allow to upload");
		}
		// The MD5 is used twice: as the sign stored in the task record and as the key for the
		// quick upload.
		final String md5 = Md5.getFileMD5(file);
		Log.d(TAG, "获取要上传的文件的MD5:" + md5);

		// The same remote url and local path yield the key used to find an earlier record for this
		// upload.
		final String taskId = keyGenerator.generate(originUrl, data, false);

		// 当本地存在文件MD5值且文件MD5值与传入的MD5值不相等或者文件的scope与远程scope不一致时
		TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
		// A record whose stored MD5 differs from the file's current one, or whose scope differs,
		// is deleted so progress from another file version is not reused.
		if (taskRecord != null) {
			if (!taskRecord.getSign().equals(md5) || taskRecord.getScope() != scope) {
				TaskOrmDao.delete(taskId);
			}
		}
		//文件上传初始化任务
		TaskRecord task = new TaskRecord();
		// The record is rewritten with status 1, auth type 2 and zero lengths. Chunk resume
		// therefore relies on the server's block status rather than on the lengths stored here.
		task.setTaskId(taskId);
		task.setTaskType(1);
		task.setServiceName(serviceName);
		task.setDentryId("");
		task.setScope(scope);
		task.setRemotePath(originUrl);
		task.setLocalFilePath(data);
		task.setLocalTmpFilePath("");
		task.setSignType("md5");
		task.setSign(md5);
		task.setTotalLength(0L);
		task.setProcessedLength(0L);
		task.setThumbSize(0L);
		task.setTag(tag);
		task.setStatus(1);
		task.setAuthType(2);
		task.setErrorInfo("");
		task.setLastModify(System.currentTimeMillis());
		TaskOrmDao.createOrUpdate(task);

		// 获取文件服务配置
		ServiceConfig serviceConfig = new UploadRestDAO().getServiceConfig(serviceName);
		// Only a "direct" strategy whose uploadDirect is 1 switches to the platform adapter; any
		// other value, or a missing config, falls through to quick or chunked upload.
		if (serviceConfig != null) {
			Map<String, Object> strategys = serviceConfig.getStrategies();
			if (strategys != null && strategys.containsKey("direct")) {
				Map<String, Object> directMap = (Map<String, Object>) strategys.get("direct");
				if (directMap != null
						&& Integer.parseInt(directMap.get("uploadDirect").toString()) == 1) {
					// 按照platform直传
					return uploadByPlatForm(file, serviceName, name, path, listener, taskId, md5, serviceConfig ,extraParams);
				}
			}
		}

		// 判断本地是否有md5值
		if (!TextUtils.isEmpty(md5)) {
			// 如果有，则尝试秒传
			Object quickUploadResult = null;
			// A failed quick-upload call is only logged, so the code falls through to the chunked
			// upload.
			try {
				Log.d(TAG, "开始秒传尝试");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("path", path);
				params.put("name", name);
				params.put("md5", md5);
				params.put("scope", scope);
				quickUploadResult = new UploadRestDAO().tryQuickUpload(serviceName, params, iGetToken);
			} catch (Exception e) {
				Log.e(TAG, "秒传失败，异常信息：" + e.getMessage());
			}
			// 判断秒传返回值
			if (quickUploadResult != null && quickUploadResult instanceof Dentry) {
				// A Dentry result means the server already holds identical content: the record is
				// marked status 2, both lengths are set to the file size, and the dentry id and
				// JSON are stored.
				TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if (updateRecord != null) {
					updateRecord.setStatus(2);
					updateRecord.setTotalLength(file.length());
					updateRecord.setProcessedLength(file.length());
					updateRecord.setDentryId(((Dentry) quickUploadResult).getDentryId().toString());
					updateRecord.setDentryInfo(JsonUtils.obj2json(quickUploadResult));
					TaskOrmDao.updateData(updateRecord);
				}
				// 通知业务服务器
				boolean isnotify = iNotify != null ? iNotify.toNotify() : true;
				// A notify that returns false makes the call fail, even though the record is
				// already marked status 2.
				if (!isnotify) {
					throw new Exception("上传失败：通知业务服务器返回失败");
				}
				return quickUploadResult;
			}
		}

		// Reached when quick upload was skipped because the MD5 is empty, failed, or returned
		// something other than a Dentry.
		return upload(serviceName, file, name, path, listener, taskId, md5, scope);
	}

	/**
	 * 按照platform直接上传到文件服务器
	 */
	private Object uploadByPlatForm(final File file, final String serviceName, final String name, final String path,
	                                final IDataProcessListenerForAdapter listener, final String taskId, final String md5, final ServiceConfig serviceConfig, Map<String, Object> extraParams)
			throws Exception {
		TokenInfo tokenInfo;
		// The token is scoped to the target "path/name" and the service. Token, policy and date
		// must all be non-empty, or the upload stops before any bytes are sent.
		tokenInfo = this.iGetToken.getToken(IGetToken.TokenType.UPLOAD_DIRECT, path + '/' + name, null, "serviceName=" + serviceName);

		if (tokenInfo == null) {
			throw new Exception("tokenInfo must not be null");
		}
		if (tokenInfo.token == null || "".equals(tokenInfo.token)) {
			throw new Exception("token must not be null");
		}
		if (tokenInfo.policy == null || "".equals(tokenInfo.policy)) {
			throw new Exception("policy must not be null");
		}
		if (tokenInfo.dateTime == null || "".equals(tokenInfo.dateTime)) {
			throw new Exception("date must not be null");

		}

		// compose url
		StringBuilder urlURU = new StringBuilder();
		// Token and policy are appended as they are; only the date is URL-encoded. The
		// ${ContentBaseUrl} placeholder is then replaced with the global ContentBaseUrl argument.
		urlURU.append("${ContentBaseUrl}upload/actions/direct?");
		urlURU.append("serviceName=" + serviceName);
		urlURU.append("&token=" + tokenInfo.token);
		urlURU.append("&policy=" + tokenInfo.policy);
		urlURU.append("&date=" + Utils.urlEncode(tokenInfo.dateTime));

		// retrieve the path from URU for POST
		String url = urlURU.toString();

		if (url.contains("${ContentBaseUrl}")) {
			Object contentBaseUrl = GlobalHttpConfig.getArgument("ContentBaseUrl");
			url = url.replace("${ContentBaseUrl}", contentBaseUrl.toString());
		}

		// 判断platform类型，决定适配器
		String platform = serviceConfig.getPlatform();
		Object _result=null;
		PlatformAdapterBuilder adapterBuilder = new PlatformAdapterBuilder();
		// The adapter is chosen by the config's platform and must be an S3AdapterByToken, or the
		// cast throws ClassCastException.
		S3AdapterByToken adapter = (S3AdapterByToken) PlatformAdapterBuilder.builder(platform, PlatformAdapterBuilder.Type.TOKEN);
		// 大于等于1M分块上传，小于1M则直接上传
		if (file.length() >= 1048576L) {
			// Files of 1048576 bytes (1 MiB) or more go through multipart upload, which gets the
			// progress listener; smaller files use a single upload that receives no listener.
			_result = adapter.multipartUpload(serviceName, url, iGetToken, iNotify, listener, name, path, extraParams, file, md5, taskId);
		} else {
			_result = adapter.upload(serviceName, url, iGetToken, iNotify, name, path,extraParams,file, md5, taskId);
		}
		return _result;
	}

	/**
	 * 直接上传到应用文件服务中心
	 */
	private Object upload(final String serviceName, final File file, final String name, final String path,
	                      final IDataProcessListenerForAdapter listener, final String taskId, final String md5, final int scope)
			throws Exception {

		// retryCount counts consecutive failures of the current block and resets whenever a block
		// is accepted. Three failures in a row end the loop and throw the last recorded error.
		int retry = 3; // 尝试次数
		Object content = null; // 上传成功后获取的结果
		// Thrown as-is when retries run out without any exception being recorded, for example when
		// results lack the expected keys.
		Exception error = new Exception("尝试次数超过三次，返回失败");

		// 计算分块数
		long longSize = file.length();
		// Blocks are 1 MiB. For example, 2621440 bytes gives 2.5, which rounds up to 3 blocks. An
		// empty file gives 0 blocks; the loop then never runs and null is returned.
		int blockTotal = (int) Math.ceil(Float.valueOf(longSize) * 1.0f / 1048576f);

		// 首先获取分块的状态
		Log.d(TAG, "开始获取分块的状态");
		// 根据服务器返回值判断断点续传的状态（是否成功）
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// The server's map is keyed by block index as a string, and its values are that
			// block's earlier results. If the query fails, every block is treated as not yet
			// uploaded.
			Map<String, Object> statusMap = new UploadRestDAO().getUploadStatus(serviceName, name, path, blockTotal, iGetToken);
			if (statusMap != null && !statusMap.isEmpty()) {
				resultMap.putAll(statusMap);
			}
		} catch (Exception e) {
			Log.e(TAG, "获取分块的状态失败，异常信息：" + e.getMessage());
		}

		long lastUpFilePos = 0L;
		// 开始读中间部分文件，直到文件末尾
		int retryCount = 0;
		int blockIndex = 0; // 当前第几个分块
		// A successful final block returns from inside the loop, so leaving the loop normally
		// means either every byte was accepted without a dentry_id or retries ran out.
		while (lastUpFilePos < longSize && retryCount < retry) {
			// For example, with 2621440 bytes the ranges are 0–1048576, 1048576–2097152 and
			// 2097152–2621440; the last chunkSize is 524288.
			long endPos = lastUpFilePos + 1048576L;
			if (endPos > longSize) {
				endPos = longSize;
			}
			Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file.getAbsolutePath(), "r");
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
				error = e;
			}

			// 拷贝分块文件到临时文件夹
			File newFile = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), name, raf, lastUpFilePos, endPos);

			// The file is reopened and closed for each block, and only the copied temporary file
			// is sent.
			try {
				raf.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				error = e;
			}
			Log.d(TAG, "拷贝分块文件");
			// A failed copy is treated as lack of storage and throws at once, without retrying.
			if (newFile == null) {
				throw new Exception("分包失败，本地存储空间不足");
			} else if (listener != null && listener.isStop()) {
				// Stop is checked before each block is sent: the record gets status 6, the
				// temporary copy is deleted, and TaskStopException ends the upload.
				Log.d(TAG, "停止上传,删除临时文件 ");
				TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if (updateRecord != null) {
					updateRecord.setStatus(6);
					TaskOrmDao.updateData(updateRecord);
				}
				iGetFile.dealWithAfterUpLoad(newFile);
				throw new TaskStopException("upload task is stop");

			} else if (listener != null && listener.isPause()) {
				// Pause is checked before each block: the record gets status 5 and
				// TaskPauseException ends this run, leaving the server-side blocks for the next
				// resume.
				Log.d(TAG, "暂停上传");
				TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if (updateRecord != null) {
					updateRecord.setStatus(5);
					TaskOrmDao.updateData(updateRecord);
				}
				throw new TaskPauseException("upload task is pause");

			} else {
				String result = null;
				// 存在resultMap说明非第一次续传，需要先判断此块是否已经存在URI
				boolean haveDetryId = true;
				// Sent as multipart fields. chunk is the 0-based block index, pos is the block's
				// start offset and chunkSize is endPos minus pos.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("scope", scope);
				params.put("file", newFile);
				params.put("md5", md5);
				params.put("name", name);
				params.put("path", path);

				params.put("chunks", String.valueOf(blockTotal));// 总共多少块
				params.put("chunk", String.valueOf(blockIndex));// 当前第几块
				params.put("chunkSize", String.valueOf(endPos - lastUpFilePos)); // 当前块大小
				params.put("size", String.valueOf(longSize));// 总共有多大
				params.put("pos", String.valueOf(lastUpFilePos)); // 数据开始解析的位置

				try {
					// Blocks the server already holds are not sent again. Their stored result is
					// reused, and haveDetryId becomes false so that no progress is reported for
					// them.
					if (!resultMap.containsKey(String.valueOf(blockIndex))) {
						// 上传
						result = doUpload(serviceName, params, retryCount);
					} else {
						// 不需要上传
						result = resultMap.get(String.valueOf(blockIndex)).toString();
						haveDetryId = false;
						Log.d(TAG, "第{" + String.valueOf(blockIndex) + "}分块已经上传服务端，无需再次上传：" + result);
					}
				} catch (Exception e) {
					// The exception is kept as the error to throw later; result stays null, so the
					// empty-result branch counts the attempt as a failure.
					Log.e(TAG, e.getMessage());
					error = e;
				}

				Log.d(TAG, "第{" + String.valueOf(blockIndex) + "}分块上传结果：" + result);
				try {
					// The result is classified in this order: a dentry_id means the whole file is
					// stored; otherwise, text containing both "size" and "pos" means the block was
					// accepted; anything else is a failed attempt.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("dentry_id")) {
							// 上传成功后处理
							Dentry dentry = null;
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								// Unknown JSON properties are ignored so that extra server fields
								// do not break parsing into Dentry.
								objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
								dentry = objectMapper.readValue(result.toString(), Dentry.class);
							} catch (IOException e) {
								Log.e(TAG, e.getMessage());
								// A parse failure returns null without updating the record; in
								// both cases, finally deletes the temporary chunk.
								return null;
							} finally {
								iGetFile.dealWithAfterUpLoad(newFile);
							}
							if (dentry != null) {
								TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
								if (updateRecord != null) {
									updateRecord.setStatus(2);
									updateRecord.setProcessedLength(endPos);
									updateRecord.setTotalLength(longSize);
									updateRecord.setDentryId(dentry.getDentryId().toString());
									updateRecord.setDentryInfo(JsonUtils.obj2json(dentry));
									TaskOrmDao.updateData(updateRecord);
								}
								// 通知业务服务器
								boolean isnotify = iNotify != null ? iNotify.toNotify() : true;
								// Progress is pushed as complete before the notify result is acted
								// on, so the listener sees the full size even when the upload then
								// fails.
								if (listener != null) { // 需要先更新进度
									listener.onNotifyProgress(endPos, longSize);
								}
								Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(blockIndex) + "}分块的临时文件");
								if (isnotify) {
									return dentry;
								} else {
									throw new Exception("上传失败：通知业务服务器返回失败");
								}
							}
						}
						// These are substring checks on the raw response text, not on JSON keys.
						if (result.contains("size") && result.contains("pos")) {
							TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
							if (updateRecord != null) {
								updateRecord.setProcessedLength(endPos);
								updateRecord.setTotalLength(longSize);
								TaskOrmDao.updateData(updateRecord);
							}
							if (listener != null && haveDetryId) {
								listener.onNotifyProgress(endPos, longSize);
							}
							// Moving to the next block resets the consecutive-failure count and
							// deletes the accepted block's temporary copy.
							blockIndex++;
							// 每次尝试为连续失败次数
							retryCount = 0;
							// 删除每一块的临时文件
							iGetFile.dealWithAfterUpLoad(newFile);
							Log.d(TAG, "第{" + String.valueOf(blockIndex) + "}分块上传成功，" + "并删除第{"
									+ String.valueOf(blockIndex) + "}分块的临时文件");
							// The next block begins where this one ended.
							lastUpFilePos = endPos;
							continue;
						} else {
							iGetFile.dealWithAfterUpLoad(newFile);
							Log.d(TAG, "第{" + String.valueOf(blockIndex) + "}分块上传失败，尝试重新上传..." + "同时删除第{"
									+ String.valueOf(blockIndex) + "}分块的临时文件");
							// lastUpFilePos is left unchanged, so the next pass copies and sends
							// the same range again.
							retryCount++;
							continue;
						}
					} else {
						// result为空，当成上传失败
						// 统计失败次数
						retryCount++;
						// An empty result also leaves the position unchanged, so the same block is
						// retried.
						continue;
					}
				} catch (JSONException e) {
					// An unparsable response counts as a failure, and the exception becomes the
					// error thrown if retries run out.
					Log.e(TAG, e.getMessage());
					error = e;
					// 返回结果无法解析，同样计为失败
					retryCount++;
				}
			}
		}

		// content is never assigned, so finishing without exhausted retries returns null.
		if (retryCount >= retry) {
			throw error;
		}
		return content;
	}

	/**
	 * 上传一个分块
	 *
	 * @param serviceName 服务名
	 * @param params      上传的所需的额外参数
	 * @param retryCount  当前分块的连续失败次数，用于错误日志
	 * @return 服务端返回的结果
	 * @throws Exception
	 */
	private String doUpload(final String serviceName, final Map<String, Object> params, final int retryCount) throws Exception {
		// A fresh UPLOAD_NORMAL token is requested for every chunk, so every block and every retry
		// makes its own token call.
		TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_NORMAL, params.get("path").toString() + '/' + params.get("name").toString(), null, "serviceName=" + serviceName);

		if (tokenInfo == null) {
			throw new Exception("tokenInfo must not be null");
		}
		if (tokenInfo.token == null || "".equals(tokenInfo.token)) {
			throw new Exception("token must not be null");
		}
		if (tokenInfo.policy == null || "".equals(tokenInfo.policy)) {
			throw new Exception("policy must not be null");
		}
		if (tokenInfo.dateTime == null || "".equals(tokenInfo.dateTime)) {
			throw new Exception("date must not be null");

		}

		// compose url
		StringBuilder urlURU = new StringBuilder();
		urlURU.append("${ContentBaseUrl}upload?");
		urlURU.append("serviceName=" + serviceName);
		urlURU.append("&token=" + tokenInfo.token);
		urlURU.append("&policy=" + tokenInfo.policy);
		urlURU.append("&date=" + Utils.urlEncode(tokenInfo.dateTime));

		ClientResource clientResource = new ClientResource(urlURU.toString());
		// The connection timeout is 10 s and the read timeout 60 s per chunk request.
		clientResource.setConnectionTimeout(10 * 1000);
		clientResource.setReadTimeout(60 * 1000);

		if (params != null) {
			Set<Entry<String, Object>> entryset = params.entrySet();
			for (Entry<String, Object> entry : entryset) {
				// File values become file parts; every other value is sent through String.valueOf,
				// so a scope of 0 is sent as "0".
				if (entry.getValue() instanceof File) {
					clientResource.addField(entry.getKey(), (File) entry.getValue());
				} else {
					clientResource.addField(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}

		String result = "";
		try {
			result = clientResource.post();
		} catch (ResourceException e) {
			Log.e(TAG, "upload, message=" + e.getMessage());
			try {
				// Any failure while sending the error log is swallowed, so the caller sees the
				// original ResourceException wrapped in an Exception.
				LogUtil.sendErrorLog(clientResource.getURI(), String.valueOf(params),
						clientResource.getHeader(), null, retryCount, "failure", Log.getStackTraceString(e),
						tokenInfo.token, tokenInfo.policy, Utils.urlEncode(tokenInfo.dateTime));
			} catch (Exception e1) {
			}
			throw new Exception(e);
		}

		return result;
	}



	@Override
	public final Object onPostExecute(Object result) {
		// The result is passed through unchanged.
		return result;
	}

}
