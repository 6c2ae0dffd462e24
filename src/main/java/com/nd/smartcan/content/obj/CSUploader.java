/*
 * Starts uploads of local files or byte arrays to a content service, either as new files at a
 * remote path or as overwrites of an existing entry chosen by id or by path. Asynchronous calls
 * check their inputs and derive a task key from the remote and local paths. They then either
 * attach the caller's listener to a transfer that is already running under that key, or queue a
 * new DataTransfer job whose DataProcessOptions carry an upload processor and a property map
 * (scope, name, path or dentryId, serviceName). Synchronous calls build the same map but call the
 * processor's processData directly and return its Dentry. A static synchronized map from task key
 * to UploadDataProcessListener is shared by all calls, so listeners can be added or removed later
 * by key. A token provider is used whenever one is given; a session provider is used only when the
 * token provider is null.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.listener.IUploadProcessListener;
import com.nd.smartcan.content.obj.listener.UploadDataProcessListener;
import com.nd.smartcan.content.obj.upload.UploadCoverDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadCoverDataProcessorByToken;
import com.nd.smartcan.content.obj.upload.UploadCoverPathDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadCoverPathDataProcessorByToken;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorByToken;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every operation is protected and instances come only from getInstance, so callers in this
 * package reach the shared listener map through a single object.
 */
public class CSUploader {

    // Log控制
    public static final String TAG = "CSUploader";

    // ---------------------------------------------------------------------------------------
    // ---既有上传---
    // ---------------------------------------------------------------------------------------

    // 存放上传监听器
    public static final Map<String, UploadDataProcessListener> mDataProcessListenerMap = Collections
            .synchronizedMap(new HashMap<String, UploadDataProcessListener>());

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a partly constructed object.
     */
    private static volatile CSUploader instance;
    /**
     * Lazily creates the single instance. The first null check avoids taking the lock on every
     * call, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    protected static CSUploader getInstance(){
        if (instance == null) {
            synchronized (CSUploader.class) {
                if (instance == null) {
                    instance = new CSUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 功能描述：上传文件
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param localSrcPath
     *            本地路径
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该文件/目录的访问权限，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散）
     * @param listener
     *            监听器
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     * @return 任务key，通过任务key可以暂停\恢复\取消任务
     */
    protected String upload(final String serviceName, final String localSrcPath, final String remoteDstPath,
                         final String uploadUrl, int scope, final IUploadProcessListener listener,
                         final IGetToken iGetToken, final IGetSession iGetSession, final INotify iNotify) {
        // The key comes from the remote and local paths only. Two calls with the same pair get the
        // same key, which is what lets a repeated request join a running upload instead of
        // starting a second one.
        IKeyGenerator keyGenerator = new DefaultKeyGenerator();
        // The key is computed before any validation, so even a rejected request is reported to the
        // listener under the key it would have had.
        final String taskKey = keyGenerator.generate(remoteDstPath, localSrcPath, false);
        // With no listener there is nobody to notify, so the call returns the empty string at
        // once. An empty return value means the upload was not started.
        if (null == listener) {
            return "";
        }
        // Each failed check reports an Exception through onNotifyFail and returns "". The checks
        // run in a fixed order, so only the first problem found is reported.
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(taskKey, new Exception("serviceName must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(localSrcPath)) {
            listener.onNotifyFail(taskKey, new Exception("localPath must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(remoteDstPath)) {
            listener.onNotifyFail(taskKey, new Exception("remoteDstPath must not be null"));
            return "";
        }
        // At least one credential source is required. When both are supplied, the token branch
        // below wins.
        if (null == iGetToken && null == iGetSession) {
            listener.onNotifyFail(taskKey, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        }
        // If the transfer engine already has a task under this key, no new job is queued. The new
        // listener is added to that task's aggregator and the existing key is returned, so the
        // caller can pause, resume or cancel the shared task.
        if (DataTransfer.getInstance().isTaskExist(taskKey)) {
            if (mDataProcessListenerMap.containsKey(taskKey)) {
                mDataProcessListenerMap.get(taskKey).addProcessListener(listener);
            } else {
                // The task exists but has no aggregator registered here, so one is created and
                // stored. Later addUploadProcessListener and removeUploadProcessListener calls can
                // then find it by key.
                UploadDataProcessListener udpl = new UploadDataProcessListener();
                udpl.addProcessListener(listener);
                mDataProcessListenerMap.put(taskKey, udpl);
            }
            return taskKey;
        }
        // There is no live task, so any entry left under this key belongs to a finished or dropped
        // upload. It is removed so that old listeners are not carried into the new job.
        if (mDataProcessListenerMap.containsKey(taskKey)) {
            mDataProcessListenerMap.remove(taskKey);
        }
        // Splits at the last "/" into file name and parent path: "a/b/c.txt" gives name "c.txt"
        // and path "a/b". Without any "/", the array has one element, the loop adds nothing, and
        // the path stays empty.
        String[] pathArray = remoteDstPath.split("/");
        // Trailing empty pieces are dropped by split, so "a/b/" gives name "b" and path "a". A
        // leading slash keeps an empty first piece: "/a/c.txt" gives ["", "a", "c.txt"], and the
        // loop builds "/a/" for the path.
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        // Drops the separator added after the last path piece, so "/a/" from the example becomes
        // "/a". When there is no parent path the buffer is empty and nothing is removed.
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        // These request properties travel inside DataProcessOptions to the processor that performs
        // the upload. Scope is stored as an Integer, and the path is stored as a String.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("name", fName);
        map.put("path", sbFilePath.toString());
        map.put("serviceName", serviceName);
        DataProcessOptions options;
        // The token processor is chosen whenever a token provider exists. The session processor is
        // built only when iGetToken is null, which the earlier check guarantees means iGetSession
        // is non-null.
        if (null != iGetToken) {
            UploadDataProcessorByToken dataProcessor = new UploadDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            options = new DataProcessOptions.Builder()
                                .dataProcessor(dataProcessor)
                                .requestPropertyHashMap(map).build();
        } else {
            UploadDataProcessorBySession dataProcessor = new UploadDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            options = new DataProcessOptions.Builder()
                                .dataProcessor(dataProcessor)
                                .requestPropertyHashMap(map).build();
        }
        // A new aggregator is created for the new job. It is given to DataTransfer as the progress
        // listener and also stored in the map, so both share one listener list.
        UploadDataProcessListener udpl = new UploadDataProcessListener();
        udpl.addProcessListener(listener);
        // The map entry uses the key that upFile returns, not the locally generated taskKey. That
        // returned key is also what the caller gets back.
        String fileKey = DataTransfer.getInstance().upFile(remoteDstPath, localSrcPath, udpl, options, false);
        mDataProcessListenerMap.put(fileKey, udpl);
        return fileKey;
    }

    /**
     * 功能描述：上传文件
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param bytes
     *            二进制数据
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该文件/目录的访问权限，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散）
     * @param listener
     *            监听器
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     * @return 任务key，通过任务key可以暂停\恢复\取消任务
     */
    protected String upload(final String serviceName, final byte[] bytes, final String remoteDstPath,
                         final String uploadUrl, int scope, final IUploadProcessListener listener,
                         final IGetToken iGetToken, final IGetSession iGetSession, final INotify iNotify) {
        // nameUUIDFromBytes builds a name-based UUID from the content, so the same bytes always
        // give the same temporary file name under the SD path. Repeating a call with an equal
        // array therefore yields the same file path, the same task key, and a join onto the
        // running task.
        String filepath = FileUtils.getSDPath().getAbsolutePath() + File.separator + UUID.nameUUIDFromBytes(bytes) + ".tmp";
        // The file is written before any argument is checked, and its return value is ignored.
        // Write errors are only logged inside the helper, so the steps below go ahead regardless.
        getFileFromBytes(bytes,filepath);

        IKeyGenerator keyGenerator = new DefaultKeyGenerator();
        // The key is built from the temporary path rather than a caller path. Identical byte
        // content aimed at the same remote path maps to one task.
        final String taskKey = keyGenerator.generate(remoteDstPath, filepath, false);
        if (null == listener) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(taskKey, new Exception("serviceName must not be null"));
            return "";
        }
        // No local path check is needed here, because the local source is the temporary file built
        // above.
        if (TextUtils.isEmpty(remoteDstPath)) {
            listener.onNotifyFail(taskKey, new Exception("remoteDstPath must not be null"));
            return "";
        }
        if (null == iGetToken && null == iGetSession) {
            listener.onNotifyFail(taskKey, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        }
        // This join-or-replace logic matches the file-path variant, using the content-derived key.
        if (DataTransfer.getInstance().isTaskExist(taskKey)) {
            if (mDataProcessListenerMap.containsKey(taskKey)) {
                mDataProcessListenerMap.get(taskKey).addProcessListener(listener);
            } else {
                UploadDataProcessListener udpl = new UploadDataProcessListener();
                udpl.addProcessListener(listener);
                mDataProcessListenerMap.put(taskKey, udpl);
            }
            return taskKey;
        }
        if (mDataProcessListenerMap.containsKey(taskKey)) {
            mDataProcessListenerMap.remove(taskKey);
        }
        // The remote path is split into name and parent path exactly as in the file-path variant.
        String[] pathArray = remoteDstPath.split("/");
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("name", fName);
        map.put("path", sbFilePath.toString());
        map.put("serviceName", serviceName);
        DataProcessOptions options;
        if (null != iGetToken) {
            UploadDataProcessorByToken dataProcessor = new UploadDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            options = new DataProcessOptions.Builder()
                    .dataProcessor(dataProcessor)
                    .requestPropertyHashMap(map).build();
        } else {
            UploadDataProcessorBySession dataProcessor = new UploadDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            options = new DataProcessOptions.Builder()
                    .dataProcessor(dataProcessor)
                    .requestPropertyHashMap(map).build();
        }
        UploadDataProcessListener udpl = new UploadDataProcessListener();
        udpl.addProcessListener(listener);
        // Unlike the file-path variant, this passes true as the last upFile argument. Everything
        // else about the job is set up the same way.
        String fileKey = DataTransfer.getInstance().upFile(remoteDstPath, filepath, udpl, options, true);
        mDataProcessListenerMap.put(fileKey, udpl);
        return fileKey;
    }

    /**
     * 将字节数组转换为文件
     */
    private File getFileFromBytes (byte[] bytes, String filePath ){
        // Returns the File object even when opening or writing fails. Callers cannot tell from the
        // result whether the bytes reached disk.
        File file = null;
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferOutput = null;
        try {
            file =  new File(filePath);
            outputStream = new FileOutputStream(file);
            bufferOutput = new BufferedOutputStream(outputStream);
            // All bytes go through the buffered stream and reach the file only when that stream is
            // flushed or closed.
            bufferOutput.write(bytes);
        } catch (FileNotFoundException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }finally {
            // The buffered stream is closed first so that its pending bytes are flushed into the
            // file stream. The file stream is then closed separately, and each close has its own
            // catch so that one failure does not skip the other.
            if(bufferOutput != null){
                try {
                    bufferOutput.close();
                } catch (IOException e) {
                    Log.e(TAG,Log.getStackTraceString(e));
                }
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG,Log.getStackTraceString(e));
                }
            }
        }
        return file;
    }

    /**
     * 功能描述：上传文件（同步）
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param localSrcPath
     *            文件路径
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该目录的公开范围，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     */
    protected Dentry uploadSync(String serviceName, String localSrcPath, String remoteDstPath, String uploadUrl, int scope,
            IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) throws Exception {
        // Unlike the asynchronous variant, invalid input throws to the caller instead of going to
        // a listener. No task key, DataTransfer job or listener map entry is involved.
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(localSrcPath)) {
            throw new Exception("localPath must not be null");
        }
        if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        }
        if (null == iGetToken && null == iGetSession) {
            throw new Exception("iGetToken、iGetSession must mot all null");
        }
        // The name and parent path are split out of remoteDstPath the same way as in the
        // asynchronous variant.
        String[] pathArray = remoteDstPath.split("/");
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("name", fName);
        map.put("path", sbFilePath.toString());
        map.put("serviceName", serviceName);
        if (null != iGetToken) {
            UploadDataProcessorByToken dataProcessor = new UploadDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            // The upload runs on the calling thread. The processor receives the remote path, the
            // local file and the property map, with null for the arguments the transfer engine
            // would otherwise supply.
            Object dentryObj = dataProcessor.processData(remoteDstPath, localSrcPath, null, null, map, null);
            // processData returns Object. Any result that is not a Dentry, including null, falls
            // through to the final return null.
            if (dentryObj instanceof Dentry) {
                return (Dentry) dentryObj;
            }
        } else {
            UploadDataProcessorBySession dataProcessor = new UploadDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            Object dentryObj = dataProcessor.processData(remoteDstPath, localSrcPath, null, null, map, null);
            if (dentryObj instanceof Dentry) {
                return (Dentry) dentryObj;
            }
        }

        // A null return means the processor produced no Dentry, as opposed to the exceptions
        // thrown for bad input or by processData itself.
        return null;
    }

    /**
     * 功能描述：上传文件（二进制,同步）
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param bytes
     *            将要上传的二进制数据
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该目录的公开范围，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     */
    protected Dentry uploadSync(String serviceName, byte[] bytes, String remoteDstPath, String uploadUrl, int scope,
            IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) throws Exception {
        // This is checked first because the byte array is hashed to build the temporary file name
        // on the next line.
        if (null == bytes) {
            throw new Exception("bytes must not be null");
        }
        // The temporary file name comes from the content, as in the asynchronous byte upload, so
        // equal arrays reuse the same file.
        String filepath = FileUtils.getSDPath().getAbsolutePath() + File.separator + UUID.nameUUIDFromBytes(bytes) + ".tmp";
        // The temporary file is written before the remaining checks. A later validation exception
        // leaves that file on disk.
        getFileFromBytes(bytes,filepath);

        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        }
        if (null == iGetToken && null == iGetSession) {
            throw new Exception("iGetToken、iGetSession must mot all null");
        }
        String[] pathArray = remoteDstPath.split("/");
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("name", fName);
        map.put("path", sbFilePath.toString());
        map.put("serviceName", serviceName);
        if (null != iGetToken) {
            UploadDataProcessorByToken dataProcessor = new UploadDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            // The temporary file path stands in for the local source. Otherwise the call matches
            // the synchronous file-path upload.
            Object dentryObj = dataProcessor.processData(remoteDstPath, filepath, null, null, map, null);
            if (dentryObj instanceof Dentry) {
                return (Dentry) dentryObj;
            }
        } else {
            UploadDataProcessorBySession dataProcessor = new UploadDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            Object dentryObj = dataProcessor.processData(remoteDstPath, filepath, null, null, map, null);
            if (dentryObj instanceof Dentry) {
                return (Dentry) dentryObj;
            }
        }
        return null;
    }

    /**
     * 功能描述：上传文件-覆盖文件
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param localSrcPath
     *            本地文件路径
     * @param dentryId
     *            覆盖的文件ID
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该文件/目录的访问权限，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散）
     * @param listener
     *            监听器
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     * @return 任务key，通过任务key可以暂停\恢复\取消任务
     */
    protected String uploadCoverById(final String serviceName, final String localSrcPath, final UUID dentryId,
                               final String uploadUrl, int scope,
                         final IUploadProcessListener listener, final IGetToken iGetToken, final IGetSession iGetSession, final INotify iNotify) {
        IKeyGenerator keyGenerator = new DefaultKeyGenerator();
        // Here the key pairs the target entry's id with the local path, so overwriting the same
        // entry from the same file joins the running task.
        final String taskKey = keyGenerator.generate(dentryId.toString(), localSrcPath, false);
        if (null == listener) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(taskKey, new Exception("serviceName must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(localSrcPath)) {
            listener.onNotifyFail(taskKey, new Exception("localPath must not be null"));
            return "";
        }
        // An entry id must be supplied.
        if (null == dentryId || TextUtils.isEmpty(dentryId.toString())) {
            listener.onNotifyFail(taskKey, new Exception("dentryId must not be null"));
            return "";
        }
        if (null == iGetToken && null == iGetSession) {
            listener.onNotifyFail(taskKey, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        }
        if (DataTransfer.getInstance().isTaskExist(taskKey)) {
            if (mDataProcessListenerMap.containsKey(taskKey)) {
                mDataProcessListenerMap.get(taskKey).addProcessListener(listener);
            } else {
                UploadDataProcessListener udpl = new UploadDataProcessListener();
                udpl.addProcessListener(listener);
                mDataProcessListenerMap.put(taskKey, udpl);
            }
            return taskKey;
        }
        // A stale aggregator for a task that no longer exists is discarded here, as in upload.
        if (mDataProcessListenerMap.containsKey(taskKey)) {
            mDataProcessListenerMap.remove(taskKey);
        }
        // There is no name or path in this map; the target is identified only by dentryId. This
        // map stores the UUID object itself, while uploadCoverByIdSync stores its string form.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("dentryId", dentryId);
        map.put("serviceName", serviceName);
        DataProcessOptions options;
        if (null != iGetToken) {
            // The overwrite-by-id processors are used here instead of the plain upload processors.
            // Token is still preferred over session.
            UploadCoverDataProcessorByToken dataProcessor = new UploadCoverDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            options = new DataProcessOptions.Builder()
                                .dataProcessor(dataProcessor)
                                .requestPropertyHashMap(map).build();
        } else {
            UploadCoverDataProcessorBySession dataProcessor = new UploadCoverDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            options = new DataProcessOptions.Builder()
                                .dataProcessor(dataProcessor)
                                .requestPropertyHashMap(map).build();
        }
        UploadDataProcessListener udpl = new UploadDataProcessListener();
        udpl.addProcessListener(listener);
        // The id string takes the place of the remote path in the transfer job. This matches how
        // the task key was built above.
        String fileKey = DataTransfer.getInstance().upFile(dentryId.toString(), localSrcPath, udpl, options, false);
        mDataProcessListenerMap.put(fileKey, udpl);
        return fileKey;
    }

    /**
     * 功能描述：上传文件-覆盖文件
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param localSrcPath
     *            本地文件路径
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该文件/目录的访问权限，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散）
     * @param listener
     *            监听器
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     * @return 任务key，通过任务key可以暂停\恢复\取消任务
     */
    protected String uploadCoverByPath(final String serviceName, final String localSrcPath, final String remoteDstPath,
                         final String uploadUrl, int scope, final IUploadProcessListener listener,
                         final IGetToken iGetToken, final IGetSession iGetSession, final INotify iNotify) {
        IKeyGenerator keyGenerator = new DefaultKeyGenerator();
        // The key is built from the remote path and the local path, the same inputs as a plain
        // upload. An overwrite and a plain upload of the same pair therefore share one task key.
        final String taskKey = keyGenerator.generate(remoteDstPath.toString(), localSrcPath, false);
        if (null == listener) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(taskKey, new Exception("serviceName must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(localSrcPath)) {
            listener.onNotifyFail(taskKey, new Exception("localPath must not be null"));
            return "";
        }
        if (null == remoteDstPath || TextUtils.isEmpty(remoteDstPath.toString())) {
            listener.onNotifyFail(taskKey, new Exception("remoteDstPath must not be null"));
            return "";
        }
        if (null == iGetToken && null == iGetSession) {
            listener.onNotifyFail(taskKey, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        }
        // Joining a running task works the same way here as in upload.
        if (DataTransfer.getInstance().isTaskExist(taskKey)) {
            if (mDataProcessListenerMap.containsKey(taskKey)) {
                mDataProcessListenerMap.get(taskKey).addProcessListener(listener);
            } else {
                UploadDataProcessListener udpl = new UploadDataProcessListener();
                udpl.addProcessListener(listener);
                mDataProcessListenerMap.put(taskKey, udpl);
            }
            return taskKey;
        }
        if (mDataProcessListenerMap.containsKey(taskKey)) {
            mDataProcessListenerMap.remove(taskKey);
        }
        // The remote path is split into a name and a parent path for the property map, as in
        // upload.
        String[] pathArray = remoteDstPath.split("/");
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("name", fName);
        map.put("path", sbFilePath.toString());
        map.put("serviceName", serviceName);
        DataProcessOptions options;
        if (null != iGetToken) {
            // The path-based overwrite processors receive the same name and path properties as a
            // plain upload. Only the processor class differs.
            UploadCoverPathDataProcessorByToken dataProcessor = new UploadCoverPathDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            options = new DataProcessOptions.Builder()
                                .dataProcessor(dataProcessor)
                                .requestPropertyHashMap(map).build();
        } else {
            UploadCoverPathDataProcessorBySession dataProcessor = new UploadCoverPathDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            options = new DataProcessOptions.Builder()
                                .dataProcessor(dataProcessor)
                                .requestPropertyHashMap(map).build();
        }
        UploadDataProcessListener udpl = new UploadDataProcessListener();
        udpl.addProcessListener(listener);
        // The remote path is the job's destination, and the returned key is what the caller uses
        // to control the task.
        String fileKey = DataTransfer.getInstance().upFile(remoteDstPath, localSrcPath, udpl, options, false);
        mDataProcessListenerMap.put(fileKey, udpl);
        return fileKey;
    }

    /**
     * 功能描述：上传文件-覆盖文件（同步）
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param localSrcPath
     *            本地文件路径
     * @param dentryId
     *            覆盖的文件ID
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该文件/目录的访问权限，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散）
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     */
    protected Dentry uploadCoverByIdSync(String serviceName, String localSrcPath, UUID dentryId, String uploadUrl, int scope,
            IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) throws Exception {
        // Bad input throws rather than going to a listener.
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(localSrcPath)) {
            throw new Exception("localPath must not be null");
        }
        if (null == dentryId || TextUtils.isEmpty(dentryId.toString())) {
            throw new Exception("dentryId must not be null");
        }
        if (null == iGetToken && null == iGetSession) {
            throw new Exception("iGetToken、iGetSession must not all null");
        }
        // This map holds the id as a String, unlike the asynchronous overwrite, which stores the
        // UUID object.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("dentryId", dentryId.toString());
        map.put("serviceName", serviceName);
        if (null != iGetToken) {
            UploadCoverDataProcessorByToken dataProcessor = new UploadCoverDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            // The id string is passed where other calls pass the remote path. Only a Dentry result
            // is returned; any other result leads to the final return null.
            Object result = dataProcessor.processData(dentryId.toString(), localSrcPath, null, null, map, null);
            if (result instanceof Dentry) {
                return (Dentry) result;
            }
        } else {
            UploadCoverDataProcessorBySession dataProcessor = new UploadCoverDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            Object result = dataProcessor.processData(dentryId.toString(), localSrcPath, null, null, map, null);
            if (result instanceof Dentry) {
                return (Dentry) result;
            }
        }

        return null;
    }

    /**
     * 功能描述：上传文件-覆盖文件（同步）
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param localSrcPath
     *            本地文件路径
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param uploadUrl
     *            上传的URL
     * @param scope
     *            该文件/目录的访问权限，1=public（公开），2=internal（企业或用户组内），3=private（个人可见，默认），4=confidential（个人可见且不可扩散）
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     * @param iNotify
     *            票据更新通知者
     */
    protected Dentry uploadCoverByPathSync(String serviceName, String localSrcPath, String remoteDstPath, String uploadUrl, int scope,
            IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) throws Exception {
        // Checks follow the same order as uploadCoverByPath. The first failure is thrown.
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(localSrcPath)) {
            throw new Exception("localPath must not be null");
        }
        if (null == remoteDstPath || TextUtils.isEmpty(remoteDstPath.toString())) {
            throw new Exception("remoteDstPath must not be null");
        }
        if (null == iGetToken && null == iGetSession) {
            throw new Exception("iGetToken、iGetSession must not all null");
        }
        // The name and parent path are derived exactly as in the other path-based calls.
        String[] pathArray = remoteDstPath.split("/");
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scope", scope);
        map.put("name", fName);
        map.put("path", sbFilePath.toString());
        map.put("serviceName", serviceName);
        if (null != iGetToken) {
            // The path-based overwrite processor runs synchronously. Only a Dentry result is
            // returned; any other result leads to the final return null.
            UploadCoverPathDataProcessorByToken dataProcessor = new UploadCoverPathDataProcessorByToken(uploadUrl, iGetToken, iNotify);
            Object result = dataProcessor.processData(remoteDstPath, localSrcPath, null, null, map, null);
            if (result instanceof Dentry) {
                return (Dentry) result;
            }
        } else {
            UploadCoverPathDataProcessorBySession dataProcessor = new UploadCoverPathDataProcessorBySession(uploadUrl, iGetSession, iNotify);
            Object result = dataProcessor.processData(remoteDstPath, localSrcPath, null, null, map, null);
            if (result instanceof Dentry) {
                return (Dentry) result;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------------
    // ---秒传---
    // -------------------------------------------------------------------------------
    /**
     * 功能描述：秒传文件
     *
     * @param serviceName
     *            应用自定义服务的serviceName
     * @param md5
     *            文件的md5
     * @param remoteDstPath
     *            上传到CS存放的路径（包括文件名称）
     * @param scope
     *            该文件的访问权限，file_scope=1，public，file_scope=2， internal，file_scope=3，private
     * @param iGetToken
     *            token管理器（token与session只能填充一个，若都填充则默然使用token去请求）
     * @param iGetSession
     *            session管理器
     */
    protected Dentry tryQuickUploadByMd5(final String serviceName, final String md5, final String remoteDstPath,
                         final int scope, final IGetToken iGetToken, final IGetSession iGetSession) throws Exception {
        // These checks throw before any request is made. Unlike failures inside the request
        // further down, they reach the caller as exceptions.
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(md5)) {
            throw new Exception("md5 must not be null");
        }
        if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        }
        if (null == iGetToken && null == iGetSession) {
            throw new Exception("iGetToken、iGetSession must not all null");
        }
        // The remote path is split into a name and a parent path, as in the uploads.
        String[] pathArray = remoteDstPath.split("/");
        String fName = pathArray[pathArray.length - 1].toString();
        StringBuffer sbFilePath = new StringBuffer();
        for (int i = 0; i < pathArray.length - 1; i++) {
            sbFilePath.append(pathArray[i]);
            sbFilePath.append("/");
        }
        if (sbFilePath.length() > 0) {
            sbFilePath.deleteCharAt(sbFilePath.length() - 1);
        }
        // The md5 was already checked above, so this condition holds whenever the method gets this
        // far.
        if (!TextUtils.isEmpty(md5)) {
            Object dentry;
            try {
                HashMap<String, Object> paramMap = new HashMap<>();
                // The path value is the StringBuffer object, not a String made from it, unlike the
                // property maps in the uploads.
                paramMap.put("path", sbFilePath);
                paramMap.put("name", fName);
                paramMap.put("md5", md5);
                paramMap.put("scope", scope);
                if (null != iGetToken) {
                    // With a token provider the DAO receives the provider itself. Otherwise the
                    // current session is read from iGetSession at call time and passed in.
                    dentry = new UploadRestDAO().tryQuickUpload(serviceName, paramMap, iGetToken);
                } else {
                    dentry = new UploadRestDAO().tryQuickUpload(serviceName, paramMap, iGetSession.getSession());
                }
                // A result whose string form equals this session code is treated as no match, and
                // null is returned instead of passing it on as a Dentry.
                if(dentry != null && dentry.toString().equals("CS/SESSION_NOT_FOUND")){
                    return null;
                }
                // Only a Dentry counts as a successful quick upload. Any other result falls
                // through to the final return null.
                if (null != dentry  && dentry instanceof Dentry) {
                    return (Dentry) dentry;
                }
            } catch (Exception e) {
                Log.e(TAG, "秒传失败，异常信息：" + e.getMessage());
            }
        }
        // A null return tells the caller that the quick upload did not succeed, whether or not an
        // error was logged.
        return null;
    }

    /**
     * 功能描述：添加上传监听器
     *
     * @param taskKey
     *            任务key
     * @param processListener
     *            监听器
     */
    protected boolean addUploadProcessListener(String taskKey, IUploadProcessListener processListener) throws Exception {
        // A null listener is rejected with an exception. An unknown key is not an error.
        if (null == processListener) {
            throw new Exception("listener must not be null");
        }
        // This succeeds only while the map holds an aggregator for the key, which means after an
        // asynchronous upload registered it. The result is false for keys never used or already
        // replaced by a new job.
        if (mDataProcessListenerMap.containsKey(taskKey)) {
            mDataProcessListenerMap.get(taskKey).addProcessListener(processListener);
            return true;
        }
        return false;
    }

    /**
     * 功能描述：删除上传监听器
     *
     * @param taskKey
     *            任务key
     * @param processListener
     *            监听器
     */
    protected boolean removeUploadProcessListener(String taskKey, IUploadProcessListener processListener) throws Exception {
        // A null listener is rejected here as well, and an unknown key simply gives false.
        if (null == processListener) {
            throw new Exception("listener must not be null");
        }
        // Returns true whenever an aggregator exists for the key, even if the given listener was
        // never attached to it.
        if (mDataProcessListenerMap.containsKey(taskKey)) {
            mDataProcessListenerMap.get(taskKey).removeProcessListener(processListener);
            return true;
        }
        return false;
    }
}
