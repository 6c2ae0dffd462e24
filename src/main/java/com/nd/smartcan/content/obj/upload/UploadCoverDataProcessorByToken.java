/*
 * Overwrites the content of an existing dentry with a local file. processData takes the dentry id
 * from the params or from remotePath, checks that the file may be uploaded, and takes its MD5. It
 * then writes a task record, which every later step finds again with queryByTaskId(taskId, 1). If
 * the service config turns on direct upload, an UPLOAD_DIRECT token and URL go to an S3 adapter,
 * which uses multipart from 1 MB up. Otherwise upload() sends 1 MB chunk copies one by one through
 * doUpload, with a new UPLOAD_NORMAL token for each try. Chunks the server already reports are
 * skipped, and the upload fails after three failed tries of one chunk.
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
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overwrites the content of an existing dentry (by its id) with a local file, authorised by tokens:
 * directly to the storage platform when the service says so, else in 1 MB chunks through the content
 * service.
 */
public class UploadCoverDataProcessorByToken implements IDataProcessor{

	private static final String TAG = UploadCoverDataProcessorByToken.class.getSimpleName();
	private static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");


	/**
	 * iGetFile makes and deletes the temporary chunk copies; keyGenerator builds the task id from
	 * the remote and local paths.
	 */
	private IGetFile iGetFile = new GetFileImpl();
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator(); //默认任务Key生产算法
	/**
	 * Copied into the tag of each task record this processor creates.
	 */
	private String tag;
	private IGetToken iGetToken;
	private INotify iNotify;

	/**
	 * 构造器
	 */
	public UploadCoverDataProcessorByToken(String tag, IGetToken iGetToken, INotify iNotify){
		this.tag  = tag;
		this.iGetToken = iGetToken;
		this.iNotify = iNotify;
	}


	/**
	 * No preparation is needed; processData does all the work.
	 */
	@Override
	public final Object onPreExecute() {
		return null;
	}


	@SuppressWarnings("unchecked")
	@Override
	public final Object processData(String remotePath, String localFilePath,
			IDataProcessListenerForAdapter adapterListener, Object optIn,
			Map<String, Object> param, Object assistObj) throws Exception {

		// Reads the params keys dentryId, scope and serviceName; a scope that is not an integer
		// string throws NumberFormatException here, before any record exists.
		String dentryId = null;
		int scope = 0;
		String serviceName = null;
		if(null != param){
			if(param.get("dentryId") !=null){
				dentryId = param.get("dentryId").toString();
			}
			if(param.get("scope") !=null){
				scope = Integer.parseInt(param.get("scope").toString());
			}
			if(param.get("serviceName") !=null){
				serviceName = param.get("serviceName").toString();
			}
		}
		// When dentryId is missing or empty, remotePath is taken as the dentry id itself, not as a
		// path.
		if(dentryId == null || dentryId.equals("")){
			dentryId = remotePath;
		}
		if(dentryId ==null || dentryId.equals("")){
			throw new Exception("dentryId must not be null");
		}
		File file =  new File(localFilePath);
		Log.d(TAG, "检查是否要上传文件" + localFilePath);
		// A refused file throws before the MD5 is taken and before any task record is written.
		boolean isShouldUpload = iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file);
		if(!isShouldUpload){
			throw new Exception("file is not allow to upload");
		}
		// 获取文件MD5
		String sign = Md5.getFileMD5(file);
		Log.d(TAG, "获取要上传的文件的MD5:" + sign);
		// 创建任务表记录
		String taskId = this.keyGenerator.generate(remotePath, localFilePath, false);
		// Starts with status 1 and zero lengths; upload() later sets status 2 on success, 5 on
		// pause and 6 on stop, and fills in the lengths after each chunk.
		TaskRecord newRecord = new TaskRecord();
		newRecord.setTaskId(taskId);//设置ID
		newRecord.setTaskType(1);//设置上传任务
		newRecord.setServiceName(serviceName);//设置任务的serviceName业务标识
		newRecord.setDentryId(dentryId);//设置任务的dentryId
		newRecord.setScope(scope);
		newRecord.setRemotePath(""); //设置任务的Dentry的路径
		newRecord.setLocalFilePath(localFilePath); //设置任务的本地文件路径
		newRecord.setLocalTmpFilePath(""); //设置任务的本地缓存文件路径
		newRecord.setSignType("md5");//设置本地文件唯一标识符类型
		newRecord.setSign(sign);//设置本地文件标识符
		newRecord.setTotalLength(0);//设置任务的总长度
		newRecord.setProcessedLength(0);//设置任务的处理长度
		newRecord.setThumbSize(0);//设置任务的缩略图大小
		newRecord.setTag(this.tag);
		newRecord.setStatus(1);//设置任务的状态
		newRecord.setAuthType(2);//设置认证方式
		newRecord.setErrorInfo("");//设置任务的错误消息
		newRecord.setLastModify(System.currentTimeMillis());//设置任务的最后操作时间
		// Written before any network call, so the pause, stop and progress updates below can find
		// the row.
		TaskOrmDao.createOrUpdate(newRecord);

		// 获取业务对应平台类型ossType.
		UploadRestDAO dao = new UploadRestDAO();
		// Direct upload is chosen only when strategies.direct.uploadDirect parses to 1; a null
		// config, no strategies or no "direct" key all lead to the chunked path.
		ServiceConfig serviceConfig = dao.getServiceConfig(serviceName);
		if (serviceConfig != null) {
			Map<String, Object> strategy = serviceConfig.getStrategies();
			if (strategy != null && strategy.containsKey("direct")) {
				Map<String, Object> directMap = (Map<String, Object>) strategy.get("direct");
				if (directMap != null && Integer.parseInt(directMap.get("uploadDirect").toString()) == 1) {
					// 走直传SDK的流程
					return uploadByPlatForm(file, serviceName, dentryId, adapterListener, taskId, sign, serviceConfig,
							param);
				}
			}
		}
		// 走原平台的上传流程
		return upload(file, serviceName, dentryId, adapterListener, taskId, sign,scope);
	}

	/**
	 * 使用直传平台SDK直传
	 * @param  adapterListener
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	private Object uploadByPlatForm(File file, String serviceName, String dentryId,
			 IDataProcessListenerForAdapter adapterListener, String taskId,
			String sign,ServiceConfig serviceConfig, Map<String, Object> param)throws Exception {
		// 获取token
		TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_DIRECT, null, dentryId, "serviceName=" + serviceName);
		// token, policy and dateTime must all be non-empty; expireAt is not checked.
		if (tokenInfo == null) {
			throw new Exception("tokenInfo must not be null");
		}
		if (tokenInfo.token == null || tokenInfo.token.equals("")) {
			throw new Exception("token must not be null");
		}
		if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
			throw new Exception("policy must not be null");
		}
		if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
			throw new Exception("date must not be null");
		}

		// Only the date is URL-encoded; token and policy are appended as they are.
		StringBuilder url = new StringBuilder();
		url.append("${ContentBaseUrl}").append("upload").append("/").append("actions").append("/").append("direct");
		url.append("?").append("serviceName").append("=").append(serviceName);
		url.append("&").append("token").append("=").append(tokenInfo.token);
		url.append("&").append("policy").append("=").append(tokenInfo.policy);
		url.append("&").append("date").append("=").append(Utils.urlEncode(tokenInfo.dateTime));
		String urlStr = url.toString();
		// The ${ContentBaseUrl} placeholder is replaced with the global ContentBaseUrl argument.
		if(urlStr.contains("${ContentBaseUrl}")){
			String baseUrl = GlobalHttpConfig.getArgument("ContentBaseUrl").toString();
			urlStr = urlStr.replace("${ContentBaseUrl}", baseUrl);
		}
		PlatformAdapterBuilder builder = new PlatformAdapterBuilder();
		// The cast means the builder must return an S3AdapterByToken for the TOKEN type, or a
		// ClassCastException is thrown.
		S3AdapterByToken adapter =(S3AdapterByToken) builder.builder(serviceConfig.getPlatform(),
				PlatformAdapterBuilder.Type.TOKEN);
		// 1048576 bytes is 1 MB: a file of exactly 1048576 bytes goes multipart, while one of
		// 1048575 bytes goes in a single upload.
		if (file.length() >= 1048576L) {
			return adapter.multipartUploadCoverById(serviceName, urlStr, iGetToken, iNotify,
					adapterListener, dentryId, param, file, sign, taskId);
		} else {
			return adapter.uploadCoverById(serviceName, urlStr, iGetToken, iNotify, dentryId,
					param, file, sign, taskId);

		}
	}

	/**
	 * 使用原有SDK上传
	 * @param  adapterListener
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	private Object upload(File file, String serviceName, String dentryId,
		IDataProcessListenerForAdapter adapterListener,
		String taskId, String sign, int scope)throws Exception {

		Dentry dentry = null;

		// Thrown at the end only if no later exception has replaced it.
		Exception uploadException = new Exception("尝试次数超过三次，返回失败");//尝试次数超过三次，返回失败
		long processedLength = 0;//开始位置，默认从0开始
		int tryTimes = 0;//尝试次数
		int chunkindex = 0;//分块索引
		long fileLength = file.length();//获取文件大小

		// 计算分块的数量
		float division = (fileLength * 1.0f) / 1048576f;
		int chunkSize = (int) Math.ceil(division);
		// 获取分块状态
		Log.d(TAG, "开始获取分块的状态");
		Map<String, Object> statusMap = new HashMap<String, Object>();
		// If the status request fails, it is only logged; statusMap stays empty and every chunk is
		// sent.
		try {
			UploadRestDAO mDao = new UploadRestDAO();
			Map<String, Object> chunkStatusMap = mDao.getUploadStatusById(
					serviceName, dentryId, chunkSize, iGetToken);
			if (chunkStatusMap != null && !chunkStatusMap.isEmpty()) {
				statusMap.putAll(chunkStatusMap);
			}
		} catch (Exception e) {
			Log.e(TAG, "获取分块的状态失败，异常信息：" + e.getMessage());
		}
		// 按分块大小循环上传
		while (processedLength < fileLength && tryTimes < 3) {
			// Each chunk runs from processedLength to at most 1 MB further, cut off at the file
			// length: for 2621440 bytes the last chunk is 2097152 to 2621440.
			long perProcessedLength = processedLength
					+ 1048576L;// 每个分块大小的最后的位置
			if (perProcessedLength > fileLength) {
				perProcessedLength = fileLength;
			}
			// 此时SDK开始分包上传
			RandomAccessFile mandomaccess = null;
			Log.d(TAG, "读取分块位置 lastUpFilePos=" + processedLength
					+ " endPos=" + perProcessedLength);
			try {
				mandomaccess = new RandomAccessFile(file.getAbsolutePath(), "r");
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
				uploadException = e;
			}
			// 拷贝文件
			File copyFile = iGetFile.getCopyFileWithName(
					AppContextUtils.getContext(), dentryId, mandomaccess,
					processedLength, perProcessedLength);
			try {
				mandomaccess.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				uploadException = e;
			}
			Log.d(TAG, "拷贝分块文件");
			if (copyFile == null) {
				throw new Exception("分包失败，本地存储空间不足");
			}
			// 停止上传
			if (adapterListener != null && adapterListener.isStop()) {
				Log.d(TAG, "停止上传,删除临时文件 ");
				TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if(updateRecord != null){
					updateRecord.setStatus(6);//设置任务的状态，换为停止上传任务
					TaskOrmDao.updateData(updateRecord);
				}
				iGetFile.dealWithAfterUpLoad(copyFile);
				throw new TaskStopException("upload task is stop");
			}
			// 暂停上传
			if (adapterListener != null && adapterListener.isPause()) {
				Log.d(TAG, "暂停上传");
				TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if(updateRecord != null){
					updateRecord.setStatus(5);//设置任务的状态，换为暂停上传任务
					TaskOrmDao.updateData(updateRecord);
				}
				throw new TaskPauseException("upload task is pause");
			}
			// 开始SDK内部上传
			final Map<String, Object> header = new HashMap<String, Object>();
			header.put("scope", scope);
			header.put("file", copyFile);// 分包上传
			header.put("dentryId", dentryId);// 覆盖的目录项
			header.put("chunks", String.valueOf(chunkSize));// 总块数
			header.put("chunk", String.valueOf(chunkindex));// 当前块数
			// 当前块大小
			header.put("chunkSize",
					String.valueOf(perProcessedLength - processedLength));
			header.put("size", String.valueOf(fileLength));// 文件总大小
			header.put("pos", String.valueOf(processedLength));// 当前块起始位置
			String obj = null;
			boolean isNeedNotify = true;// 判断是否需要刷新进度条， 断点续传，已经返回成功的分块不需要刷新
			try {
				// 判断接口中是否含有该分块的信息，true 已经上传成功，尝试下一块
				if (!statusMap.containsKey(String.valueOf(chunkindex))) {
					obj = doUpload(serviceName, header, tryTimes);// 执行上传流程
				} else {
					isNeedNotify = false;
					obj = statusMap.get(String.valueOf(chunkindex)).toString();
					Log.d(TAG, "第{" + String.valueOf(chunkindex)
							+ "}分块已经上传服务端，无需再次上传：" + obj);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				uploadException = e;
			}
			Log.d(TAG, "第{" + String.valueOf(chunkindex) + "}分块上传结果：" + obj);
			try {
				// 返回结果为空表示上传失败, 根据尝试一次上传一次策略。
				if (TextUtils.isEmpty(obj)) {
					tryTimes++;
					continue;
				}
				// A response with dentry_id means the whole file is in place. It is mapped to a
				// Dentry, the task gets status 2 with full lengths, the notifier is called, and
				// the Dentry is returned.
				JSONObject tempObj = new JSONObject(obj);
				if (tempObj.has("dentry_id")) {
					try {
						ObjectMapper mapper = new ObjectMapper();
						mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES); // 冗余字段处理
						dentry = mapper.readValue(obj.toString(), Dentry.class); // 结果映射为Dentry
						// 更新任务状态
						TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
						if(updateRecord != null){
							updateRecord.setStatus(2);
							updateRecord.setProcessedLength(perProcessedLength);//设置任务的最后处理长度
							updateRecord.setTotalLength(fileLength);
							updateRecord.setDentryId(dentry.getDentryId().toString());//设置Dentry的ID
							String dentryString = JsonUtils.obj2json(dentry);
							updateRecord.setDentryInfo(dentryString);
							TaskOrmDao.updateData(updateRecord);
						}
						// 未设置通知器时视为通知成功
						boolean isSuccess = iNotify != null ? iNotify.toNotify() : true;
						if (adapterListener != null) {
							adapterListener.onNotifyProgress(
									perProcessedLength, fileLength);
						}
						Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(chunkindex)
								+ "}分块的临时文件");
						// A refused notify throws after the record was already set to status 2;
						// the Throwable clause deletes the copy and throws the error again.
						if (!isSuccess) {
							throw new Exception("上传失败：通知业务服务器返回失败");
						}
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
						iGetFile.dealWithAfterUpLoad(copyFile);
						return null;
					} catch (Throwable e) {
						iGetFile.dealWithAfterUpLoad(copyFile);
						throw e;
					}
					iGetFile.dealWithAfterUpLoad(copyFile);
					return dentry;
				}
				// A response missing either "size" or "pos" counts as a failed chunk: the copy is
				// deleted and the chunk is tried again.
				if (!obj.contains("size") || !obj.contains("pos")) {
					// 需要重传，需要删除时间文件
					iGetFile.dealWithAfterUpLoad(copyFile);
					Log.d(TAG, "第{" + String.valueOf(chunkindex)
							+ "}分块上传失败，尝试重新上传..."
							+ "同时删除第{" + String.valueOf(chunkindex) + "}分块的临时文件");
					tryTimes++;
					continue;
				}
				// 单文件上传
				// 更新任务状态
				TaskRecord updateRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if(updateRecord != null){
					updateRecord.setProcessedLength(perProcessedLength);//设置任务的最后处理长度
					updateRecord.setTotalLength(fileLength);
					TaskOrmDao.updateData(updateRecord);
				}
				// 通知进度
				if (adapterListener != null && isNeedNotify) {
					adapterListener.onNotifyProgress(perProcessedLength,
							fileLength);
				}
				chunkindex = chunkindex + 1;
				processedLength = perProcessedLength;// 设置起始位置
				tryTimes = 0;// 重置尝试上传次数到0
				// 删除本地缓存文件
				iGetFile.dealWithAfterUpLoad(copyFile);
				Log.d(TAG, "第{" + String.valueOf(chunkindex)
						+ "}分块上传成功，并删除第{" + String.valueOf(chunkindex)
						+ "}分块的临时文件");
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				uploadException = e;
				tryTimes++;
			}
		}
		// 返回结果
		if (tryTimes >= 3) {
			throw uploadException;
		} else {
			return dentry;
		}
	}

/**
	 * 调用SDK执行文件上传
	 * 
	 * @param serviceName
	 *            业务标识
	 * @param header
	 *            上传字段
	 * @param tryTimes
	 *            当前尝试次数
	 * @return 上传结果
	 */
	private String doUpload(String serviceName,Map<String, Object> header, int tryTimes)
			throws Exception {
		// 获取token
		TokenInfo tokenInfo = iGetToken.getToken(
				IGetToken.TokenType.UPLOAD_NORMAL,
				null, header.get("dentryId").toString(), "serviceName="
						+ serviceName);
		// A new token is fetched on every call, so each retry is signed again.
		if (tokenInfo == null) {
			throw new Exception("tokenInfo must not be null");
		}
		if (tokenInfo.token == null || tokenInfo.token.equals("")) {
			throw new Exception("token must not be null");
		}
		if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
			throw new Exception("policy must not be null");
		}
		if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
			throw new Exception("date must not be null");
		}
		StringBuilder url = new StringBuilder();
		url.append("${ContentBaseUrl}").append("upload");
		url.append("?").append("serviceName").append("=").append(serviceName);
		url.append("&").append("token").append("=").append(tokenInfo.token);
		url.append("&").append("policy").append("=").append(tokenInfo.policy);
		url.append("&").append("date").append("=").append(Utils.urlEncode(tokenInfo.dateTime));
		ClientResource mClientResource = new ClientResource(url.toString());
		// Waits up to 10 s to connect and 60 s to read each chunk response.
		mClientResource.setConnectionTimeout(10 * 1000);
		mClientResource.setReadTimeout(60 * 1000);

		// File values are added as file fields; all other values are sent as String.valueOf text.
		if (header != null) {
			Iterator<?> iter = header.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
				if (entry.getValue() instanceof File) {
					mClientResource.addField(entry.getKey().toString(),
							(File) entry.getValue());
				} else {
					mClientResource.addField(entry.getKey().toString(),
							String.valueOf(entry.getValue()));
				}
			}
		}
		// A ResourceException is logged and reported through LogUtil with the try count and token
		// data, and any error in that reporting is ignored. It is then thrown wrapped, so upload()
		// counts it as a failed try.
		try {
			return mClientResource.post();
		} catch (ResourceException e) {
			Log.e(TAG, "upload, message=" + e.getMessage());
			try {
				LogUtil.sendErrorLog(mClientResource.getURI(), String.valueOf(header),
						mClientResource.getHeader(), null, tryTimes, "failure",
						Log.getStackTraceString(e), tokenInfo.token, tokenInfo.policy,
						Utils.urlEncode(tokenInfo.dateTime));
			} catch (Exception e1) {
				//Do Nothing.
			}
			throw new Exception(e);
		}
	}

	/**
	 * The upload result is passed on unchanged.
	 */
	@Override
	public final Object onPostExecute(Object result) {
		return result;
	}
}
