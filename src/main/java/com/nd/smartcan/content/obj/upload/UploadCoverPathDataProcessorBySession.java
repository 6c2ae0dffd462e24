/*
 * Uploads one local file to a content service under a given cloud name and path, authenticating
 * each request with a session UUID. processData validates the params, checks that the file may be
 * uploaded, hashes it with MD5, derives a task id and saves a TaskRecord with status 1. It then
 * reads the service configuration: if its direct strategy has uploadDirect set to 1, the file goes
 * through an S3 session adapter; otherwise upload sends it in 1 MiB chunks, each posted by
 * doUpload. The TaskRecord, looked up by task id with type 1, is the shared state: chunk loops
 * update its lengths and set status 5 on pause, 6 on stop and 2 on completion.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件覆盖，指定上传文件路径
 */
public class UploadCoverPathDataProcessorBySession implements IDataProcessor {

    private static final String TAG = UploadCoverPathDataProcessorBySession.class.getSimpleName();
    private final static SimpleDateFormat LOG_SDF = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss,SSS");
    /**
     * Called once after the final chunk is accepted; when null, upload treats the notification as
     * successful.
     */
    private INotify iNotify;
    /**
     * Asked for a fresh session UUID on every processData call; the UUID is sent as the session
     * query parameter on all requests.
     */
    private IGetSession iGetSession;

    /**
     * Copied into each saved TaskRecord so records can be grouped by caller.
     */
    private String tag;
    /**
     * Decides whether a file may be uploaded, copies a byte range into a temporary chunk file and
     * disposes of that file after each attempt.
     */
    private IGetFile iGetFile = new GetFileImpl();
    /**
     * Derives the task id from the remote and local paths, so the same pair maps to the same
     * record and createOrUpdate replaces it on a rerun.
     */
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();

    public UploadCoverPathDataProcessorBySession(String tag, IGetSession iGetSession, INotify iNotify) {
        this.tag = tag;
        this.iGetSession = iGetSession;
        this.iNotify = iNotify;
    }

    @Override
    public final Object onPreExecute() {
        return null;
    }

    @Override
    public final Object processData(final String remotePath,
                                    final String srcFilePath, IDataProcessListenerForAdapter iDataProcessListenerForAdapter,
                                    Object attach, Map<String, Object> params, Object attachWithResult) throws Exception {

        String serviceName = null;
        String name = null;
        String path = null;
        int scope = 0;

        if (params != null) {
            // serviceName, name and path are each read through toString, and an empty string is
            // rejected; when params is null all three stay null and are passed on as such.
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
            // scope is optional and defaults to 0; a value that is not an integer makes parseInt
            // throw NumberFormatException.
            if (params.get("scope") != null) {
                scope = Integer.parseInt(params.get("scope").toString());
            }
        }
        // get file to upload
        File file = new File(srcFilePath);
        Log.d(TAG, "检查是否要上传文件" + srcFilePath);
        // The eligibility check runs before hashing, so a refused file is never read for its MD5.
        if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)) {
            throw new Exception("file is not allow to upload");
        }
        String sign = Md5.getFileMD5(file);
        Log.d(TAG, "获取要上传的文件的MD5:" + sign);
        // The false flag is passed unchanged to the key generator; the resulting id is the key for
        // every later record lookup.
        String dcsTaskId = keyGenerator.generate(remotePath, srcFilePath, false);

        // session must not be null
        UUID session = iGetSession.getSession();
        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }
        // 保存上传任务信息
        TaskRecord taskRecord = new TaskRecord();
        // Task type 1 is the value every later queryByTaskId call in this class passes. Lengths
        // start at zero until the first chunk is confirmed.
        taskRecord.setTaskId(dcsTaskId);
        taskRecord.setTaskType(1);
        taskRecord.setServiceName(serviceName);
        taskRecord.setDentryId("");
        taskRecord.setScope(scope);
        taskRecord.setRemotePath(remotePath);
        taskRecord.setLocalFilePath(srcFilePath);
        taskRecord.setLocalTmpFilePath("");
        taskRecord.setSignType("md5");
        taskRecord.setSign(sign);
        taskRecord.setTotalLength(0L);
        taskRecord.setProcessedLength(0L);
        taskRecord.setThumbSize(0L);
        taskRecord.setTag(tag);
        taskRecord.setStatus(1);
        taskRecord.setAuthType(1);
        taskRecord.setErrorInfo("");
        taskRecord.setLastModify(System.currentTimeMillis());
        TaskOrmDao.createOrUpdate(taskRecord);

        /** 走平台S3直传：如果配置文件中开关打开，走平台，如果没打开，走原有流程 */
        ServiceConfig serviceConfig = new UploadRestDAO().getServiceConfig(serviceName);
        if (null != serviceConfig) {
            Map<String, Object> strategies = serviceConfig.getStrategies();
            if (null != strategies && strategies.containsKey("direct")) {
                Map<String, Object> directStrategies = (Map<String, Object>) strategies.get("direct");
                if (null != directStrategies && Integer.parseInt(directStrategies.get("uploadDirect").toString()) == 1) {
                    return uploadByPlatForm(session, file, serviceName, name, path, iDataProcessListenerForAdapter, dcsTaskId, sign, serviceConfig, params);
                }
            }
        }
        /** 走内容服务分块上传的流程  */
        return upload(session, file, serviceName, name, path, iDataProcessListenerForAdapter, dcsTaskId, sign, scope);
    }

    @Override
    public final Object onPostExecute(Object attach) {
        return attach;
    }

    /**
     * 走平台S3上传
     *
     * @return
     */
    private Object uploadByPlatForm(UUID session, File file, String serviceName, String cloudName, String cloudPath, IDataProcessListenerForAdapter progressListener, String dcsTaskId, String sign, ServiceConfig serviceConfig, Map<String, Object> params) throws Exception {

        StringBuilder url = new StringBuilder();
        // The placeholder is swapped for the ContentBaseUrl argument, so serviceName "svc" yields
        // "<base>upload/actions/direct?serviceName=svc&session=<uuid>".
        url.append("${ContentBaseUrl}").append("upload/actions/direct?serviceName=").append(serviceName)
                .append("&session=").append(session);
        String uri = url.toString();
        if (uri.contains("${ContentBaseUrl}")) {
            String dcsBaseUrl = GlobalHttpConfig.getArgument("ContentBaseUrl").toString();
            uri = uri.replace("${ContentBaseUrl}", dcsBaseUrl);
        }
        PlatformAdapterBuilder adapterBuilder = new PlatformAdapterBuilder();
        // The adapter is picked from the platform named in the service config, and the result is
        // cast to the session-based S3 adapter.
        S3AdapterBySession s3Adapter = (S3AdapterBySession) adapterBuilder.builder(serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.SESSION);

        // 1048576 bytes is 1 MiB: a file of exactly 1048576 bytes uses the multipart call, while
        // one of 1048575 bytes uses the single upload.
        if (file.length() >= 1048576L) {
            /** 大文件使用multi去上传 */
            return s3Adapter.multipartUploadCoverByPath(serviceName, uri.toString(), session, iNotify, progressListener, cloudName, cloudPath, params, file, sign, dcsTaskId);
        }
        return s3Adapter.uploadCoverByPath(serviceName, uri.toString(), session, iNotify, cloudName, cloudPath, params, file, sign, dcsTaskId);
    }

    private Object upload(UUID session, File file, String serviceName, String cloudName, String cloudPath, IDataProcessListenerForAdapter progressListener, String dcsTaskId, String sign, int scope) throws Exception {
        String result = null;
        // Thrown after three failed attempts unless a more specific exception was captured along
        // the way.
        Exception exception = new Exception("尝试次数超过三次，返回失败");
        long size = file.length();
        // Chunk count is the size in MiB rounded up: 2621440 bytes is 2.5 MiB, giving 3 chunks. An
        // empty file gives 0, the loop never runs and null is returned.
        int count = (int) Math.ceil(size * 1.0f / 1048576f);
        int tryCount = 0;
        int chunkIndex = 0;
        long lastUpFilePos = 0; // 记录当前上传到文件的那个位置
        // 开始发送请求首先获取分块情况
        Log.d(TAG, "开始获取分块的状态");
        Map<String, Object> doneStatusMap = new HashMap<String, Object>();
        try {
            // The server reports which chunks it already holds, keyed by chunk index as a string.
            // If this call fails, the map stays empty and every chunk is sent.
            doneStatusMap = new UploadRestDAO().getUploadStatus(serviceName, cloudName, cloudPath, count, session);
            if (doneStatusMap == null || doneStatusMap.isEmpty()) {
                doneStatusMap = new HashMap<String, Object>();
            }
        } catch (Exception e) {
            // do nothing
            Log.e(TAG, "获取分块的状态失败，异常信息：" + e.getMessage());
        }

        // The loop ends when the whole file is consumed or when three attempts on the current
        // chunk fail; a successful chunk resets tryCount, so the limit counts consecutive failures
        // only.
        while (lastUpFilePos < size && tryCount < 3) {
            long pos = lastUpFilePos;
            // Chunk bounds are clamped to the file size: with 2621440 bytes, the third chunk runs
            // from 2097152 to 2621440, which is 524288 bytes.
            long end = pos + 1048576L;
            if (end > size) {
                end = size;
            }
            Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + end);
            RandomAccessFile raff = null;
            try {
                raff = new RandomAccessFile(file.getAbsolutePath(), "r");
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
                exception = e;
            }

            // The byte range [pos, end) is copied into a temporary file named after cloudName, and
            // that file is what gets posted.
            File uploadFile = iGetFile.getCopyFileWithName(AppContextUtils.getContext(),
                    cloudName, raff, pos, end);
            try {
                raff.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                exception = e;
            }
            Log.d(TAG, "拷贝分块文件");

            // A null copy is reported as lack of local storage and aborts the upload without
            // retrying.
            if (uploadFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            // Stop and pause are checked once per chunk, after the copy. Stop marks the record 6
            // and deletes the chunk file; pause marks it 5. Both end the method by throwing.
            if (null != progressListener && progressListener.isStop()) {
                Log.d(TAG, "停止上传,删除临时文件 ");
                // 根据dcsTaskId 从数据库中获取该条任务记录
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(dcsTaskId, 1);
                if (null != taskRecord) {
                    taskRecord.setStatus(6);
                    TaskOrmDao.updateData(taskRecord);
                }
                iGetFile.dealWithAfterUpLoad(uploadFile);
                throw new TaskStopException("upload task is stop");
            }
            if (null != progressListener && progressListener.isPause()) {
                Log.d(TAG, "暂停上传");
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(dcsTaskId, 1);
                if (null != taskRecord) {
                    // 如果暂停 直接在DataProccess中中断执行的流程
                    taskRecord.setStatus(5);
                    TaskOrmDao.updateData(taskRecord);
                }
                throw new TaskPauseException("upload task is pause");
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("scope", scope);
            params.put("file", uploadFile);
            // The server receives the target as cloudPath + "/" + cloudName, so "docs" and "a.txt"
            // become "docs/a.txt".
            params.put("filePath", cloudPath + "/" + cloudName);
            params.put("chunks", String.valueOf(count));
            params.put("chunk", String.valueOf(chunkIndex));
            params.put("chunkSize", String.valueOf(end - pos));
            params.put("size", String.valueOf(size));
            params.put("pos", String.valueOf(pos));

            // 默认去上传
            boolean getUploadResultFromServer = true;
            try {
                if (!doneStatusMap.containsKey(String.valueOf(chunkIndex))) {
                    // 上传请求
                    result = doUpload(serviceName, params, tryCount, session);
                } else {
                    result = doneStatusMap.get(String.valueOf(chunkIndex)).toString();
                    // 这一块已经上传过了，不需要从服务端获取上传的结果
                    getUploadResultFromServer = false;
                    Log.d(TAG, "第{" + String.valueOf(chunkIndex) + "}分块已经上传服务端，无需再次上传：" + result);
                }
            } catch (Exception e) {
                exception = e;
                Log.e(TAG, e.getMessage());
                result = null;
            }
            Log.d(TAG, "第{" + String.valueOf(chunkIndex) + "}分块上传结果：" + result);
            // An empty result, from a thrown exception or a blank response, counts as one failed
            // attempt. lastUpFilePos is unchanged, so the same chunk is retried.
            if (TextUtils.isEmpty(result)) {
                tryCount++;
                continue;
            }
            // 判断返回结果是否需要重传
            boolean resultFlag;
            try {
                JSONObject rObject = new JSONObject(result);// 返回结果
                // A response carrying dentry_id means the whole file is assembled; any other JSON
                // is treated as an acknowledgement of one chunk.
                resultFlag = !rObject.has("dentry_id");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                exception = e;
                tryCount++;
                continue;
            }
            if (resultFlag) {
                // A chunk acknowledgement must mention size and pos; otherwise the chunk file is
                // deleted and the chunk is copied and sent again.
                if (!result.contains("size") || !result.contains("pos")) {
                    iGetFile.dealWithAfterUpLoad(uploadFile);
                    Log.d(TAG, "第{" + String.valueOf(chunkIndex)
                            + "}分块上传失败，尝试重新上传...同时删除第{"
                            + String.valueOf(chunkIndex) + "}分块的临时文件");
                    tryCount++;
                    continue;
                }
                // 根据dcsTaskId 从数据库中获取该条任务记录
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(dcsTaskId, 1);

                if (null != taskRecord) {
                    // The record holds the end offset of the last confirmed chunk, so processed
                    // length always sits on a chunk boundary.
                    taskRecord.setProcessedLength(end);
                    taskRecord.setTotalLength(size);
                    TaskOrmDao.updateData(taskRecord);
                }

                // 只有本次实际上传的分块才进行进度通知
                if (null != progressListener && getUploadResultFromServer) {
                    progressListener.onNotifyProgress(end, size);
                }
                // Advancing chunkIndex together with lastUpFilePos keeps the index in step with
                // the server-side chunk numbering and the done-status keys.
                chunkIndex = chunkIndex + 1;
                tryCount = 0;
                // 删除分块文件
                iGetFile.dealWithAfterUpLoad(uploadFile);
                Log.d(TAG, "第{" + String.valueOf(chunkIndex) + "}分块上传成功，并删除第{"
                        + String.valueOf(chunkIndex) + "}分块的临时文件");
                lastUpFilePos = end; // 更新上传的位置
                tryCount = 0;
                continue;
            }

            // 服务端返回了dentry_id，整个文件上传完成
            try {
                // Unknown JSON properties are ignored, so extra server fields do not stop the
                // Dentry from being parsed.
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper
                        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                Dentry entry = objectMapper.readValue(result.toString(), Dentry.class);
                // 根据dcsTaskId 从数据库中获取该条任务记录
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(dcsTaskId, 1);
                if (null != taskRecord) {
                    // Status 2 marks completion; the dentry id and the serialized Dentry are
                    // stored so the result can be read back from the record.
                    taskRecord.setStatus(2);

                    taskRecord.setProcessedLength(end);
                    taskRecord.setTotalLength(size);

                    // 上传完成后填充DentryId信息,并将服务器返回的Dentry信息保存
                    taskRecord.setDentryId(entry.getDentryId().toString());
                    taskRecord.setDentryInfo(JsonUtils.obj2json(entry));
                    TaskOrmDao.updateData(taskRecord);
                }

                // 不需要通知时视为通知成功
                boolean isSuccess = iNotify != null ? iNotify.toNotify() : true;
                if (null != progressListener) {
                    progressListener.onNotifyProgress(end, size);
                }
                Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(chunkIndex)
                        + "}分块的临时文件");
                if (!isSuccess) {
                    throw new Exception("上传失败：通知业务服务器返回失败");
                }
                return entry; // 上传成功，返回上传文件相关信息
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                return null;
            } finally {
                // 删除分块文件
                iGetFile.dealWithAfterUpLoad(uploadFile);
            }
        }
        // Reaching this point with tryCount below three only happens when the loop consumed the
        // file without a dentry_id response, which gives null.
        if (tryCount >= 3) {
            throw exception;
        }
        return null;
    }

    /**
     * 上传
     *
     * @param serviceName
     * @param params
     * @param tryCount
     * @param sessionId
     * @return
     * @throws Exception
     */
    private String doUpload(String serviceName, Map<String, Object> params, int tryCount, UUID sessionId)
            throws Exception {
        // Posts one chunk as a multipart form to the upload endpoint and returns the response body
        // as a string.
        String result = null;
        StringBuilder url = new StringBuilder();
        url.append("${ContentBaseUrl}").append("upload?serviceName=").append(serviceName).append("&session=")
                .append(sessionId);
        ClientResource resource = new ClientResource(url.toString().toString());
        // Timeouts are 10 s to connect and 60 s to read, per chunk request.
        resource.setConnectionTimeout(10000);
        resource.setReadTimeout(60000);
        if (null != params) {
            for (Iterator<Entry<String, Object>> it = params.entrySet().iterator(); it
                    .hasNext(); ) {
                Entry<String, Object> entry = it.next();
                Object obj = entry.getValue();
                // File values become file parts and every other value becomes a text field, so
                // scope and the numeric chunk fields arrive as strings.
                if (obj instanceof File) {
                    resource.addField(entry.getKey(), (File) obj);
                } else {
                    resource.addField(entry.getKey(), String.valueOf(obj));
                }
            }
        }
        try {
            result = resource.post();
        } catch (ResourceException e) {
            Log.e(TAG, "upload, message=" + e.getMessage());
            try{
                // The failure is also reported through LogUtil with the attempt number; any error
                // while reporting is swallowed so it cannot hide the upload failure.
                LogUtil.sendErrorLog(resource.getURI(), String.valueOf(params),
                        resource.getHeader(), null, tryCount, "failure", Log.getStackTraceString(e), sessionId);
            }catch(Exception locgEx){
                //Do Nothing
            }
            //失败就抛出异常
            throw new Exception(e);
        }
        return result;
    }

}
