/*
 * Uploads a local file to object storage through the inherited mS3UpLoader, using server-issued
 * upload tokens, either as a new object (dentryId plus objectName), targeted by dentry UUID, or
 * targeted by path. Single-request methods send the whole file; multipart methods send 1 MiB
 * chunks and cache the upload id, init token and ETags in SharedPreferences so a repeat call with
 * the same inputs resumes. Afterwards a PUT to dentries/actions/valid fetches the dentry, which is
 * written to the TaskRecord for taskNo before INotify is asked. A false reply becomes an
 * exception; listener stop and pause set status 6 or 5 and throw.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.security.MD5;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.Utils;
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
 * The class keeps no fields of its own besides TAG; between calls, progress lives only in the
 * SharedPreferences cache and the TaskRecord rows, while storage requests go through the inherited
 * mS3UpLoader and chunk copies through the inherited mIGetFile.
 */
public class S3AdapterByToken extends PlatformAdapterByToken {
    /**
     * Log tag for the Log.d and Log.e calls below.
     */
    private final static String TAG = S3AdapterByToken.class.getSimpleName();
    /**
     * Sends the file in one putObject request to a new object under dentryId and objectName, then
     * marks the dentry valid and returns it. Throws when the put does not return "success", when
     * three validation attempts yield nothing, or when INotify refuses.
     */
    @Override
    public com.nd.smartcan.content.base.bean.Dentry upload(String serviceName,
                                                           String contentBaseUrl,
                                                           IGetToken getToken,
                                                           INotify notifyTicket,
                                                           String dentryId,
                                                           String objectName,
                                                           Map<String, Object> paramsOfUploadToken,
                                                           File file,
                                                           String md5,
                                                           String taskNo) throws Exception {
        //获取上传的Token
        String initUpLoadToken =
                getUploadToken(contentBaseUrl, dentryId, objectName, md5, file.length(), paramsOfUploadToken);
        // The token reply is read twice: first as loose JSON to look for a dentry_id key, then
        // below as an S3UpLoadToken.
        JSONObject json = null;
        try {
            json = new JSONObject(initUpLoadToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply carrying dentry_id is tried as a Dentry; if it qualifies below, the method
        // returns it without sending any bytes.
        if (json.has("dentry_id")) {
            Dentry dentryObj1Time = null;
            try {
                dentryObj1Time = JsonUtils.json2pojo(initUpLoadToken, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a parsed Dentry with type 2 and valid other than -1 short-circuits; any other
            // dentry_id reply falls through and is parsed as an upload token. The task record is
            // then filled as if the whole file had been sent: processed and total length both
            // equal file.length().
            if (dentryObj1Time != null && dentryObj1Time.getType() == 2 && dentryObj1Time.getValid() != -1) {
                // The record is looked up by taskNo and the constant 1; with no record, only the
                // notify step runs.
                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if (queryTaskRecord != null) {
                    queryTaskRecord.setStatus(2);
                    queryTaskRecord.setProcessedLength(file.length());
                    queryTaskRecord.setTotalLength(file.length());
                    queryTaskRecord.setDentryId(dentryObj1Time.getDentryId().toString());
                    queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentryObj1Time));
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                // A missing INotify counts as consent; a false return from toNotify aborts with an
                // exception after the task record has already been updated.
                boolean canNotifyServer = true;
                if (notifyTicket != null) {
                    canNotifyServer = notifyTicket.toNotify();
                }
                if (!canNotifyServer) {
                    throw new Exception("上传失败：通知业务服务器返回失败");
                }
                return dentryObj1Time;
            }
        }
        // The same reply, now parsed as an S3UpLoadToken, supplies the signing fields and the
        // dentry id used for validation.
        S3UpLoadToken serializedToken = null;
        try {
            serializedToken = ClientResourceUtils.stringToObj(initUpLoadToken, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        // mS3UpLoader receives the signed Date and Authorization values together with the target
        // Url and Host in this one map; all four come from the token's mUpLoadParams.
        Map<String, String> mapHead = new HashMap<String, String>();
        mapHead.put("Date", serializedToken.mUpLoadParams.getmUploadDate());
        mapHead.put("Authorization", serializedToken.mUpLoadParams.getmUploadToken());
        mapHead.put("Url", serializedToken.mUpLoadParams.getmUploadUrl());
        mapHead.put("Host", serializedToken.mUpLoadParams.getmUploadHost());
        // Only the exact string "success" counts; any other result skips validation and reaches
        // the final throw.
        String putObjectResult = mS3UpLoader.putObject(mapHead, file);
        if (putObjectResult.equals("success")) {
            // One VALID token is requested for the new dentry and reused by all three validation
            // attempts, so a null or empty token makes every iteration skip and the method throws.
            TokenInfo putToken = getToken.getToken(IGetToken.TokenType.VALID, null, serializedToken.mDentryId.toString(),
                                                   "serviceName=" + serviceName
                                                   + "&dentryId=" + String.valueOf(serializedToken.mDentryId));
            //标记文件上传成功（服务端文件是生成或更新状态）
            for (int i = 0; i < 3; i++) {
                if (putToken == null || TextUtils.isEmpty(putToken.token)) {
                    continue;
                }
                Dentry dentryObj = null;
                try{
                    // The valid action URL carries serviceName, dentryId, token, policy and the
                    // URL-encoded date as query parameters, after the literal ${ContentBaseUrl}
                    // prefix.
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + serviceName + "&dentryId=" +
                            String.valueOf(serializedToken.mDentryId) + "&token=" +
                            putToken.token + "&policy=" + putToken.policy + "&date=" + Utils.urlEncode(putToken.dateTime));
                    // Allows 10 s to connect and 60 s to read the reply.
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(1000*60);
                    // A ResourceException is logged and leaves dentryObj null, so the loop moves
                    // on to the next of its three attempts without delay.
                    dentryObj = clientResource.put(Dentry.class);
                }catch(ResourceException e){
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // The first non-null reply wins: the record gets full length, status 2 and the
                // dentry JSON, then INotify is asked as in the shortcut path.
                if (dentryObj != null) {
                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(file.length());
                        queryTaskRecord.setTotalLength(file.length());
                        queryTaskRecord.setStatus(2);
                        queryTaskRecord.setDentryId(dentryObj.getDentryId().toString());
                        queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentryObj));
                        TaskOrmDao.updateData(queryTaskRecord);
                    }
                    boolean canNotifyServer = true;
                    if (notifyTicket != null) {
                        canNotifyServer = notifyTicket.toNotify();
                    }
                    if (!canNotifyServer) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                    return dentryObj;
                }
            }
        }
        // Reached when putObject fails or when all three validation attempts produce no dentry.
        throw new Exception("上传失败");
    }

    /**
     * Resumable chunked upload of a new object under dentryId and objectName. Order: load or
     * create cached status, initiate the multipart upload once, send each 1 MiB chunk not yet
     * covered by the cached ETag list, complete with the ETags, clear the cache, then validate the
     * dentry. Returns null when validation never yields a dentry.
     */
    @Override
    public Dentry multipartUpload(String serviceName,
                                  String contentBaseUrl,
                                  IGetToken getToken,
                                  INotify notifyTicket,
                                  IDataProcessListenerForAdapter dataPro,
                                  String dentryId,
                                  String objectName,
                                  Map<String, Object> paramsOfUploadToken,
                                  File file,
                                  String md5,
                                  String taskNo) throws Exception {
        // Thrown when the chunk loop ends after three consecutive failures; a failure to open or
        // close the source file replaces it with that exception.
        Exception exception = new Exception("尝试次数超过三次，返回失败");
        //上传文件名
        String upLoadFileName;
        //定义初始化返回的Token对象，文件上传需要用到里面的参数信息
        S3UpLoadToken s3Init = null;
        //定义初始化返回的对象，继续上传需要用到
        String uploadID = null;
        //定义初始化返回的对象，完成整个文件需要
        ArrayList<String> mListTag = null;
        //读取的开始位置
        long lastUpFilePos = 0;
        //读取的结束位置
        long endPos = 0;
        //每次读取一个小文件上传  每个分块的大小（单位字节）
        final long dutySize = 1048576;
        // Example: a 2,500,000-byte file gives zhunks = ceil(2500000 / 1048576) = ceil(2.38) = 3,
        // so chunks [0, 1048576), [1048576, 2097152) and [2097152, 2500000). The division is done
        // in float.
        long fileSize = file.length();
        //总共分块数
        int zhunks = (int) Math.ceil(fileSize * 1.0F / dutySize);

        // dentryId doubles as the readable suffix of the cache key below.
        upLoadFileName = dentryId;

        // Cache key: MD5 of md5, chunk count, objectName, dentryId and chunk size joined as
        // strings, plus "_" and dentryId. The same file sent to the same target with the same
        // chunk size finds the same entry; any change in content, name or size starts a fresh
        // upload.
        String filePath = MD5.getMD5(md5 + zhunks + objectName + dentryId + dutySize) + "_" + upLoadFileName;

        //查看当前操作是否执行过，以至于可以存在缓存中直接使用
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        // A null or empty stored value means no upload is in progress for this key; cleared
        // entries are stored as "" rather than removed.
        String jsonParams = util.getString(filePath);
        S3UploadStatus status = null;
        if (jsonParams == null || jsonParams.equals("")) {
            status = new S3UploadStatus();
        } else {
            status = ClientResourceUtils.stringToObj(jsonParams, S3UploadStatus.class);
        }
        //初始化分块上传
        if (status.getInit_token() == null) {
            //缓存中没有初始化结果，重新初始化分块上传
            Map<String, String> headPara = new HashMap<String, String>();
            // Up to three attempts; a reply that fails to parse as an S3UpLoadToken logs and
            // retries, while a qualifying dentry_id reply ends the method early.
            for (int i = 0; i < 3; i++) {
                //获取上传的Token
                String initUpLoadToken = getInitiateMultipartUploadToken(
                        contentBaseUrl, dentryId, objectName, md5, file.length(), paramsOfUploadToken);

                JSONObject json = null;
                try {
                    json = new JSONObject(initUpLoadToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same shortcut as in upload: a dentry_id reply that parses to a Dentry of type 2
                // with valid not -1 is recorded and returned, before any multipart upload is
                // initiated.
                if (json.has("dentry_id")){
                    Dentry dentryObj1Time = null;
                    try {
                        dentryObj1Time = JsonUtils.json2pojo(initUpLoadToken, Dentry.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (dentryObj1Time != null && dentryObj1Time.getType() == 2 && dentryObj1Time.getValid() != -1) {
                        TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                        if (queryTaskRecord != null){
                            queryTaskRecord.setStatus(2);
                            queryTaskRecord.setProcessedLength(file.length());
                            queryTaskRecord.setTotalLength(file.length());
                            queryTaskRecord.setDentryId(dentryObj1Time.getDentryId().toString());
                            queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentryObj1Time));
                            TaskOrmDao.updateData(queryTaskRecord);
                        }

                        boolean canNotifyServer = true;
                        if( notifyTicket != null ) {
                            canNotifyServer = notifyTicket.toNotify();
                        }
                        if( !canNotifyServer ) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                        return dentryObj1Time;
                    }
                }

                try {
                    // Success here breaks out; headPara then holds the signing fields for the
                    // initiate request.
                    s3Init = ClientResourceUtils.stringToObj(initUpLoadToken, S3UpLoadToken.class);
                    headPara.put("Date", s3Init.mUpLoadParams.getmUploadDate());
                    headPara.put("Authorization", s3Init.mUpLoadParams.getmUploadToken());
                    headPara.put("Url", s3Init.mUpLoadParams.getmUploadUrl());
                    headPara.put("Host", s3Init.mUpLoadParams.getmUploadHost());
                    break;
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    continue;
                }
            }
            // Three failed parses leave s3Init null and abort before anything is stored in the
            // cache.
            if (s3Init == null) {
                exception = new Exception("初始化分块上传的Token信息获取");
                throw exception;
            }
            // The storage side returns the upload id that every later part and the complete call
            // must carry.
            uploadID = mS3UpLoader.initiateMultipartUpload(headPara);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadID);
            if (uploadID == null || TextUtils.isEmpty(uploadID)) {
                exception = new Exception("初始化分块上传失败");
                throw exception;
            }
            // The id and init token are saved immediately, so a crash or pause after this point
            // resumes with the same upload id instead of initiating a new one.
            status.setUpload_id(uploadID);
            status.setInit_token(s3Init);
            util.putString(filePath, ClientResourceUtils.turnObjectToJsonParams(status));
        } else {
            // Resuming: the cached init token and id are reused, so no new init token is fetched
            // and the part tokens below name the cached object.
            s3Init = status.getInit_token();
            uploadID = status.getUpload_id();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadID);
        }

        // Covers both branches; an empty id, fresh or cached, clears the cache entry so the next
        // call initiates again.
        if (TextUtils.isEmpty(uploadID)) {
            util.putString(filePath, "");
            exception = new Exception("初始化分块上传失败");
            throw exception;
        }
        //获取分块上传过程结果集合数据
        if (status.getEtags() == null) {
            // A new empty ETag list is saved with the status; index i of this list holds the ETag
            // of part i + 1.
            mListTag = new ArrayList<String>();
            status.setEtags(mListTag);
            util.putString(filePath, ClientResourceUtils.turnObjectToJsonParams(status));
        } else {
            // Cached ETags mark parts already accepted; their count decides how many leading
            // chunks the loop skips.
            mListTag = status.getEtags();
        }

        //继续分块上传
        int uploadedParts = 0;
        // Counts consecutive failed uploads of the current chunk; it is reset after any chunk that
        // succeeds or is skipped, so three failures in a row end the loop.
        int errorTime = 0;
        RandomAccessFile oSavedFile = null;
        //分块上传出错后重新上传当前分块，连续失败3次后结束
        while (lastUpFilePos < fileSize && errorTime < 3) {
            // The last chunk is clipped to the file end; with 2,500,000 bytes and start 2097152,
            // endPos becomes 2500000 instead of 3145728.
            if (lastUpFilePos + dutySize > fileSize) {
                endPos = fileSize;
            } else {
                endPos = lastUpFilePos + dutySize;
            }
            //从文件的指定位置读入内存
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            // The source is reopened read-only for each chunk and closed right after the copy,
            // before any network call for that chunk.
            try {
                //读取文件 rw 可读写，r只读
                oSavedFile = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e1) {
                if (e1 != null) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }
                exception = e1;
                oSavedFile = null;
            }
            // mIGetFile copies bytes lastUpFilePos to endPos into a temporary file, passing
            // dentryId; this copy is made even for chunks that will be skipped.
            File dataFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryId, oSavedFile, lastUpFilePos, endPos);
            try {
                oSavedFile.close();
            } catch (IOException e1) {
                if (e1 != null) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }
                exception = e1;
            }
            Log.d(TAG, "拷贝获取上传的文件");
            //拷贝获取上传的文件
            if (dataFile == null) {
                //上传文件失败-抛出异常
                exception = new Exception("分包失败，本地存储空间不足");
                // A null copy aborts the whole upload at once, without counting toward the three
                // retries; the cache is kept so a later call can resume.
                throw exception;
            }
            // Stop is checked after the copy: the task row gets status 6, the temp file is
            // deleted, and TaskStopException propagates; the cache entry survives.
            if (dataPro != null && dataPro.isStop()) {
                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if (queryTaskRecord != null) {
                    queryTaskRecord.setStatus(6);
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                mIGetFile.dealWithAfterUpLoad(dataFile);
                Log.d(TAG, "停止上传,删除临时文件 ");

                throw new TaskStopException("upload task is stop");
            }

            // Pause sets status 5 and throws TaskPauseException; the cached upload id and ETags
            // stay, so the next call with the same inputs continues from the first unsent chunk.
            if (dataPro != null && dataPro.isPause()) {
                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if (queryTaskRecord != null) {
                    queryTaskRecord.setStatus(5);
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                throw new TaskPauseException("upload task is pause");
            }
            // Parts are numbered from 1. While partNumber is no more than the cached ETag count
            // the part is skipped; with 2 cached ETags, parts 1 and 2 are skipped and part 3 is
            // the first sent.
            int partNumber = uploadedParts + 1;
            //上传文件
            if (partNumber > mListTag.size()) {
                //获取当前分块上传的Token
                Map<String, String> headPara = new HashMap<String, String>();
                // Part token request body, for example
                // {"uploadId":"U","objectName":"N","chunkNum":3}, where U is the upload id and N
                // is the object name from the init token.
                String tokenMultiUploadInfo = "{\"uploadId\":\""
                        + uploadID
                        + "\""
                        + ",\"objectName\":\""
                        + s3Init.mUpLoadParams
                        .getmObjectName()
                        + "\""
                        + ",\"chunkNum\":"
                        + partNumber
                        + "}";
                S3UpLoadToken uploadToken = null;
                // Each part gets its own signed headers; up to three attempts, and a
                // ResourceException from parsing retries.
                for (int i = 0; i < 3; i++) {
                    String s3TokenJson = getMultipartUploadPartToken(contentBaseUrl,
                            dentryId,
                            objectName,
                            tokenMultiUploadInfo,
                            paramsOfUploadToken);

                    try {
                        uploadToken = ClientResourceUtils.stringToObj(s3TokenJson, S3UpLoadToken.class);
                        headPara.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
                        headPara.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
                        headPara.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
                        headPara.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
                        break;
                    } catch (ResourceException e) {
                        if (e != null) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                        continue;
                    }
                }
                // No part token after three attempts aborts without touching the cache, so the
                // part can be retried by a later call.
                if (uploadToken == null) {
                    exception = new Exception("第N个分块上传的Token信息获取失败：" + tokenMultiUploadInfo);
                    throw exception;

                } else {
                    // Returns the part's ETag; an empty value means the part was not accepted.
                    String strTag = mS3UpLoader
                            .multipartUploadPartByFile(headPara, uploadID, dataFile);
                    Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传结果：" + strTag);
                    // The temp file is deleted and the loop repeats the same chunk, because
                    // lastUpFilePos and uploadedParts are unchanged and the chunk is copied again
                    // on the next pass.
                    if (TextUtils.isEmpty(strTag)) {
                        errorTime++;
                        mIGetFile.dealWithAfterUpLoad(dataFile);
                        Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传失败，尝试重新上传...同时删除第{"
                                + String.valueOf(partNumber) + "}分块的临时文件");
                        continue;
                    }

                    // Progress stored is the end offset of this chunk against the full size, e.g.
                    // 2097152 of 2500000 after part 2.
                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(
                            taskNo,
                            1);
                    if (queryTaskRecord != null){
                        queryTaskRecord.setProcessedLength(endPos);
                        queryTaskRecord.setTotalLength(fileSize);
                        TaskOrmDao.updateData(queryTaskRecord);
                    }

                    // The listener gets the same byte counts; skipped chunks report no progress.
                    if (dataPro != null) {
                        dataPro.onNotifyProgress(endPos, fileSize);
                    }

                    //上传文件完成，将tag保存
                    mListTag.add(strTag);
                    // Status is saved after the ETag is appended, so a later resume sees this part
                    // as done; parts are sent in order, keeping the list in ascending part order
                    // for the complete call.
                    util.putString(filePath, ClientResourceUtils.turnObjectToJsonParams(status));
                    // 删除临时文件
                    mIGetFile.dealWithAfterUpLoad(dataFile);
                    Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传成功，并删除第{" +
                            String.valueOf(partNumber) + "}分块的临时文件");
                    // Advancing both counters only on success keeps lastUpFilePos equal to
                    // uploadedParts * 1048576 until the final clipped chunk.
                    lastUpFilePos = endPos;
                    uploadedParts = partNumber;
                }
            } else {
                // 删除临时文件
                mIGetFile.dealWithAfterUpLoad(dataFile);
                // Skipped chunk: its temp copy is deleted and both counters advance as if it had
                // been sent.
                Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块已经上传服务端，无需再次上传");
                uploadedParts = partNumber;
                lastUpFilePos = endPos;
            }
            // Reached after a sent or skipped chunk, never after a failed one, which ends its pass
            // with continue.
            errorTime = 0;
        }

        // Three straight failures of one chunk: the cache is kept, so the next call retries from
        // that chunk.
        if (errorTime >= 3) {
            throw exception;
        }

        Map<String, String> headPara = new HashMap<String, String>();
        // Complete request body, e.g. {"uploadId":"U","objectName":"N"}; no chunk number.
        String tokenMultiUploadInfo = "{\"uploadId\":\""
                + uploadID
                + "\",\"objectName\":\""
                + s3Init.mUpLoadParams.getmObjectName()
                + "\"}";
        S3UpLoadToken uploadToken = null;
        // Up to three attempts to fetch the complete token, retrying on parse failure.
        for (int i = 0; i < 3; i++) {
            String s3TokenJson = getCompleteMultipartUploadToken(
                    contentBaseUrl, dentryId, objectName, tokenMultiUploadInfo, paramsOfUploadToken);
            try {
                uploadToken = ClientResourceUtils.stringToObj(s3TokenJson,
                        S3UpLoadToken.class);
                headPara.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
                headPara.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
                headPara.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
                headPara.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
                break;
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                continue;
            }
        }
        // Failure to get the complete token clears the cache, so the next call starts a new
        // multipart upload from part 1.
        if (uploadToken == null) {
            util.putString(filePath, "");
            exception = new Exception("完成分块上传的Token信息获取失败：" + tokenMultiUploadInfo);
            throw exception;
        } else {
            try {
                // Sends every cached ETag with the upload id; a thrown exception clears the cache
                // before propagating, with the same restart effect.
                mS3UpLoader.completeMultipartUpload(headPara,
                        uploadID,
                        mListTag);
            } catch (Exception e) {
                util.putString(filePath, "");
                throw e;
            }
            // Once the parts are combined the cache entry is cleared, so a later call with the
            // same inputs starts fresh.
            util.putString(filePath, "");
            Dentry dentry = null;
            // Validation uses the dentry id from the init token, which on resume is the cached
            // one.
            TokenInfo putToken = getToken.getToken(IGetToken.TokenType.VALID, null, s3Init.mDentryId.toString(),
                    "serviceName=" + serviceName
                    + "&dentryId=" + String.valueOf(s3Init.mDentryId));
            //标记文件上传成功（服务端文件是生成或更新状态）
            for (int i = 0; i < 3; i++) {
                try{
                    // A null or empty VALID token makes all three passes skip, and the method
                    // falls through to return null.
                    if (putToken == null || TextUtils.isEmpty(putToken.token)) {
                        continue;
                    }
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + serviceName + "&dentryId=" + String.valueOf(s3Init.mDentryId) + "&token=" +
                            putToken.token + "&policy=" + putToken.policy + "&date=" + Utils.urlEncode(putToken.dateTime));
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(1000*60);
                    dentry = clientResource.put(Dentry.class);
                }catch(ResourceException e){
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // The first dentry returned wins: the task row gets full length, status 2, the
                // dentry id and JSON, then INotify decides between returning it and throwing.
                if (dentry != null) {

                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(fileSize);
                        queryTaskRecord.setTotalLength(fileSize);
                        queryTaskRecord.setStatus(2);
                        queryTaskRecord.setDentryId(dentry.getDentryId().toString());
                        queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(queryTaskRecord);
                    }
                    boolean canNotifyServer = true;
                    if (notifyTicket != null) {
                        canNotifyServer = notifyTicket.toNotify();
                    }
                    if (!canNotifyServer) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                    return dentry;
                }
            }
        }
        // Reached when no validation attempt returns a dentry; this path returns null rather than
        // throwing.
        return null;
    }

    /**
     * Single-request upload targeted by dentry UUID: fetch a token by id, putObject the whole
     * file, then mark valid and return the dentry. No dentry_id shortcut is checked here. dentryId
     * must be a UUID string, since UUID.fromString throws IllegalArgumentException otherwise.
     */
    @Override
    public com.nd.smartcan.content.base.bean.Dentry uploadCoverById(String serviceName,
                                                                     String contentBaseUrl,
                                                                     IGetToken getToken,
                                                                     INotify notifyTicket,
                                                                     String dentryId,
                                                                     Map<String, Object> paramsOfUploadToken,
                                                                     File file,
                                                                     String md5,
                                                                     String taskNo) throws Exception {
        //获取上传的Token
        String upLoadInfo = getUploadTokenById(contentBaseUrl,
                UUID.fromString(dentryId),
                md5,
                file.length(),
                paramsOfUploadToken);

        // The reply is parsed only as an S3UpLoadToken; its mUpLoadParams supply the four header
        // values.
        S3UpLoadToken s3Init = null;
        try {
            s3Init = ClientResourceUtils.stringToObj(upLoadInfo,
                    S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        Map<String, String> headPara = new HashMap<String, String>();
        headPara.put("Date", s3Init.mUpLoadParams.getmUploadDate());
        headPara.put("Authorization", s3Init.mUpLoadParams.getmUploadToken());
        headPara.put("Url", s3Init.mUpLoadParams.getmUploadUrl());
        headPara.put("Host", s3Init.mUpLoadParams.getmUploadHost());

        // Anything other than the exact string "success" goes straight to the final throw.
        String isSucess = mS3UpLoader.putObject(headPara, file);
        if (isSucess.equals("success")) {
            // The VALID token is requested once with the caller's dentryId and shared by the three
            // attempts below.
            TokenInfo putToken = getToken.getToken(IGetToken.TokenType.VALID, null, dentryId,
                                                   "serviceName=" + serviceName
                                                   + "&dentryId=" + dentryId);
            // Three attempts at most; a missing token skips each one, and a ResourceException is
            // logged and retried.
            for (int i = 0; i < 3; i++) {
                Dentry obj = null;
                try{
                    //标记文件上传成功（服务端文件是生成或更新状态）
                    if (putToken == null || TextUtils.isEmpty(putToken.token)) {
                        continue;
                    }
                    // The URL takes its dentryId from the upload token's mDentryId; the date value
                    // is passed through Utils.urlEncode.
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + serviceName + "&dentryId=" + String.valueOf(s3Init.mDentryId) + "&token=" +
                            putToken.token + "&policy=" + putToken.policy + "&date=" + Utils.urlEncode(putToken.dateTime));

                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(1000*60);
                    obj = clientResource.put(Dentry.class);
                }catch(ResourceException e){
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // On the first dentry, the task row is set to full length and status 2 with the
                // dentry JSON, then INotify is consulted.
                if (obj != null) {
                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(file.length());
                        queryTaskRecord.setTotalLength(file.length());
                        queryTaskRecord.setStatus(2);
                        queryTaskRecord.setDentryId(obj.getDentryId().toString());
                        queryTaskRecord.setDentryInfo(JsonUtils.obj2json(obj));
                        TaskOrmDao.updateData(queryTaskRecord);
                    }
                    boolean canNotifyServer = true;
                    if (notifyTicket != null) {
                        canNotifyServer = notifyTicket.toNotify();
                    }
                    if (!canNotifyServer) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                    return obj;
                }
            }
        }
        //上传文件失败-抛出异常
        throw new Exception("上传失败");
    }

    /**
     * Resumable chunked upload targeted by dentry UUID; same steps as multipartUpload but with the
     * ById token getters and without the dentry_id shortcut. dentryId must parse as a UUID at each
     * token call.
     */
    @Override
    public Dentry multipartUploadCoverById(String serviceName,
                                           String contentBaseUrl,
                                           IGetToken getToken,
                                           INotify notifyTicket,
                                           IDataProcessListenerForAdapter dataPro,
                                           String dentryId,
                                           Map<String, Object> paramsOfUploadToken,
                                           File file,
                                           String md5,
                                           String taskNo) throws Exception {
        // Default error for three consecutive chunk failures; file open or close errors overwrite
        // it.
        Exception exception = new Exception("尝试次数超过三次，返回失败");
        //定义初始化返回的Token对象，文件上传需要用到里面的参数信息
        S3UpLoadToken s3Init = null;
        //定义初始化返回的对象，继续上传需要用到
        String uploadID = null;
        //定义初始化返回的对象，完成整个文件需要
        ArrayList<String> mListTag = null;
        //读取的开始位置
        long lastUpFilePos = 0;
        //读取的结束位置
        long endPos = 0;
        //每次读取一个小文件上传  每个分块的大小（单位字节）
        final long dutySize = 1048576;
        // zhunks is ceil(fileSize / 1048576): a 1048576-byte file gives 1 chunk, a 1048577-byte
        // file gives 2.
        long fileSize = file.length();
        //总共分块数
        int zhunks = (int) Math.ceil(fileSize * 1.0F / dutySize);

        // Key is MD5 of md5, chunk count, dentryId and chunk size, plus "_" and dentryId;
        // objectName plays no part here.
        String file_path = MD5.getMD5(md5 + zhunks + dentryId + dutySize) + "_" + dentryId;
        //查看当前操作是否执行过，以至于可以存在缓存中直接使用
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        // An empty or absent value starts a new status; otherwise the stored JSON is parsed back.
        String jsonParams = util.getString(file_path);
        S3UploadStatus status = null;
        if (jsonParams == null || jsonParams.equals("")) {
            status = new S3UploadStatus();
        } else {
            status = ClientResourceUtils.stringToObj(jsonParams, S3UploadStatus.class);
        }
        //初始化分块上传
        if (status.getInit_token() == null) {
            //缓存中没有初始化结果，重新初始化分块上传
            Map<String, String> headPara = new HashMap<String, String>();
            // Up to three attempts to get an initiate token by UUID; a parse failure logs and
            // retries.
            for (int i = 0; i < 3; i++) {
                //获取上传的Token
                String initUpLoadToken = getInitiateMultipartUploadTokenById(contentBaseUrl,
                        UUID.fromString(dentryId),
                        md5,
                        file.length(),
                        paramsOfUploadToken);
                try {
                    s3Init = ClientResourceUtils.stringToObj(initUpLoadToken,
                            S3UpLoadToken.class);

                    headPara.put("Date", s3Init.mUpLoadParams.getmUploadDate());
                    headPara.put("Authorization", s3Init.mUpLoadParams.getmUploadToken());
                    headPara.put("Url", s3Init.mUpLoadParams.getmUploadUrl());
                    headPara.put("Host", s3Init.mUpLoadParams.getmUploadHost());
                    break;
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    continue;
                }
            }
            // All three attempts failed; nothing has been cached yet.
            if (s3Init == null) {
                exception = new Exception("初始化分块上传的Token信息获取");
                throw exception;
            }
            // Upload id from storage; an empty one aborts before caching.
            uploadID = mS3UpLoader.initiateMultipartUpload(headPara);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadID);
            if (uploadID == null || TextUtils.isEmpty(uploadID)) {
                exception = new Exception("初始化分块上传失败");
                throw exception;
            }
            // Persisting the id and init token now lets an interrupted run resume without
            // initiating again.
            status.setUpload_id(uploadID);
            status.setInit_token(s3Init);
            util.putString(file_path, ClientResourceUtils.turnObjectToJsonParams(status));
        } else {
            // Cached run: reuse the stored init token and upload id.
            s3Init = status.getInit_token();
            uploadID = status.getUpload_id();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadID);
        }
        // An empty cached id clears the entry so the next call starts over.
        if (TextUtils.isEmpty(uploadID)) {
            util.putString(file_path, "");
            exception = new Exception("初始化分块上传失败");
            throw exception;
        }

        //获取分块上传过程结果集合数据
        if (status.getEtags() == null) {
            // Fresh ETag list, saved at once; its size later counts finished leading parts.
            mListTag = new ArrayList<String>();
            status.setEtags(mListTag);
            util.putString(file_path, ClientResourceUtils.turnObjectToJsonParams(status));
        } else {
            mListTag = status.getEtags();
        }

        //继续分块上传
        int uploadedParts = 0;
        RandomAccessFile oSavedFile = null;
        // Consecutive failure counter for the current chunk, reset after each chunk that is sent
        // or skipped.
        int errorTime = 0;
        //分块上传出错后重新上传当前分块，连续失败3次后结束
        while (lastUpFilePos < fileSize && errorTime < 3) {
            // Chunk bounds are [lastUpFilePos, endPos), the last one cut at fileSize.
            if (lastUpFilePos + dutySize > fileSize) {
                endPos = fileSize;
            } else {
                endPos = lastUpFilePos + dutySize;
            }
            //从文件的指定位置读入内存
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            // Read-only handle opened per chunk and closed after mIGetFile copies the range.
            try {
                //读取文件 rw 可读写，r只读
                oSavedFile = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e1) {
                if (e1 != null) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }
                exception = e1;
                oSavedFile = null;
            }
            // Temporary copy of this chunk, made before the stop and pause checks.
            File dataFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryId, oSavedFile, lastUpFilePos, endPos);
            try {
                oSavedFile.close();
            } catch (IOException e1) {
                if (e1 != null) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }
                exception = e1;
            }
            Log.d(TAG, "拷贝获取上传的文件");

            //拷贝获取上传的文件
            if (dataFile == null) {
                //上传文件失败-抛出异常
                exception = new Exception("分包失败，本地存储空间不足");
                throw exception;
            }
            // Stop: status 6, temp copy deleted, TaskStopException; the SharedPreferences entry is
            // left for a later resume.
            if (dataPro != null && dataPro.isStop()) {

                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if (queryTaskRecord != null) {
                    queryTaskRecord.setStatus(6);
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                mIGetFile.dealWithAfterUpLoad(dataFile);
                Log.d(TAG, "停止上传,删除临时文件 ");
                throw new TaskStopException("upload task is stop");
            }

            // Pause: status 5 and TaskPauseException; cached progress stays.
            if (dataPro != null && dataPro.isPause()) {

                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if (queryTaskRecord != null) {
                    queryTaskRecord.setStatus(5);
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                throw new TaskPauseException("upload task is pause");
            }
            // A part is sent only when its number exceeds the cached ETag count; with 1 cached
            // ETag, part 1 is skipped and part 2 is sent.
            int partNumber = uploadedParts + 1;
            //上传文件
            if (partNumber > mListTag.size()) {
                //获取当前分块上传的Token
                Map<String, String> headPara = new HashMap<String, String>();
                // Body for the per-part token, such as
                // {"uploadId":"U","objectName":"N","chunkNum":2}.
                String tokenMultiUploadInfo = "{\"uploadId\":\""
                        + uploadID
                        + "\""
                        + ",\"objectName\":\""
                        + s3Init.mUpLoadParams.getmObjectName()
                        + "\""
                        + ",\"chunkNum\":"
                        + partNumber
                        + "}";
                S3UpLoadToken uploadToken = null;
                // Three tries for the part token by UUID; parse failures retry.
                for (int i = 0; i < 3; i++) {
                    String s3TokenJson = getMultipartUploadPartTokenById(
                            contentBaseUrl, UUID.fromString(dentryId), tokenMultiUploadInfo, paramsOfUploadToken);

                    try {
                        uploadToken = ClientResourceUtils.stringToObj(s3TokenJson, S3UpLoadToken.class);

                        headPara.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
                        headPara.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
                        headPara.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
                        headPara.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
                        break;
                    } catch (ResourceException e) {
                        if (e != null) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                        continue;
                    }

                }
                // Without a part token the method throws, keeping the cache for a later retry.
                if (uploadToken == null) {
                    exception = new Exception("第N个分块上传的Token信息获取失败：" + tokenMultiUploadInfo);
                    throw exception;
                } else {
                    // Uploads the chunk copy and yields its ETag; an empty value counts as a
                    // failure.
                    String strTag = mS3UpLoader
                            .multipartUploadPartByFile(headPara, uploadID, dataFile);
                    Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传结果：" + strTag);
                    // Failure: the copy is deleted and continue skips the position update at the
                    // loop end, so the same range is copied and sent again.
                    if (TextUtils.isEmpty(strTag)) {
                        errorTime++;

                        // 删除临时文件
                        mIGetFile.dealWithAfterUpLoad(dataFile);
                        Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传失败，尝试重新上传...同时删除第{"
                                + String.valueOf(partNumber) + "}分块的临时文件");
                        continue;
                    }

                    // Records bytes through endPos of fileSize; after the first of three chunks of
                    // a 2,500,000-byte file, 1048576 of 2500000.
                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(endPos);
                        queryTaskRecord.setTotalLength(fileSize);
                        TaskOrmDao.updateData(queryTaskRecord);
                    }
                    if (dataPro != null) {
                        dataPro.onNotifyProgress(endPos, fileSize);
                    }
                    //上传文件完成，将tag保存
                    mListTag.add(strTag);
                    // Status is saved after the ETag is appended, keeping ETags in ascending part
                    // order for completion.
                    util.putString(file_path, ClientResourceUtils.turnObjectToJsonParams(status));
                    // 删除临时文件
                    mIGetFile.dealWithAfterUpLoad(dataFile);
                    Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传成功，并删除第{" +
                            String.valueOf(partNumber) + "}分块的临时文件");
                    // Only this counter moves here; lastUpFilePos advances once at the loop end
                    // for both sent and skipped chunks.
                    uploadedParts = partNumber;
                }
            } else {

                // 删除临时文件
                mIGetFile.dealWithAfterUpLoad(dataFile);
                // Already-sent part: delete the fresh copy and count it, without any request.
                Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块已经上传服务端，无需再次上传");
                uploadedParts = partNumber;
            }
            // Reset only after a chunk is done, so errorTime counts failures in a row of one
            // chunk.
            errorTime = 0;
            // Moves to the next chunk; failed passes never reach this line.
            lastUpFilePos = endPos;
        }

        // Three failures in a row: throw while keeping the cache for resumption.
        if (errorTime >= 3) {
            throw exception;
        }

        Map<String, String> headPara = new HashMap<String, String>();
        // Completion body with upload id and object name only, e.g.
        // {"uploadId":"U","objectName":"N"}.
        String tokenMultiUploadInfo = "{\"uploadId\":\"" + uploadID
                + "\",\"objectName\":\"" + s3Init.mUpLoadParams.getmObjectName() + "\"}";
        S3UpLoadToken uploadToken = null;
        // Up to three attempts for the complete token, retrying on parse failure.
        for (int i = 0; i < 3; i++) {
            String s3TokenJson = getCompleteMultipartUploadTokenById(
                    contentBaseUrl, UUID.fromString(dentryId), tokenMultiUploadInfo, paramsOfUploadToken);
            try {
                uploadToken = ClientResourceUtils.stringToObj(s3TokenJson, S3UpLoadToken.class);

                headPara.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
                headPara.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
                headPara.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
                headPara.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
                break;
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                continue;
            }

        }
        // No complete token: clear the cache so the next call initiates a new upload.
        if (uploadToken == null) {
            util.putString(file_path, "");
            exception = new Exception("完成分块上传的Token信息获取失败：" + tokenMultiUploadInfo);
            throw exception;

        } else {
            // Combine all parts; on an exception the cache is cleared before rethrowing.
            try {
                mS3UpLoader.completeMultipartUpload(headPara,
                        uploadID,
                        mListTag);
            } catch (Exception e) {
                util.putString(file_path, "");
                throw e;
            }
            // Completed upload: the cache entry is cleared.
            util.putString(file_path, "");
            Dentry dentry = null;
            // VALID token fetched once for the caller's dentryId and reused by all three attempts.
            TokenInfo putToken = getToken.getToken(IGetToken.TokenType.VALID, null, dentryId,
                    "serviceName=" + serviceName
                    + "&dentryId=" + dentryId);
            //标记文件上传成功（服务端文件是生成或更新状态）
            for (int i = 0; i < 3; i++) {
                try{
                    // A missing token makes every pass skip, ending in the null return.
                    if (putToken == null || TextUtils.isEmpty(putToken.token)) {
                        continue;
                    }
                    // The valid action URL names the caller's dentryId; timeouts are 10 s to
                    // connect and 60 s to read.
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + serviceName + "&dentryId=" + dentryId + "&token=" +
                            putToken.token + "&policy=" + putToken.policy + "&date=" + Utils.urlEncode(putToken.dateTime));
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(1000*60);
                    dentry = clientResource.put(Dentry.class);
                }catch(ResourceException e){
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // First dentry returned: record full length, status 2 and dentry JSON, then ask
                // INotify.
                if (dentry != null) {

                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(fileSize);
                        queryTaskRecord.setTotalLength(fileSize);
                        queryTaskRecord.setStatus(2);
                        queryTaskRecord.setDentryId(dentry.getDentryId().toString());
                        queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(queryTaskRecord);
                    }
                    boolean canNotifyServer = true;
                    if (notifyTicket != null) {
                        canNotifyServer = notifyTicket.toNotify();
                    }
                    if (!canNotifyServer) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                    return dentry;
                }
            }
        }
        // No validation attempt produced a dentry, so null is returned.
        return null;
    }

    /**
     * Single-request upload targeted by path, with dentryId and objectName passed to
     * getUploadTokenByPath: put the whole file, mark the dentry named by the token valid, update
     * the task row and notify. No dentry_id shortcut.
     */
    @Override
    public Dentry uploadCoverByPath(String serviceName,
                                    String contentBaseUrl,
                                    IGetToken getToken,
                                    INotify notifyTicket,
                                    String dentryId,
                                    String objectName,
                                    Map<String, Object> paramsOfUploadToken,
                                    File file,
                                    String md5,
                                    String taskNo) throws Exception {
        //获取上传的Token
        String s3String = getUploadTokenByPath(contentBaseUrl, dentryId, objectName, md5, file.length(), paramsOfUploadToken);

        // Parsed only as an S3UpLoadToken; its mDentryId names the dentry for validation.
        S3UpLoadToken s3Init = null;
        try {
            s3Init = ClientResourceUtils.stringToObj(s3String, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        // Header map for putObject, filled from mUpLoadParams.
        Map<String, String> headPara = new HashMap<String, String>();
        headPara.put("Date", s3Init.mUpLoadParams.getmUploadDate());
        headPara.put("Authorization", s3Init.mUpLoadParams.getmUploadToken());
        headPara.put("Url", s3Init.mUpLoadParams.getmUploadUrl());
        headPara.put("Host", s3Init.mUpLoadParams.getmUploadHost());
        // Only "success" continues to validation; any other result throws below.
        String isSucess = mS3UpLoader.putObject(headPara, file);
        if (isSucess.equals("success")) {
            // The VALID token is requested for the token's mDentryId and reused across the three
            // attempts.
            TokenInfo putToken = getToken.getToken(IGetToken.TokenType.VALID, null, s3Init.mDentryId.toString(),
                                                   "serviceName=" + serviceName
                                                   + "&dentryId=" + s3Init.mDentryId.toString());
            for (int i = 0; i < 3; i++) {
                Dentry dentryObj = null;
                try{
                    //标记文件上传成功（服务端文件是生成或更新状态）
                    if (putToken == null || TextUtils.isEmpty(putToken.token)) {
                        // Without a token all three passes skip and the method throws.
                        continue;
                    }

                    // URL built from serviceName, the token's dentry id, token, policy and
                    // URL-encoded date; 10 s connect and 60 s read timeouts follow.
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + serviceName + "&dentryId=" + s3Init.mDentryId.toString() + "&token="
                            + putToken.token + "&policy=" + putToken.policy + "&date=" + Utils.urlEncode(putToken.dateTime));
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(1000*60);
                    dentryObj = clientResource.put(Dentry.class);
                }catch(ResourceException e){
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // First dentry returned: task row to full length and status 2, then INotify.
                if (dentryObj != null) {

                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(file.length());
                        queryTaskRecord.setTotalLength(file.length());
                        queryTaskRecord.setStatus(2);
                        queryTaskRecord.setDentryId(dentryObj.getDentryId().toString());
                        queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentryObj));
                        TaskOrmDao.updateData(queryTaskRecord);
                    }
                    boolean canNotifyServer = true;
                    if (notifyTicket != null) {
                        canNotifyServer = notifyTicket.toNotify();
                    }
                    if (!canNotifyServer) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                    return dentryObj;
                }
            }
        }
        // A putObject failure or three empty validation attempts end here.
        throw new Exception("上传失败");
    }

    /**
     * Resumable chunked upload targeted by path, following multipartUpload's steps with the ByPath
     * token getters and no dentry_id shortcut; validation uses the dentry id from the init token.
     */
    @Override
    public Dentry multipartUploadCoverByPath(String serviceName,
                                             String contentBaseUrl,
                                             IGetToken getToken,
                                             INotify notifyTicket,
                                             IDataProcessListenerForAdapter dataPro,
                                             String dentryId,
                                             String objectName,
                                             Map<String, Object> paramsOfUploadToken,
                                             File file,
                                             String md5,
                                             String taskNo) throws Exception {
        // Default error after three consecutive chunk failures, unless a file open or close error
        // replaced it.
        Exception exception = new Exception("尝试次数超过三次，返回失败");
        //定义初始化返回的Token对象，文件上传需要用到里面的参数信息
        S3UpLoadToken s3Init = null;
        //定义初始化返回的对象，继续上传需要用到
        String uploadID = null;
        //定义初始化返回的对象，完成整个文件需要
        ArrayList<String> mListTag = null;
        //读取的开始位置
        long lastUpFilePos = 0;
        //读取的结束位置
        long endPos = 0;
        //每次读取一个小文件上传  每个分块的大小（单位字节）
        final long dutySize = 1048576;
        // Example: a 3145728-byte file gives exactly 3 chunks of 1048576 bytes, none clipped.
        long fileSize = file.length();
        //总共分块数
        int zhunks = (int) Math.ceil(fileSize * 1.0F / dutySize);

        // Key is MD5 of md5, chunk count, objectName and chunk size, plus "_" and objectName;
        // dentryId is not part of it.
        String file_path = MD5.getMD5(md5 + zhunks + objectName + dutySize) + "_" + objectName;
        //查看当前操作是否执行过，以至于可以存在缓存中直接使用
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        String jsonParams = util.getString(file_path);
        S3UploadStatus status = null;

        // Non-empty cached JSON resumes; otherwise a fresh status starts.
        if (jsonParams != null && !jsonParams.equals("")) {
            status = ClientResourceUtils.stringToObj(jsonParams, S3UploadStatus.class);
        } else {
            status = new S3UploadStatus();
        }

        //初始化分块上传
        if (status.getInit_token() == null) {
            Map<String, String> headPara = new HashMap<String, String>();
            // Up to three initiate-token attempts; on a parse failure the catch continues,
            // otherwise the break after the try ends the loop.
            for (int i = 0; i < 3; i++) {
                String initUpLoadToken = getInitiateMultipartUploadTokenByPath(
                        contentBaseUrl, dentryId, objectName, md5, file.length(), paramsOfUploadToken);
                try {
                    s3Init = ClientResourceUtils.stringToObj(initUpLoadToken, S3UpLoadToken.class);

                    headPara.put("Date", s3Init.mUpLoadParams.getmUploadDate());
                    headPara.put("Authorization", s3Init.mUpLoadParams.getmUploadToken());
                    headPara.put("Url", s3Init.mUpLoadParams.getmUploadUrl());
                    headPara.put("Host", s3Init.mUpLoadParams.getmUploadHost());
                } catch (ResourceException e) {
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    continue;
                }
                break;
            }
            // No usable token after three attempts: throw before caching anything.
            if (s3Init == null) {
                exception = new Exception("初始化分块上传的Token信息获取");
                throw exception;
            }
            // Upload id from storage; an empty one aborts.
            uploadID = mS3UpLoader.initiateMultipartUpload(headPara);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadID);
            if (uploadID == null || TextUtils.isEmpty(uploadID)) {
                exception = new Exception("初始化分块上传失败");
                throw exception;
            }
            // Saving right away lets a later call reuse this upload id.
            status.setUpload_id(uploadID);
            status.setInit_token(s3Init);
            util.putString(file_path, ClientResourceUtils.turnObjectToJsonParams(status));
        } else {
            // Resume with the cached token and id.
            s3Init = status.getInit_token();
            uploadID = status.getUpload_id();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadID);
        }

        // Empty cached id: clear the entry and throw so the next call initiates again.
        if (TextUtils.isEmpty(uploadID)) {
            util.putString(file_path, "");
            exception = new Exception("初始化分块上传失败");
            throw exception;
        }

        //获取分块上传过程结果集合数据
        if (status.getEtags() == null) {
            // New ETag list, saved at once; list index i holds the ETag of part i + 1.
            mListTag = new ArrayList<String>();
            status.setEtags(mListTag);
            util.putString(file_path, ClientResourceUtils.turnObjectToJsonParams(status));
        } else {
            mListTag = status.getEtags();
        }

        //继续分块上传
        int uploadedParts = 0;
        RandomAccessFile oSavedFile = null;
        // Failures in a row for the current chunk; three end the loop.
        int errorTime = 0;
        //分块上传出错后重新上传当前分块，连续失败3次后结束
        while (lastUpFilePos < fileSize && errorTime < 3) {
            // Clip to the file end; with 3145728 bytes the third chunk ends at 3145728 either way.
            if (lastUpFilePos + dutySize > fileSize) {
                endPos = fileSize;
            } else {
                endPos = lastUpFilePos + dutySize;
            }
            //从文件的指定位置读入内存
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            // Source reopened read-only for each chunk and closed after the copy.
            try {
                //读取文件 rw 可读写，r只读
                oSavedFile = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e1) {
                if (e1 != null) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }
                exception = e1;
                oSavedFile = null;
            }
            // Temporary copy of [lastUpFilePos, endPos), passing dentryId; null means the copy
            // failed and aborts the upload.
            File dataFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryId, oSavedFile, lastUpFilePos, endPos);
            try {
                oSavedFile.close();
            } catch (IOException e1) {
                if (e1 != null) {
                    Log.e(TAG, Log.getStackTraceString(e1));
                }
                exception = e1;
            }
            Log.d(TAG, "拷贝获取上传的文件");

            //拷贝获取上传的文件
            if (dataFile == null) {
                //上传文件失败-抛出异常
                exception = new Exception("分包失败，本地存储空间不足");
                throw exception;
            }
            // Stop: status 6, copy deleted, TaskStopException; cached progress is kept.
            if (dataPro != null && dataPro.isStop()) {
                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if(queryTaskRecord != null){
                    queryTaskRecord.setStatus(6);
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                mIGetFile.dealWithAfterUpLoad(dataFile);
                Log.d(TAG, "停止上传,删除临时文件 ");

                throw new TaskStopException("upload task is stop");
            }

            // Pause: status 5 and TaskPauseException with cached progress intact.
            if (dataPro != null && dataPro.isPause()) {

                TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                if (queryTaskRecord != null) {
                    queryTaskRecord.setStatus(5);
                    TaskOrmDao.updateData(queryTaskRecord);
                }
                throw new TaskPauseException("upload task is pause");
            }
            // Parts up to the cached ETag count are skipped; the first one beyond it is sent.
            int partNumber = uploadedParts + 1;
            //上传文件
            if (partNumber > mListTag.size()) {
                //获取当前分块上传的Token
                Map<String, String> headPara = new HashMap<String, String>();
                // Per-part token body, e.g. {"uploadId":"U","objectName":"N","chunkNum":4}.
                String tokenMultiUploadInfo = "{\"uploadId\":\"" + uploadID + "\",\"objectName\":\""
                        + s3Init.mUpLoadParams.getmObjectName() + "\",\"chunkNum\":"
                        + partNumber + "}";
                S3UpLoadToken uploadToken = null;
                // Three tries for the part token; parse failures retry.
                for (int i = 0; i < 3; i++) {
                    String s3TokenJson = getMultipartUploadPartTokenByPath(contentBaseUrl,
                            dentryId,
                            objectName,
                            tokenMultiUploadInfo,
                            paramsOfUploadToken);
                    try {
                        uploadToken = ClientResourceUtils.stringToObj(s3TokenJson,
                                S3UpLoadToken.class);

                        headPara.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
                        headPara.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
                        headPara.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
                        headPara.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
                        break;
                    } catch (ResourceException e) {
                        if (e != null) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                        continue;
                    }

                }
                // No part token: throw and keep the cache.
                if (uploadToken == null) {
                    exception = new Exception("第N个分块上传的Token信息获取失败：" + tokenMultiUploadInfo);
                    throw exception;
                } else {
                    // Upload the copy; the returned ETag is empty on failure.
                    String strTag = mS3UpLoader
                            .multipartUploadPartByFile(headPara, uploadID, dataFile);
                    Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传结果：" + strTag);
                    // Failure: delete the copy and repeat the same range, since continue skips the
                    // position update.
                    if (TextUtils.isEmpty(strTag)) {
                        errorTime++;
                        // 删除临时文件
                        mIGetFile.dealWithAfterUpLoad(dataFile);
                        Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传失败，尝试重新上传...同时删除第{"
                                + String.valueOf(partNumber) + "}分块的临时文件");
                        continue;
                    }

                    // Progress in bytes through endPos of fileSize.
                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null){
                        queryTaskRecord.setProcessedLength(endPos);
                        queryTaskRecord.setTotalLength(fileSize);
                        TaskOrmDao.updateData(queryTaskRecord);
                    }

                    if (dataPro != null) {
                        dataPro.onNotifyProgress(endPos, fileSize);
                    }

                    //上传文件完成，将tag保存
                    mListTag.add(strTag);
                    // Status saved after the ETag is appended, in part order.
                    util.putString(file_path, ClientResourceUtils.turnObjectToJsonParams(status));
                    // 删除临时文件
                    mIGetFile.dealWithAfterUpLoad(dataFile);
                    Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块上传成功，并删除第{" +
                            String.valueOf(partNumber) + "}分块的临时文件");
                    uploadedParts = partNumber;
                }
            } else {

                // 删除临时文件
                mIGetFile.dealWithAfterUpLoad(dataFile);
                // Already-sent part: delete its copy and count it without a request.
                Log.d(TAG, "第{" + String.valueOf(partNumber) + "}分块已经上传服务端，无需再次上传");
                uploadedParts = partNumber;
            }
            // Reset after a sent or skipped chunk only.
            errorTime = 0;
            // The next chunk starts where this one ended.
            lastUpFilePos = endPos;
        }

        // Three straight failures: throw, leaving the cache for a resume.
        if (errorTime >= 3) {
            throw exception;
        }

        Map<String, String> headPara = new HashMap<String, String>();
        // Completion body without chunkNum.
        String tokenMultiUploadInfo = "{\"uploadId\":\""
                + uploadID
                + "\",\"objectName\":\""
                + s3Init.mUpLoadParams.getmObjectName()
                + "\"}";
        S3UpLoadToken uploadToken = null;
        // Three tries for the complete token, retrying on parse failure.
        for (int i = 0; i < 3; i++) {
            String s3TokenJson = getCompleteMultipartUploadTokenByPath(contentBaseUrl,
                    dentryId, objectName, tokenMultiUploadInfo, paramsOfUploadToken);
            try {
                uploadToken = ClientResourceUtils.stringToObj(s3TokenJson,
                        S3UpLoadToken.class);
                headPara.put("Date", uploadToken.mUpLoadParams.getmUploadDate());
                headPara.put("Authorization", uploadToken.mUpLoadParams.getmUploadToken());
                headPara.put("Url", uploadToken.mUpLoadParams.getmUploadUrl());
                headPara.put("Host", uploadToken.mUpLoadParams.getmUploadHost());
                break;
            } catch (ResourceException e) {
                if (e != null) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                continue;
            }
        }
        // No complete token: clear the cache and throw so the next call starts over.
        if (uploadToken == null) {
            util.putString(file_path, "");
            exception = new Exception("完成分块上传的Token信息获取失败：" + tokenMultiUploadInfo);
            throw exception;
        } else {
            // Combine the parts; an exception clears the cache before propagating.
            try {
                mS3UpLoader.completeMultipartUpload(headPara,
                        uploadID,
                        mListTag);
            } catch (Exception e) {
                util.putString(file_path, "");
                throw e;
            }
            // Done with storage; the cache entry is cleared.
            util.putString(file_path, "");
            Dentry dentry = null;
            // VALID token requested once for the init token's dentry id.
            TokenInfo putToken = getToken.getToken(IGetToken.TokenType.VALID, null, s3Init.mDentryId.toString(),
                    "serviceName=" + serviceName
                    + "&dentryId=" + s3Init.mDentryId.toString());
            //标记文件上传成功（服务端文件是生成或更新状态）
            for (int i = 0; i < 3; i++) {
                try{
                    // Missing token: all passes skip and null is returned.
                    if (putToken == null || TextUtils.isEmpty(putToken.token)) {
                        continue;
                    }
                    // Valid action PUT with 10 s connect and 60 s read timeouts; a
                    // ResourceException is logged and retried.
                    ClientResource clientResource = new ClientResource("${ContentBaseUrl}"
                            + "dentries/actions/valid?serviceName=" + serviceName + "&dentryId=" + s3Init.mDentryId.toString() + "&token=" +
                            putToken.token + "&policy=" + putToken.policy + "&date=" + Utils.urlEncode(putToken.dateTime));
                    clientResource.setConnectionTimeout(10000);
                    clientResource.setReadTimeout(1000*60);
                    dentry = clientResource.put(Dentry.class);
                }catch(ResourceException e){
                    if (e != null) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // The first dentry returned is recorded with full length and status 2, then
                // INotify decides.
                if (dentry != null) {

                    TaskRecord queryTaskRecord = TaskOrmDao.queryByTaskId(taskNo, 1);
                    if (queryTaskRecord != null) {
                        queryTaskRecord.setProcessedLength(fileSize);
                        queryTaskRecord.setTotalLength(fileSize);
                        queryTaskRecord.setStatus(2);
                        queryTaskRecord.setDentryId(dentry.getDentryId().toString());
                        queryTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(queryTaskRecord);
                    }

                    boolean canNotifyServer = true;
                    if (notifyTicket != null) {
                        canNotifyServer = notifyTicket.toNotify();
                    }
                    if (!canNotifyServer) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                    return dentry;
                }
            }
        }
        // All validation attempts failed: return null.
        return null;
    }

}
