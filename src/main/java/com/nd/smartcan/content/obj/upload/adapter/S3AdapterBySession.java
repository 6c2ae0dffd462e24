/*
 * Uploads a local file to S3-style object storage in six ways: in one request or in multipart
 * form, for a new entry, for an existing entry by id, or for an entry by path. Each method asks
 * the inherited token methods for signed request parameters, moves the bytes through the inherited
 * mS3UpLoader, and confirms the entry with a PUT to the dentries valid action. It then writes the
 * result into the TaskRecord for the task id and calls the optional INotify before returning the
 * Dentry. The multipart methods cut the file into 1 MiB parts and keep the upload id, the init
 * token and the collected ETags in SharedPreferences under a key built from the file and its
 * target. A paused, stopped or failed call can therefore resume at the first part that has no
 * ETag. Pause and stop requests come in through the progress listener and are checked once per
 * part.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.security.MD5;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose overrides share one pattern: fetch a token, build a header map, transfer the
 * bytes, then run the same three-attempt validate, task-record and notify sequence to produce the
 * returned Dentry.
 */
public class S3AdapterBySession extends PlatformAdapterBySession {

    /**
     * Log tag for every debug and error message this adapter writes.
     */
    private static final String TAG = "S3AdapterBySession";

    /**
     * Single-request upload of a new file. The token response may already describe a finished
     * entry, in which case nothing is transferred. Otherwise the whole file goes up in one
     * putObject call and is then validated. It throws "上传失败" when the put does not report success
     * or when all three validation attempts fail.
     */
    @Override
    public Dentry upload(String path, String accessToken, UUID session, INotify notify, String fileName,
            String strFileExt, Map<String, Object> haParmInf, File file,
            String userId, String taskId) throws Exception {
        // Returns the raw JSON text. It is read twice below: first to look for a ready-made entry,
        // then as an S3UpLoadToken.
        String uploadToken = getUploadToken(accessToken, fileName, strFileExt, userId,
                file.length(), haParmInf);

        JSONObject jsnDentry = null;
        //秒传
        try {
            // Parsing into a plain JSONObject first lets has("dentry_id") tell a finished-entry
            // response apart from an upload token without committing to either bean type.
            jsnDentry = new JSONObject(uploadToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Instant-upload path: the server answered with an entry rather than upload parameters, so
        // the file may not need to be sent at all.
        if(jsnDentry.has("dentry_id")) {
            Dentry dentry = null;
            try {
                dentry = JsonUtils.json2pojo(uploadToken, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The response counts as finished only for type 2 with valid not equal to -1. In any
            // other case the code falls through and reads the same text as an upload token.
            if(dentry != null && dentry.getType() == 2
                    && dentry.getValid() != -1){
                // A missing task row does not stop the method. Processed and total length are both
                // set to the file length because the server already holds the content, and status
                // 2 is the value every successful finish in this class writes.
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(2);
                    task.setProcessedLength(file.length());
                    task.setTotalLength(file.length());
                    task.setDentryId(dentry.getDentryId().toString());
                    task.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(task);
                }
                // The task row is already written as done before notify runs. A false reply still
                // turns the whole call into a thrown failure.
                if(null != notify) { //通知服务器
                    if (!notify.toNotify()) { // 失败
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }

        // Second reading of the same response, this time as upload parameters plus the entry id
        // used later for validation.
        S3UpLoadToken s3Token = null;
        try {
            s3Token = ClientResourceUtils.stringToObj(uploadToken, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        // The four keys Date, Authorization, Url and Host are what mS3UpLoader receives. Every
        // request in this class builds a map with these same keys from whichever token applies to
        // that step.
        Map<String, String> paramAuth = new HashMap<>();
        paramAuth.put("Date", s3Token.mUpLoadParams.getmUploadDate());
        paramAuth.put("Authorization", s3Token.mUpLoadParams.getmUploadToken());
        paramAuth.put("Url", s3Token.mUpLoadParams.getmUploadUrl());
        paramAuth.put("Host", s3Token.mUpLoadParams.getmUploadHost());
        // Only the exact string "success" counts. Any other result skips validation and goes
        // straight to the final throw.
        String result = mS3UpLoader.putObject(paramAuth, file);
        if (result.equals("success")) {
            // Up to three validation attempts. A ResourceException is logged and the loop moves
            // on, and a null Dentry also leads to another attempt.
            for(int i = 0; i < 3; i++) {
                Dentry dentry = null;
                try {
                    // The entry id comes from the token, not from the put result. The path becomes
                    // serviceName and the session UUID is sent in its string form.
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + path
                            + "&dentryId=" + s3Token.mDentryId
                            + "&session=" + session);
                    // 10 s to connect and 60 s to read, the same limits every validation call in
                    // this class uses.
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(60000);
                    dentry = clientResource.put(Dentry.class);
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // The first non-null Dentry ends the loop. The task row is updated to full length
                // with status 2 before the caller is notified.
                if (dentry != null) {
                    TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                    if(null != task) {
                        task.setProcessedLength(file.length());
                        task.setTotalLength(file.length());
                        task.setStatus(2);
                        task.setDentryId(dentry.getDentryId().toString());
                        task.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(task);
                    }
                    
                    if(null != notify) { //通知服务器
                        if (!notify.toNotify()) { // 失败
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    // The validated Dentry returned here is the server's answer, not the one
                    // parsed from the token.
                    return dentry;
                }
            }            
        }
        // Reached when putObject did not succeed or all three validations failed. The exception is
        // built first so its stack trace can be logged, and is then thrown.
        Exception exception = new Exception("上传失败");
        Log.e(TAG, Log.getStackTraceString(exception));
        throw exception;
    }

    /**
     * Multipart upload of a new file with resume support. The flow is: load or create the cached
     * status; initiate, or reuse the cached upload id; send each 1 MiB part that has no ETag yet;
     * complete with the ETag list; clear the cache; validate. It returns null instead of throwing
     * when all three validation attempts fail.
     */
    @Override
    public Dentry multipartUpload(String path, String accessToken, UUID session, INotify notify,
            IDataProcessListenerForAdapter progressListener, String fileName, String strFileExt, 
            Map<String, Object> haParmInf, File file, String username, String taskId) throws Exception {
        // Default error for three failed attempts on one part. File open or close errors inside
        // the part loop replace it, so the final throw reports the last such error if one
        // occurred.
        Exception retException = new Exception("尝试次数超过三次，返回失败");
        //generate cacheKey
        long filePartSize = 1048576L;
        long fileSize = file.length();
        // Number of 1 MiB parts, used only in the cache key; the variable is reused later as a
        // failure counter. Example: 2,500,000 bytes / 1,048,576 is about 2.38, which rounds up to
        // 3.
        int partCount = (int)Math.ceil((float)fileSize * 1.0f / filePartSize);
        // The cache key ties resume state to user, part count, extension, name, part size, target
        // path and the local file's path, length and modification time.
        String md5Key = MD5.getMD5(username + partCount + strFileExt + fileName + filePartSize
                + path + file.getAbsolutePath() + fileSize + file.lastModified());
        // Resume state is tied to the user, part count, extension, name, part size, target path
        // and the local file's path, length and modification time. Changing any of them yields a
        // new key and therefore a fresh upload. The name is appended in plain form after the hash.
        String cacheKey = md5Key + "_" + fileName;
        
        int partOffsetIndex = 0;
        long fileLastUploadLength = 0L;
        
        ArrayList<String> etags = null;
        String uploadId = null;
        S3UpLoadToken s3Token = null;
        S3UpLoadToken completeToken = null;
        Map<String, String> paramAuth = null;
        
        // Resume status lives in shared preferences from the application context, so it survives
        // across calls and app restarts.
        SharedPreferencesUtil share = new SharedPreferencesUtil(AppContextUtils.getContext());
        String jsonDownloadStatus = null;
        S3UploadStatus uploadStatus = null;
        
        // A stored empty string is treated like a missing entry. This is how every cache clear
        // below works: it writes "" rather than removing the key.
        jsonDownloadStatus = share.getString(cacheKey);
        if(jsonDownloadStatus != null && !jsonDownloadStatus.equals("")){
            uploadStatus = ClientResourceUtils.stringToObj(jsonDownloadStatus, S3UploadStatus.class);
        } else {
            uploadStatus = new S3UploadStatus();
        }
        
        // No stored init token means a fresh start; otherwise the cached token and upload id are
        // reused and initiation is skipped.
        if(uploadStatus.getInit_token() == null) {
            //init multipart upload.
            paramAuth = new HashMap<String, String>();
            // Up to three attempts to get initiation parameters. Each attempt may also end the
            // whole call early through the instant-upload check.
            for(int i = 0; i < 3; i++) {
                String initUploadToken = getInitiateMultipartUploadToken(accessToken, fileName, strFileExt,
                        username, file.length(), haParmInf);
                JSONObject jsnDentry = null;
                //秒传
                try {
                    // Same two-way reading as in upload: the response is either a finished entry
                    // or an initiation token.
                    jsnDentry = new JSONObject(initUploadToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Instant-upload path. Nothing is initiated or cached, and the task row is filled
                // with the full file size.
                if(jsnDentry.has("dentry_id")){
                    Dentry dentry = null;
                    try {
                        dentry = JsonUtils.json2pojo(initUploadToken, Dentry.class);
                    } catch (IOException e) {
                    }

                    // Only type 2 with valid not equal to -1 counts as finished; anything else is
                    // read as a token below.
                    if(dentry != null && dentry.getType() == 2
                            && dentry.getValid() != -1){
                        TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                        if(task != null) {
                            task.setStatus(2);
                            task.setProcessedLength(fileSize);
                            task.setTotalLength(fileSize);
                            task.setDentryId(dentry.getDentryId().toString());
                            task.setDentryInfo(JsonUtils.obj2json(dentry));
                            TaskOrmDao.updateData(task);
                        }
                        if(null != notify) { //通知服务器
                            if (!notify.toNotify()) { // 失败
                                throw new Exception("上传失败：通知业务服务器返回失败");
                            }
                        }
                        return dentry;
                    }
                }
                // The break runs only after all four headers were taken from a parsed token. A
                // ResourceException is logged and the next attempt asks for a new token.
                try {
                    s3Token = ClientResourceUtils.stringToObj(initUploadToken, S3UpLoadToken.class);
                    paramAuth.put("Date", s3Token.mUpLoadParams.getmUploadDate());
                    paramAuth.put("Authorization", s3Token.mUpLoadParams.getmUploadToken());
                    paramAuth.put("Url", s3Token.mUpLoadParams.getmUploadUrl());
                    paramAuth.put("Host", s3Token.mUpLoadParams.getmUploadHost());
                    break;
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
            // Still null after three failed parses, so there is nothing to initiate with.
            if(s3Token == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }
            // The returned upload id names this multipart session on the storage side. It is
            // stored together with the token right away, so even a failure in the first part can
            // resume with the same id.
            uploadId = mS3UpLoader.initiateMultipartUpload(paramAuth);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadId);
            if(uploadId == null || TextUtils.isEmpty(uploadId)) {
                throw new Exception("初始化分块上传失败");
            } else {
                uploadStatus.setUpload_id(uploadId);
                uploadStatus.setInit_token(s3Token);
                share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
            }
        } else {
            // Resumed case. From the cached token only the object name and entry id are read
            // later; every part and completion request fetches its own fresh headers.
            s3Token = uploadStatus.getInit_token();
            uploadId = uploadStatus.getUpload_id();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadId);
        }
        
        // Also covers a cached status whose upload id is empty: the cache is cleared so the next
        // call initiates anew.
        if(TextUtils.isEmpty(uploadId)) {
            share.putString(cacheKey, "");
            throw new Exception("初始化分块上传失败");
        } else {
            // etags is the very list held by uploadStatus, so appending to it and reserializing
            // uploadStatus persists the new ETag. Its size equals the number of leading parts
            // already stored on the server.
            if(uploadStatus.getEtags() == null) {
                etags = new ArrayList<String>();
                uploadStatus.setEtags(etags);
                share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
            } else {
                etags = uploadStatus.getEtags();
            }
        }
        
        //start multipart upload
        partCount = 0;
        // From here partCount counts consecutive failures on the current part. The loop ends when
        // the file is fully sent or after three failures in a row.
        RandomAccessFile raf = null;
        while(fileLastUploadLength < fileSize && partCount < 3) {
            long lastUpFilePos = fileLastUploadLength;
            // Byte range for this pass, clamped to the file size. Example with 2,500,000 bytes:
            // [0,1048576), then [1048576,2097152), then [2097152,2500000), a last part of 402,848
            // bytes.
            long endPos = fileLastUploadLength + filePartSize;
            endPos = endPos > fileSize ? fileSize : endPos;
            
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            try {
                // The source file is reopened for every part and closed right after the copy, so
                // no handle stays open while a part is uploaded.
                raf = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e) {
                if(e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                retException = e;
                raf = null;
            }
            // Produces a temporary file holding the current byte range, named after fileName. A
            // null result is treated as lack of local storage, as the message says.
            File uploadPartFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), fileName, raf, lastUpFilePos, endPos);
            try {
                raf.close();
            } catch (IOException e) {
                if(e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                retException = e;
            }
            Log.d(TAG, "拷贝获取上传的文件");
            if(uploadPartFile == null){
                throw new Exception("分包失败，本地存储空间不足");
            }
            //任务暂停或者停止
            if(null != progressListener && progressListener.isStop()) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(6);
                    TaskOrmDao.updateData(task);
                }
                mIGetFile.dealWithAfterUpLoad(uploadPartFile);//停止的同时删除当前的分块的文件
                Log.d(TAG, "停止上传,删除临时文件 ");
                throw new TaskStopException("upload task is stop");
            } else if(null != progressListener && progressListener.isPause()) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(5);
                    TaskOrmDao.updateData(task);
                }
                throw new TaskPauseException("upload task is pause");
            }
            
            // tempPartIndex is the 1-based number of the part in this range. With two stored
            // ETags, parts 1 and 2 are skipped and part 3 is the first one uploaded.
            int tempPartIndex = partOffsetIndex + 1;
            if(tempPartIndex > etags.size()) {
                S3UpLoadToken tempPartToken = null;
                paramAuth = new HashMap<String, String>();
                
                String Token_UploadId = "\"uploadId\":\"" + uploadId + "\",";
                String Token_ObjectName = "\"objectName\":\"" + s3Token.mUpLoadParams.getmObjectName() + "\",";
                String Token_ChunkNum = "\"chunkNum\":" + tempPartIndex;
                // Part request body, for example
                // {"uploadId":"u1","objectName":"a/b","chunkNum":3}. The object name comes from
                // the init token, whether fresh or cached.
                String requestJson = "{" + Token_UploadId + Token_ObjectName + Token_ChunkNum + "}";
                
                // Up to three attempts to get signed headers for this part number. A parse failure
                // is logged and the token is requested again.
                for(int i = 0; i < 3; i++) {
                    String tempPartUploadToken = getMultipartUploadPartToken(accessToken, fileName, strFileExt, requestJson, haParmInf);
                    
                    try {
                        tempPartToken = ClientResourceUtils.stringToObj(tempPartUploadToken, S3UpLoadToken.class);
                        paramAuth.put("Date", tempPartToken.mUpLoadParams.getmUploadDate());
                        paramAuth.put("Authorization", tempPartToken.mUpLoadParams.getmUploadToken());
                        paramAuth.put("Url", tempPartToken.mUpLoadParams.getmUploadUrl());
                        paramAuth.put("Host", tempPartToken.mUpLoadParams.getmUploadHost());
                        break;
                    } catch (ResourceException e) {
                        if (e != null) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                // Null only when all three token parses failed. This ends the call but keeps the
                // cache, so the parts already stored can still be reused.
                if(tempPartToken == null) {
                    throw new Exception("第N个分块上传的Token信息获取失败：" + requestJson);
                }
                String etag = null;
                // The returned ETag identifies the stored part. An empty or null value is treated
                // as failure.
                etag = mS3UpLoader.multipartUploadPartByFile(paramAuth, uploadId, uploadPartFile);
                Log.d(TAG, "第{" + tempPartIndex + "}分块上传结果：" + etag);
                // The temporary part is deleted, partCount goes up, and continue skips advancing
                // fileLastUploadLength, so the next pass rebuilds and retries the same range.
                if(TextUtils.isEmpty(etag)) {
                    // 上传失败后删除当前分块的文件
                    mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                    Log.d(TAG, "第{" + tempPartIndex + "}分块上传失败，尝试重新上传...同时删除第{" + tempPartIndex + "}分块的临时文件");
                    partCount++;
                    continue;
                } else {
                    //更新任务
                    TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                    if(task != null) {
                        task.setProcessedLength(endPos);
                        task.setTotalLength(fileSize);
                        TaskOrmDao.updateData(task);
                    }
                    // A success resets the failure counter, so the limit of three applies per
                    // part, not per file.
                    partCount = 0;
                    //更新当前进度
                    if(null != progressListener){
                        progressListener.onNotifyProgress(endPos, fileSize);
                    }
                    // The ETag is appended and the cache rewritten before the temporary file is
                    // removed. A crash after this point still remembers the part.
                    etags.add(etag);
                    share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
                    //每次完整的上传,删除当前分块文件
                    mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                    Log.d(TAG, "第{" + tempPartIndex + "}分块上传成功，并删除第{" + tempPartIndex + "}分块的临时文件");
                    // Moves on to the next part number; together with fileLastUploadLength below
                    // it keeps part index and byte offset in step.
                    partOffsetIndex = tempPartIndex;
                }
            } else {
                // Part already on the server. The freshly prepared copy is discarded, and no
                // progress callback or task update is made for skipped parts.
                mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                Log.d(TAG, "第{" + tempPartIndex + "}分块已经上传服务端，无需再次上传");
                partOffsetIndex = tempPartIndex; //分包进度跳跃
                partCount = 0;
            }
            // Reached after a success or a skip, never after a failed upload, because that path
            // continues earlier.
            fileLastUploadLength = endPos;
        }
        
        //complete multipart upload
        if(partCount >= 3) {
            throw retException;
        }
        paramAuth = new HashMap<String, String>();
        String Token_UploadId = "\"uploadId\":\"" + uploadId + "\",";
        String Token_ObjectName = "\"objectName\":\"" + s3Token.mUpLoadParams.getmObjectName() + "\"";
        // Completion request body without chunkNum, for example
        // {"uploadId":"u1","objectName":"a/b"}.
        String requestJson = "{" + Token_UploadId + Token_ObjectName + "}";
        // Up to three attempts for completion headers, with the same parse-and-break pattern as
        // the other token loops.
        for(int i = 0; i < 3; i++) {
            String completeUploadToken = getCompleteMultipartUploadToken(accessToken, fileName, strFileExt, requestJson, haParmInf);
            
            try {
                completeToken = ClientResourceUtils.stringToObj(completeUploadToken, S3UpLoadToken.class);
                paramAuth.put("Date", completeToken.mUpLoadParams.getmUploadDate());
                paramAuth.put("Authorization", completeToken.mUpLoadParams.getmUploadToken());
                paramAuth.put("Url", completeToken.mUpLoadParams.getmUploadUrl());
                paramAuth.put("Host", completeToken.mUpLoadParams.getmUploadHost());
                break;
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        // Without completion headers the cached state is dropped, so the next call starts a new
        // multipart upload instead of resuming this one.
        if(completeToken == null) {
            //complete失败清空缓存
            share.putString(cacheKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + requestJson);
        }
        try {
            // ETags are passed in part order: list index i holds the ETag of part i+1. Any
            // exception also clears the cache before it is rethrown.
            mS3UpLoader.completeMultipartUpload(paramAuth, uploadId, etags);
        } catch (Exception e){
            //补全失败同样需要清空缓存
            share.putString(cacheKey, "");
            throw e;
        }
        
        //complete成功后清空缓存
        share.putString(cacheKey, "");
        
        // Runs after the cache has been cleared on success. Up to three PUTs to the valid action,
        // with the entry id taken from the init token.
        for(int i = 0; i < 3; i++) {
            Dentry jsnDentry = null;
            try {
                ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                        + "dentries/actions/valid?serviceName=" + path
                        + "&dentryId=" + s3Token.mDentryId
                        + "&session=" + session);
                clientResource.setConnectionTimeout(10000);
                clientResource.setReadTimeout(60000);
                jsnDentry = clientResource.put(Dentry.class);
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            // The first non-null answer fills the task row with full size and status 2, then
            // notify runs; a false reply throws.
            if (jsnDentry != null) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(null != task) {
                    task.setProcessedLength(fileSize);
                    task.setTotalLength(fileSize);
                    task.setStatus(2);
                    task.setDentryId(jsnDentry.getDentryId().toString());
                    task.setDentryInfo(JsonUtils.obj2json(jsnDentry));
                    TaskOrmDao.updateData(task);
                }
                if(null != notify) { //通知服务器
                    if (!notify.toNotify()) { // 失败
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return jsnDentry;
            }
        }
        // All three validation attempts failed. Unlike upload, this method returns null here
        // instead of throwing.
        return null;
    }

    /**
     * Single-request overwrite of an existing entry chosen by id. There is no instant-upload
     * check: the token response is always read as upload parameters.
     */
    @Override
    public Dentry uploadCoverById(String path, String accessToken, UUID session, INotify notify,
            String dentryId, Map<String, Object> haParmInf,
            File file, String strFileExt, String taskId) throws Exception {
        // UUID.fromString throws IllegalArgumentException when dentryId is not in UUID form,
        // before any network call.
        String uploadToken = getUploadTokenById(accessToken, UUID.fromString(dentryId), strFileExt, file.length(), haParmInf);
        S3UpLoadToken s3Token = null;
        try {
            s3Token = ClientResourceUtils.stringToObj(uploadToken, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }           
        Map<String, String> paramAuth = new HashMap<String, String>();
        paramAuth.put("Date", s3Token.mUpLoadParams.getmUploadDate());
        paramAuth.put("Authorization", s3Token.mUpLoadParams.getmUploadToken());
        paramAuth.put("Url", s3Token.mUpLoadParams.getmUploadUrl());
        paramAuth.put("Host", s3Token.mUpLoadParams.getmUploadHost());
        // Same exact-string check as upload: anything but "success" leads to the final throw.
        String result = mS3UpLoader.putObject(paramAuth, file);
        if (result.equals("success")) {
            // Three validation attempts. The entry id in the query comes from the token, not from
            // the dentryId argument.
            for(int i = 0; i < 3; i++) {
                Dentry jsnDentry = null;
                try {
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + path
                            + "&dentryId=" + s3Token.mDentryId
                            + "&session=" + session);
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(60000);
                    jsnDentry = clientResource.put(Dentry.class);
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // A validated entry updates the task row to full length with status 2 and then
                // passes through notify.
                if (jsnDentry != null) {
                    TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                    if(null != task) {
                        task.setProcessedLength(file.length());
                        task.setTotalLength(file.length());
                        task.setStatus(2);
                        task.setDentryId(jsnDentry.getDentryId().toString());
                        task.setDentryInfo(JsonUtils.obj2json(jsnDentry));
                        TaskOrmDao.updateData(task);
                    }
                    
                    if(null != notify) { //通知服务器
                        if (!notify.toNotify()) { // 失败
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    
                    return jsnDentry;
                }
            }
        }
        // Reached when the put failed or all three validations returned nothing.
        throw new Exception("上传失败");
    }

    /**
     * Multipart overwrite of an existing entry by id. It follows the same init, part, complete and
     * validate sequence as multipartUpload, but without the instant-upload check, with the by-id
     * token methods, and with dentryId in the cache key and part file name.
     */
    @Override
    public Dentry multipartUploadCoverById(String path, String accessToken, UUID session, INotify notify,
            IDataProcessListenerForAdapter progressListener,
            String dentryId, Map<String, Object> haParmInf,
            File file, String strFileExt, String taskId) throws Exception {
        Exception retException = new Exception("尝试次数超过三次，返回失败");
        //generate cacheKey
        long filePartSize = 1048576L;
        long fileSize = file.length();
        // Part count for the cache key only. Example: a 3,145,728-byte file gives exactly 3 parts.
        int partCount = (int)Math.ceil((float)fileSize * 1.0f / filePartSize);
        // The key ties resume state to extension, part count, entry id, part size and the local
        // file's path, length and modification time. Unlike multipartUpload, it holds no user name
        // or service path.
        String md5Key = MD5.getMD5(strFileExt + partCount + dentryId + filePartSize
                + file.getAbsolutePath() + fileSize + file.lastModified());
        // The entry id is appended after the hash in plain form.
        String cacheKey = md5Key + "_" + dentryId;
        
        int partOffsetIndex = 0;
        long fileLastUploadLength = 0L;
        
        S3UpLoadToken initToken = null;
        S3UpLoadToken completeToken = null;
        String uploadId = null;
        ArrayList<String> etags = null;
        
        SharedPreferencesUtil share = new SharedPreferencesUtil(AppContextUtils.getContext());
        String jsonDownloadStatus = null;
        S3UploadStatus uploadStatus = null;
        // An empty stored string is treated as no saved state, matching the "" writes used to
        // clear it.
        jsonDownloadStatus = share.getString(cacheKey);
        if(jsonDownloadStatus != null && !jsonDownloadStatus.equals("")){
            uploadStatus = ClientResourceUtils.stringToObj(jsonDownloadStatus, S3UploadStatus.class);
        } else {
            uploadStatus = new S3UploadStatus();
        }
        // Filled only when a fresh init token is parsed; it is replaced before each part and
        // before completion.
        Map<String, String> paramAuth = new HashMap<String, String>();
        
        if(uploadStatus.getInit_token() == null) {
            //初始化分块上传
            for(int i = 0; i < 3; i++) {
                // Up to three attempts; a ResourceException is logged and a new token is
                // requested.
                String tempInitToken = getInitiateMultipartUploadTokenById(accessToken,
                        UUID.fromString(dentryId), strFileExt, file.length(), haParmInf);
                try {
                    initToken = ClientResourceUtils.stringToObj(tempInitToken, S3UpLoadToken.class);
                    paramAuth.put("Date", initToken.mUpLoadParams.getmUploadDate());
                    paramAuth.put("Authorization", initToken.mUpLoadParams.getmUploadToken());
                    paramAuth.put("Url", initToken.mUpLoadParams.getmUploadUrl());
                    paramAuth.put("Host", initToken.mUpLoadParams.getmUploadHost());
                    break;
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
            // Still null after three attempts, so the upload cannot be initiated.
            if(initToken == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }
            // The upload id is stored with the init token as soon as it is known, so any later
            // failure can resume from it.
            uploadId = mS3UpLoader.initiateMultipartUpload(paramAuth);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadId);
            if(uploadId == null || TextUtils.isEmpty(uploadId)) {
                throw new Exception("初始化分块上传失败");
            } else {
                uploadStatus.setUpload_id(uploadId);
                uploadStatus.setInit_token(initToken);
                share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
            }
        } else {
            // Resumed case: the cached token supplies the object name and entry id used later.
            initToken = uploadStatus.getInit_token();
            uploadId = uploadStatus.getUpload_id();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadId);
        }
        
        // Covers a cached status that has no upload id; the cache is cleared so the next call
        // starts fresh.
        if(TextUtils.isEmpty(uploadId)) {
            share.putString(cacheKey, "");
            throw new Exception("初始化分块上传失败");
        } else {
            // The list is shared with uploadStatus, so later appends are saved whenever
            // uploadStatus is reserialized.
            if(uploadStatus.getEtags() == null) {
                etags = new ArrayList<String>();
                uploadStatus.setEtags(etags);
                share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
            } else {
                etags = uploadStatus.getEtags();
            }
        }
        
        //start multipart upload
        partCount = 0;
        RandomAccessFile raf = null;
        // partCount now counts consecutive failures; three in a row on one part end the loop.
        while(fileLastUploadLength < fileSize && partCount < 3) {
            long lastUpFilePos = fileLastUploadLength;
            long endPos = fileLastUploadLength + filePartSize;
            // The last part is clamped to the file size, so it may be shorter than 1 MiB.
            endPos = endPos > fileSize ? fileSize : endPos;
            
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            try {
                raf = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e) {
                if(e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                retException = e;
                raf = null;
            }
            // The temporary part file is named from dentryId in this variant.
            File uploadPartFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryId, raf, lastUpFilePos, endPos);
            try {
                raf.close();
            } catch (IOException e) {
                if(e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                retException = e;
            }
            Log.d(TAG, "拷贝获取上传的文件");
            if(uploadPartFile == null){
                throw new Exception("分包失败，本地存储空间不足");
            }
            //任务暂停或者停止
            if(null != progressListener && progressListener.isStop()) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(6);
                    TaskOrmDao.updateData(task);
                }
                mIGetFile.dealWithAfterUpLoad(uploadPartFile);//停止的同时删除当前的分块的文件
                Log.d(TAG, "停止上传,删除临时文件 ");
                throw new TaskStopException("upload task is stop");
            } else if(null != progressListener && progressListener.isPause()) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(5);
                    TaskOrmDao.updateData(task);
                }
                throw new TaskPauseException("upload task is pause");
            }
            
            int tempPartIndex = partOffsetIndex + 1;
            // Parts whose number is not above the stored ETag count were sent earlier and are
            // skipped.
            if(tempPartIndex > etags.size()) {
                S3UpLoadToken tempPartToken = null;
                paramAuth = new HashMap<String, String>();
                
                String Token_UploadId = "\"uploadId\":\"" + uploadId + "\",";
                String Token_ObjectName = "\"objectName\":\"" + initToken.mUpLoadParams.getmObjectName() + "\",";
                String Token_ChunkNum = "\"chunkNum\":" + tempPartIndex;
                // Body such as {"uploadId":"u1","objectName":"a/b","chunkNum":2}, built from the
                // cached or fresh init token.
                String requestJson = "{" + Token_UploadId + Token_ObjectName + Token_ChunkNum + "}";
                
                for(int i = 0; i < 3; i++) {
                    // Part headers come from the by-id token method; the dentryId string is parsed
                    // again as a UUID on every attempt.
                    String tempPartUploadToken = getMultipartUploadPartTokenById(accessToken, UUID.fromString(dentryId), requestJson, haParmInf);
                    
                    try {
                        tempPartToken = ClientResourceUtils.stringToObj(tempPartUploadToken, S3UpLoadToken.class);
                        paramAuth.put("Date", tempPartToken.mUpLoadParams.getmUploadDate());
                        paramAuth.put("Authorization", tempPartToken.mUpLoadParams.getmUploadToken());
                        paramAuth.put("Url", tempPartToken.mUpLoadParams.getmUploadUrl());
                        paramAuth.put("Host", tempPartToken.mUpLoadParams.getmUploadHost());
                        break;
                    } catch (ResourceException e) {
                        if (e != null) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                if(tempPartToken == null) {
                    throw new Exception("第N个分块上传的Token信息获取失败：" + requestJson);
                }
                String etag = null;
                // An empty ETag means the part failed and is retried from the same offset.
                etag = mS3UpLoader.multipartUploadPartByFile(paramAuth, uploadId, uploadPartFile);
                Log.d(TAG, "第{" + tempPartIndex + "}分块上传结果：" + etag);
                if(TextUtils.isEmpty(etag)) {
                    // 上传失败后删除当前分块的文件
                    mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                    Log.d(TAG, "第{" + tempPartIndex + "}分块上传失败，尝试重新上传...同时删除第{" + tempPartIndex + "}分块的临时文件");
                    // Failure count goes up and continue keeps the byte offset unchanged, so the
                    // same range is rebuilt on the next pass.
                    partCount++;
                    continue;
                } else {
                    //更新任务
                    TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                    if(task != null) {
                        // Progress recorded up to the end of the part just stored.
                        task.setProcessedLength(endPos);
                        task.setTotalLength(fileSize);
                        TaskOrmDao.updateData(task);
                    }
                    partCount = 0;
                    //更新当前进度
                    if(null != progressListener){
                        progressListener.onNotifyProgress(endPos, fileSize);
                    }
                    // The ETag is added and the status saved before the temporary file is deleted.
                    etags.add(etag);
                    share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
                    //每次完整的上传,删除当前分块文件
                    mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                    Log.d(TAG, "第{" + tempPartIndex + "}分块上传成功，并删除第{" + tempPartIndex + "}分块的临时文件");
                    partOffsetIndex = tempPartIndex;
                }
            } else {
                // Already-stored part: the prepared copy is discarded and the failure count is
                // reset.
                mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                Log.d(TAG, "第{" + tempPartIndex + "}分块已经上传服务端，无需再次上传");
                partOffsetIndex = tempPartIndex; //分包进度跳跃
                partCount = 0;
            }
            // Byte offset moves only after a success or a skip.
            fileLastUploadLength = endPos;
        }
        
        //complete multipart upload
        if(partCount >= 3) {
            throw retException;
        }
        paramAuth = new HashMap<String, String>();
        String Token_UploadId = "\"uploadId\":\"" + uploadId + "\",";
        String Token_ObjectName = "\"objectName\":\"" + initToken.mUpLoadParams.getmObjectName() + "\"";
        // Completion body without a part number.
        String requestJson = "{" + Token_UploadId + Token_ObjectName + "}";
        for(int i = 0; i < 3; i++) {
            // Up to three attempts for completion headers from the by-id token method.
            String completeUploadToken = getCompleteMultipartUploadTokenById(accessToken, UUID.fromString(dentryId), requestJson, haParmInf);
            
            try {
                completeToken = ClientResourceUtils.stringToObj(completeUploadToken, S3UpLoadToken.class);
                paramAuth.put("Date", completeToken.mUpLoadParams.getmUploadDate());
                paramAuth.put("Authorization", completeToken.mUpLoadParams.getmUploadToken());
                paramAuth.put("Url", completeToken.mUpLoadParams.getmUploadUrl());
                paramAuth.put("Host", completeToken.mUpLoadParams.getmUploadHost());
                break;
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        // No completion headers: the cache is cleared so the next call starts a new multipart
        // upload.
        if(completeToken == null) {
            //complete失败清空缓存
            share.putString(cacheKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + requestJson);
        }
        try {
            // ETags in part order; any exception clears the cache and is rethrown.
            mS3UpLoader.completeMultipartUpload(paramAuth, uploadId, etags);
        } catch (Exception e){
            //补全失败同样需要清空缓存
            share.putString(cacheKey, "");
            throw e;
        }
        
        //complete成功后清空缓存
        share.putString(cacheKey, "");
        
        // Validation after the cache was cleared; the entry id comes from initToken, not from the
        // dentryId argument.
        for(int i = 0; i < 3; i++) {
            Dentry jsnDentry = null;
            try {
                ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                        + "dentries/actions/valid?serviceName=" + path
                        + "&dentryId=" + initToken.mDentryId
                        + "&session=" + session);
                clientResource.setConnectionTimeout(10000);
                clientResource.setReadTimeout(60000);
                jsnDentry = clientResource.put(Dentry.class);
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            // The first non-null answer completes the task row and triggers notify.
            if (jsnDentry != null) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(null != task) {
                    task.setProcessedLength(fileSize);
                    task.setTotalLength(fileSize);
                    task.setStatus(2);
                    task.setDentryId(jsnDentry.getDentryId().toString());
                    task.setDentryInfo(JsonUtils.obj2json(jsnDentry));
                    TaskOrmDao.updateData(task);
                }
                if(null != notify) { //通知服务器
                    if (!notify.toNotify()) { // 失败
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return jsnDentry;
            }
        }
        // Null after three failed validations; no exception is thrown here.
        return null;
    }

    /**
     * Single-request overwrite of the entry at dentryPath. The token is requested by path, file
     * name and user; pathParent is used only as serviceName when validating.
     */
    @Override
    public Dentry uploadCoverByPath(String pathParent, String accessToken, UUID session, INotify notify,
            String dentryPath, String fileName, Map<String, Object> haParmInf,
            File file, String userId, String taskId) throws Exception {
        // As in the other cover methods, the response is read only as upload parameters, with no
        // instant-upload check.
        String uploadToken = getUploadTokenByPath(accessToken, dentryPath, fileName, userId, file.length(), haParmInf);
        S3UpLoadToken s3Token = null;
        try {
            s3Token = ClientResourceUtils.stringToObj(uploadToken, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }            
        Map<String, String> paramAuth = new HashMap<String, String>();
        paramAuth.put("Date", s3Token.mUpLoadParams.getmUploadDate());
        paramAuth.put("Authorization", s3Token.mUpLoadParams.getmUploadToken());
        paramAuth.put("Url", s3Token.mUpLoadParams.getmUploadUrl());
        paramAuth.put("Host", s3Token.mUpLoadParams.getmUploadHost());
        // Only the exact string "success" leads on to validation.
        String result = mS3UpLoader.putObject(paramAuth, file);
        if (result.equals("success")) {
            // Up to three validation PUTs using the entry id from the token.
            for(int i = 0; i < 3; i++) {
                Dentry jsnDentry = null;
                try {
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + pathParent
                            + "&dentryId=" + s3Token.mDentryId
                            + "&session=" + session);
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(60000);
                    jsnDentry = clientResource.put(Dentry.class);
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // On a validated entry the task row gets full length and status 2, then notify
                // runs.
                if (jsnDentry != null) {
                    TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                    if(null != task) {
                        task.setProcessedLength(file.length());
                        task.setTotalLength(file.length());
                        task.setStatus(2);
                        task.setDentryId(jsnDentry.getDentryId().toString());
                        task.setDentryInfo(JsonUtils.obj2json(jsnDentry));
                        TaskOrmDao.updateData(task);
                    }
                    
                    if(null != notify) { //通知服务器
                        if (!notify.toNotify()) { // 失败
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    
                    return jsnDentry;
                }
            }
        }
        // Put failed or all three validations failed.
        throw new Exception("上传失败");
    }

    /**
     * Multipart overwrite of the entry at dentryPath. It follows the multipartUpload sequence with
     * the by-path token methods and no instant-upload check; the part file is named from
     * dentryPath.
     */
    @Override
    public Dentry multipartUploadCoverByPath(String pathParent, String accessToken, UUID session, INotify notify,
            IDataProcessListenerForAdapter progressListener,
            String dentryPath, String fileName, Map<String, Object> haParmInf,
            File file, String userId, String taskId) throws Exception {
        Exception retException = new Exception("尝试次数超过三次，返回失败");
        //generate cacheKey
        long filePartSize = 1048576L;
        long fileSize = file.length();
        // Part count only feeds the cache key. Example: 1,048,577 bytes gives 2 parts, the second
        // a single byte.
        int partCount = (int)Math.ceil((float)fileSize * 1.0f / filePartSize);
        // The key ties resume state to user, part count, file name, part size, target path and the
        // local file's path, length and modification time. It holds no extension, unlike
        // multipartUpload.
        String md5Key = MD5.getMD5(userId + partCount + fileName + filePartSize + dentryPath
                + file.getAbsolutePath() + fileSize + file.lastModified());
        // The file name is appended after the hash in plain form.
        String cacheKey = md5Key + "_" + fileName;
        
        int partOffsetIndex = 0;
        long fileLastUploadLength = 0L;
        
        S3UpLoadToken initToken = null;
        S3UpLoadToken completeToken = null;
        String uploadId = null;
        ArrayList<String> etags = null;
        
        SharedPreferencesUtil share = new SharedPreferencesUtil(AppContextUtils.getContext());
        String jsonDownloadStatus = null;
        S3UploadStatus uploadStatus = null;
        // Empty or missing stored text means a fresh status object.
        jsonDownloadStatus = share.getString(cacheKey);
        if(jsonDownloadStatus != null && !jsonDownloadStatus.equals("")){
            uploadStatus = ClientResourceUtils.stringToObj(jsonDownloadStatus, S3UploadStatus.class);
        } else {
            uploadStatus = new S3UploadStatus();
        }
        Map<String, String> paramAuth = new HashMap<String, String>();
        
        if(uploadStatus.getInit_token() == null) {
            //初始化分块上传
            for(int i = 0; i < 3; i++) {
                // Up to three attempts for initiation headers by path and file name.
                String tempInitToken = getInitiateMultipartUploadTokenByPath(accessToken,
                        dentryPath, fileName, userId, file.length(), haParmInf);
                try {
                    initToken = ClientResourceUtils.stringToObj(tempInitToken, S3UpLoadToken.class);
                    paramAuth.put("Date", initToken.mUpLoadParams.getmUploadDate());
                    paramAuth.put("Authorization", initToken.mUpLoadParams.getmUploadToken());
                    paramAuth.put("Url", initToken.mUpLoadParams.getmUploadUrl());
                    paramAuth.put("Host", initToken.mUpLoadParams.getmUploadHost());
                    break;
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
            // Still null after three attempts, so the upload cannot be initiated.
            if(initToken == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }
            // The upload id is cached together with the init token as soon as initiation succeeds.
            uploadId = mS3UpLoader.initiateMultipartUpload(paramAuth);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadId);
            if(uploadId == null || TextUtils.isEmpty(uploadId)) {
                throw new Exception("初始化分块上传失败");
            } else {
                uploadStatus.setUpload_id(uploadId);
                uploadStatus.setInit_token(initToken);
                share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
            }
        } else {
            // Resumed case: the cached token and upload id are reused and initiation is skipped.
            initToken = uploadStatus.getInit_token();
            uploadId = uploadStatus.getUpload_id();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadId);
        }
        
        // Clears a cached status that has no upload id, then fails.
        if(TextUtils.isEmpty(uploadId)) {
            share.putString(cacheKey, "");
            throw new Exception("初始化分块上传失败");
        } else {
            // The ETag list is shared with uploadStatus and saved with it.
            if(uploadStatus.getEtags() == null) {
                etags = new ArrayList<String>();
                uploadStatus.setEtags(etags);
                share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
            } else {
                etags = uploadStatus.getEtags();
            }
        }
        
        //start multipart upload
        partCount = 0;
        RandomAccessFile raf = null;
        // Runs until the file is sent or one part fails three times in a row.
        while(fileLastUploadLength < fileSize && partCount < 3) {
            long lastUpFilePos = fileLastUploadLength;
            long endPos = fileLastUploadLength + filePartSize;
            // Clamps the last range to the file size.
            endPos = endPos > fileSize ? fileSize : endPos;
            
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            try {
                raf = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e) {
                if(e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                retException = e;
                raf = null;
            }
            // The temporary part file is named from dentryPath here.
            File uploadPartFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryPath, raf, lastUpFilePos, endPos);
            try {
                raf.close();
            } catch (IOException e) {
                if(e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                retException = e;
            }
            Log.d(TAG, "拷贝获取上传的文件");
            if(uploadPartFile == null){
                throw new Exception("分包失败，本地存储空间不足");
            }
            //任务暂停或者停止
            if(null != progressListener && progressListener.isStop()) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(6);
                    TaskOrmDao.updateData(task);
                }
                mIGetFile.dealWithAfterUpLoad(uploadPartFile);//停止的同时删除当前的分块的文件
                Log.d(TAG, "停止上传,删除临时文件 ");
                throw new TaskStopException("upload task is stop");
            } else if(null != progressListener && progressListener.isPause()) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(task != null) {
                    task.setStatus(5);
                    TaskOrmDao.updateData(task);
                }
                throw new TaskPauseException("upload task is pause");
            }
            
            int tempPartIndex = partOffsetIndex + 1;
            // Only parts past the stored ETag count are uploaded; earlier ones are skipped.
            if(tempPartIndex > etags.size()) {
                S3UpLoadToken tempPartToken = null;
                paramAuth = new HashMap<String, String>();
                
                String Token_UploadId = "\"uploadId\":\"" + uploadId + "\",";
                String Token_ObjectName = "\"objectName\":\"" + initToken.mUpLoadParams.getmObjectName() + "\",";
                String Token_ChunkNum = "\"chunkNum\":" + tempPartIndex;
                // Body such as {"uploadId":"u1","objectName":"a/b","chunkNum":1}.
                String requestJson = "{" + Token_UploadId + Token_ObjectName + Token_ChunkNum + "}";
                
                for(int i = 0; i < 3; i++) {
                    // Part headers come from the by-path token method, with up to three attempts.
                    String tempPartUploadToken = getMultipartUploadPartTokenByPath(accessToken, dentryPath, fileName, requestJson, haParmInf);
                    
                    try {
                        tempPartToken = ClientResourceUtils.stringToObj(tempPartUploadToken, S3UpLoadToken.class);
                        paramAuth.put("Date", tempPartToken.mUpLoadParams.getmUploadDate());
                        paramAuth.put("Authorization", tempPartToken.mUpLoadParams.getmUploadToken());
                        paramAuth.put("Url", tempPartToken.mUpLoadParams.getmUploadUrl());
                        paramAuth.put("Host", tempPartToken.mUpLoadParams.getmUploadHost());
                        break;
                    } catch (ResourceException e) {
                        if (e != null) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                if(tempPartToken == null) {
                    throw new Exception("第N个分块上传的Token信息获取失败：" + requestJson);
                }
                String etag = null;
                // An empty ETag marks the part as failed.
                etag = mS3UpLoader.multipartUploadPartByFile(paramAuth, uploadId, uploadPartFile);
                Log.d(TAG, "第{" + tempPartIndex + "}分块上传结果：" + etag);
                if(TextUtils.isEmpty(etag)) {
                    // 上传失败后删除当前分块的文件
                    mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                    Log.d(TAG, "第{" + tempPartIndex + "}分块上传失败，尝试重新上传...同时删除第{" + tempPartIndex + "}分块的临时文件");
                    // Retry without advancing the offset; three failures in a row end the loop.
                    partCount++;
                    continue;
                } else {
                    //更新任务
                    TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                    if(task != null) {
                        // Task progress is set to the end of the stored part.
                        task.setProcessedLength(endPos);
                        task.setTotalLength(fileSize);
                        TaskOrmDao.updateData(task);
                    }
                    partCount = 0;
                    //更新当前进度
                    if(null != progressListener){
                        progressListener.onNotifyProgress(endPos, fileSize);
                    }
                    // The ETag is added and the status saved right after each stored part.
                    etags.add(etag);
                    share.putString(cacheKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
                    //每次完整的上传,删除当前分块文件
                    mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                    Log.d(TAG, "第{" + tempPartIndex + "}分块上传成功，并删除第{" + tempPartIndex + "}分块的临时文件");
                    partOffsetIndex = tempPartIndex;
                }
            } else {
                // Skipped part: the copy is discarded and the failure count is reset.
                mIGetFile.dealWithAfterUpLoad(uploadPartFile);
                Log.d(TAG, "第{" + tempPartIndex + "}分块已经上传服务端，无需再次上传");
                partOffsetIndex = tempPartIndex; //分包进度跳跃
                partCount = 0;
            }
            // Offset advances after a success or a skip only.
            fileLastUploadLength = endPos;
        }
        
        //complete multipart upload
        if(partCount >= 3) {
            throw retException;
        }
        paramAuth = new HashMap<String, String>();
        String Token_UploadId = "\"uploadId\":\"" + uploadId + "\",";
        String Token_ObjectName = "\"objectName\":\"" + initToken.mUpLoadParams.getmObjectName() + "\"";
        // Completion body without a part number.
        String requestJson = "{" + Token_UploadId + Token_ObjectName + "}";
        for(int i = 0; i < 3; i++) {
            // Up to three attempts for completion headers by path.
            String completeUploadToken = getCompleteMultipartUploadTokenByPath(accessToken, dentryPath, fileName, requestJson, haParmInf);
            
            try {
                completeToken = ClientResourceUtils.stringToObj(completeUploadToken, S3UpLoadToken.class);
                paramAuth.put("Date", completeToken.mUpLoadParams.getmUploadDate());
                paramAuth.put("Authorization", completeToken.mUpLoadParams.getmUploadToken());
                paramAuth.put("Url", completeToken.mUpLoadParams.getmUploadUrl());
                paramAuth.put("Host", completeToken.mUpLoadParams.getmUploadHost());
                break;
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        // Without completion headers the cache is cleared so the next call starts over.
        if(completeToken == null) {
            //complete失败清空缓存
            share.putString(cacheKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + requestJson);
        }
        try {
            // ETags go in part order; a failure clears the cache and is rethrown.
            mS3UpLoader.completeMultipartUpload(paramAuth, uploadId, etags);
        } catch (Exception e){
            //补全失败同样需要清空缓存
            share.putString(cacheKey, "");
            throw e;
        }
        
        //complete成功后清空缓存
        share.putString(cacheKey, "");
        
        // Validation uses pathParent as serviceName and the entry id from the init token.
        for(int i = 0; i < 3; i++) {
            Dentry jsnDentry = null;
            try {
                ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                        + "dentries/actions/valid?serviceName=" + pathParent
                        + "&dentryId=" + initToken.mDentryId
                        + "&session=" + session);
                clientResource.setConnectionTimeout(10000);
                clientResource.setReadTimeout(60000);
                jsnDentry = clientResource.put(Dentry.class);
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            // The first non-null answer completes the task row and then passes through notify.
            if (jsnDentry != null) {
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if(null != task) {
                    task.setProcessedLength(fileSize);
                    task.setTotalLength(fileSize);
                    task.setStatus(2);
                    task.setDentryId(jsnDentry.getDentryId().toString());
                    task.setDentryInfo(JsonUtils.obj2json(jsnDentry));
                    TaskOrmDao.updateData(task);
                }
                if(null != notify) { //通知服务器
                    if (!notify.toNotify()) { // 失败
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return jsnDentry;
            }
        }
        // Null after three failed validations; the cache has already been cleared at this point.
        return null;
    }
}
