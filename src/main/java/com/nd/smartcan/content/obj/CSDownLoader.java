/*
 * Downloads files from the content service, either as background tasks through DataTransfer or
 * synchronously on the calling thread, addressing the remote file by path, by dentry id or by a
 * full URL. Each asynchronous method checks its arguments and derives a task key from the remote
 * address and the local path. If DataTransfer already runs that task, it only attaches the
 * caller's listener. Otherwise it builds the request URL, picks a file downloader from the
 * supplied auth provider and stores the task's DownloadDataProcessListener in a shared static map,
 * which the add and remove listener methods consult. tryQuickDownload reuses an earlier local file
 * found by MD5.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;

import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.download.DownloadDataProcessor;
import com.nd.smartcan.content.obj.download.FileDownLoader;
import com.nd.smartcan.content.obj.download.FileDownLoaderBySession;
import com.nd.smartcan.content.obj.download.FileDownLoaderByToken;
import com.nd.smartcan.content.obj.download.FileDownLoaderByUrl;
import com.nd.smartcan.content.obj.listener.DownloadDataProcessListener;
import com.nd.smartcan.content.obj.listener.IDownLoadProcessListener;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 内容中心 对象管理SDK 文件下载类
 */

public class CSDownLoader {
    private static final String TAG = "CSDownLoader";

    /**
     * The single shared instance, created lazily by getInstance; volatile, so a thread that sees
     * it as non-null also sees it fully constructed.
     */
    private static volatile CSDownLoader instance = null;

    /**
     * Maps a task key to the DownloadDataProcessListener given to DataTransfer for that task;
     * later callers add their listeners to that one object, so several callers can follow one
     * download. Entries are put when a task starts or is rejoined, and are removed only when a new
     * task starts under a key that DataTransfer no longer reports as running.
     */
    public static final Map<String, DownloadDataProcessListener> mDataProcessListenerMap
            = Collections.synchronizedMap(new HashMap<String, DownloadDataProcessListener>());

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second stops two threads that both passed the first test from each creating an instance.
     */
    protected static CSDownLoader getInstance() {
        if (instance == null) {
            synchronized (CSUploader.class) {
                if (instance == null) {
                    instance = new CSDownLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 从指定的目录上下载文件
     * <p>
     * 根据文件在内容中心的全路径下载文件
     *
     * @param serviceName 服务的名称
     * @param path        文件在內容中心的全路径
     * @param localPath   下载文件在本地储存的global全路径，
     *                    如：已经下载在default/it/readme.txt文件，如果需要将文件下载到D:/readme.txt
     *                    那么localPath D:/
     *                    targetPath readme.txt
     * @param targetPath  下载文件的目标名称
     * @param size        下載文件的大小
     * @param listener    下载进度的回调监听
     * @param token       使用token作为身份鉴权的接口参数
     * @param session     使用session作为身份鉴权的接口参数
     * @return 返回下载任务Id
     */
    protected String downloadByPath(String serviceName,
                                    String path,
                                    String localPath,
                                    String targetPath,
                                    int size,
                                    IDownLoadProcessListener listener,
                                    IGetToken token,
                                    IGetSession session) {
        // The key is computed before validation so that failure callbacks can carry it; it is also
        // the value checked below to match a repeated request for the same path and localPath
        // against a running task.
        String id = new DefaultKeyGenerator().generate(path, localPath, true);

        // With no listener, nothing can be reported, so the call returns an empty id and starts
        // nothing.
        if (null == listener) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(id, new Exception("serviceName must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(path)) {
            listener.onNotifyFail(id, new Exception("remotePath must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(localPath)) {
            listener.onNotifyFail(id, new Exception("localPath must not be null"));
            return "";
        }

        // Joining an existing task: the caller's listener goes onto the task's existing
        // aggregator, or onto a newly registered one if the map has none, and the same key is
        // returned instead of starting a second download.
        if (DataTransfer.getInstance().isTaskExist(id)) {
            if (mDataProcessListenerMap.containsKey(id)) {
                DownloadDataProcessListener dataProcessListener = mDataProcessListenerMap.get(id);
                dataProcessListener.addProcessListener(listener);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(listener);
                mDataProcessListenerMap.put(id, dataProcessListener);
            }
            return id;
        }
        // The task is not running, so any aggregator still stored under this key belongs to an
        // earlier task and is discarded before a new one is registered.
        if (mDataProcessListenerMap.containsKey(id)) {
            mDataProcessListenerMap.remove(id);
        }
        String encodedPath;
        // The remote path is placed in a query string, so it is URL-encoded first.
        try {
            encodedPath = Utils.urlEncode(path);
        } catch (DaoException e) {
            // path Encode 失败，继续用原始的path（一般都不会encode失败）
            encodedPath = path;
        }
        // The URL keeps the ${ContentDownBaseUrl} placeholder in the string, unlike
        // CSObjectManager, which resolves it through GlobalHttpConfig. param repeats the query
        // values for the token downloader; for example serviceName svc with size 200 gives a url
        // ending in &serviceName=svc&size=200 and param serviceName=svc&size=200, while a size of
        // 0 or less adds nothing.
        String url = "${ContentDownBaseUrl}download/actions/direct?path=" + encodedPath + "&serviceName=" + serviceName;
        String param = "serviceName=" + serviceName;
        if (size > 0) {
            url = url + "&size=" + size;
            param = param + "&size=" + size;
        }
        DataProcessOptions options;
        // The downloader is chosen by precedence: a token provider wins even when a session
        // provider is also given, then a session, and with neither the plain FileDownLoader is
        // used.
        if (token != null) {
            options = new DataProcessOptions.Builder()
                    .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                    .fileDownloader(new FileDownLoaderByToken(token, path, null, param))
                    .build();
         } else if (session != null) {
             options = new DataProcessOptions.Builder()
                     .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                     .fileDownloader(new FileDownLoaderBySession(session))
                     .build();
         } else {
             options = new DataProcessOptions.Builder()
                     .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                     .fileDownloader(new FileDownLoader())
                     .build();
         }
        
        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(listener);
        // The aggregator is stored under the task id that downFile returns, and that id is what
        // the caller receives for use with the listener and task methods.
        String taskId = DataTransfer.getInstance().downFile(path, localPath, dataProcessListener, options);
        mDataProcessListenerMap.put(taskId, dataProcessListener);
        return taskId;
    }
    
    /**
     * Blocking form of downloadByPath: invalid arguments are thrown as exceptions instead of being
     * reported to a listener, and neither DataTransfer nor the listener map is involved.
     */
    protected File downloadByPathSync(String serviceName,
                                      String path,
                                      String localPath,
                                      String targetPath,
                                      int size,
                                      IGetToken token,
                                      IGetSession session) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(path)) {
            throw new Exception("remotePath must not be null");
        }
        if (TextUtils.isEmpty(localPath)) {
            throw new Exception("localPath must not be null");
        }

        String encodedPath;
        try {
            encodedPath = Utils.urlEncode(path);
        } catch (DaoException e) {
            // path Encode 失败，继续用原始的path（一般都不会encode失败）
            encodedPath = path;
        }
        String url = "${ContentDownBaseUrl}download/actions/direct?path=" + encodedPath + "&serviceName=" + serviceName;
        String param = "serviceName=" + serviceName;
        if (size > 0) {
            url = url + "&size=" + size;
            param = param + "&size=" + size;
        }

        // Same token, then session, then none precedence as the asynchronous call. Each branch
        // returns the result only when the processor yields a File that exists on disk.
        if (token != null) {
            Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                    syncProcessData(localPath, new FileDownLoaderByToken(token, path, null, param), null, null);
            if (ret instanceof File) {
                File returnFile = (File) ret;
                if (returnFile.exists()) {
                    return returnFile;
                }
            }
        }
        else if (session != null) {
            Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                    syncProcessData(localPath, new FileDownLoaderBySession(session), null, null);
            if (ret instanceof File) {
                File returnFile = (File) ret;
                if (returnFile.exists()) {
                    return returnFile;
                }
            }
        }
        else {
            Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                    syncProcessData(localPath, new FileDownLoader(), null, null);
            if (ret instanceof File) {
                File returnFile = (File) ret;
                if (returnFile.exists()) {
                    return returnFile;
                }
            }
        }
        // Reached when no existing file came back; the caller gets null rather than an exception,
        // so it must check for null.
        return null;
    }

    /**
     * 根据文件在内容中心的主键Id下载文件
     *
     * @param serviceName 服务的名称
     * @param id          文件在內容中心的主键id
     * @param localPath   下载文件在本地储存的global路径，但不包含文件名，文件名在global上的文件名即上传时的文件名
     *                    如：已经下载在default/it/readme.txt文件，如果需要将文件下载到D:/readme.txt
     *                    那么localPath D:/
     *                    targetPath readme.txt
     * @param targetPath  下载文件的目标名称
     * @param size        下載文件的大小
     * @param listener    下载进度的回调监听
     * @param token       使用token作为身份鉴权的接口参数
     * @param session     使用session作为身份鉴权的接口参数
     * @return 返回下载任务Id
     */
    protected String downloadById(String serviceName,
                                  UUID id,
                                  String localPath,
                                  String targetPath,
                                  int size,
                                  IDownLoadProcessListener listener,
                                  IGetToken token,
                                  IGetSession session) {
        // 未传入id时无法生成任务标识，以空标识回报失败
        String flag = null == id ? "" : new DefaultKeyGenerator().generate(id.toString(), localPath, true);
        if (null == listener) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(flag, new Exception("serviceName must not be null"));
            return "";
        }
        if (null == id || TextUtils.isEmpty(id.toString())) {
            listener.onNotifyFail(flag, new Exception("dentryId must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(localPath)) {
            listener.onNotifyFail(flag, new Exception("localPath must not be null"));
            return "";
        }

        // Same join-or-start logic as downloadByPath, keyed on the dentry id text and the local
        // path.
        if (DataTransfer.getInstance().isTaskExist(flag)) {
            if (mDataProcessListenerMap.containsKey(flag)) {
                DownloadDataProcessListener dataProcessListener = mDataProcessListenerMap.get(flag);
                dataProcessListener.addProcessListener(listener);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(listener);
                mDataProcessListenerMap.put(flag, dataProcessListener);
            }
            return flag;
        }
        if (mDataProcessListenerMap.containsKey(flag)) {
            mDataProcessListenerMap.remove(flag);
        }
        // The dentry id is a UUID, whose text is put into the query as is; only the path variant
        // URL-encodes its remote address.
        String url = "${ContentDownBaseUrl}download/actions/direct?dentryId=" + id.toString() + "&serviceName=" + serviceName;
        String param = "serviceName=" + serviceName;
        if (size > 0) {
            url = url + "&size=" + size;
            param = param + "&size=" + size;
        }

        DataProcessOptions options;
        // Precedence differs from downloadByPath: the token downloader is used only when no
        // session is given, so when both are supplied the session wins. The token downloader gets
        // the dentry id in place of a path.
        if (token != null && session == null) {
            options = new DataProcessOptions.Builder()
                    .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                    .fileDownloader(new FileDownLoaderByToken(token, null, id.toString(), param))
                    .build();
        }
        else if (session != null) {
            options = new DataProcessOptions.Builder()
                    .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                    .fileDownloader(new FileDownLoaderBySession(session))
                    .build();
        }
        else {
            options = new DataProcessOptions.Builder()
                    .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                    .fileDownloader(new FileDownLoader())
                    .build();
        }
        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(listener);
        String taskId = DataTransfer.getInstance().downFile(id.toString(), localPath, dataProcessListener, options);
        mDataProcessListenerMap.put(taskId, dataProcessListener);
        return taskId;
    }
    
    /**
     * Blocking form of downloadById, with the same checks, URL and session-over-token precedence;
     * returns the downloaded File only if it exists, otherwise null.
     */
    protected File downloadByIdSync(String serviceName,
                                    UUID id,
                                    String localPath,
                                    String targetPath,
                                    int size,
                                    IGetToken token,
                                    IGetSession session) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (null == id || TextUtils.isEmpty(id.toString())) {
            throw new Exception("dentryId must not be null");
        }
        if (TextUtils.isEmpty(localPath)) {
            throw new Exception("localPath must not be null");
        }

        String url = "${ContentDownBaseUrl}download/actions/direct?dentryId=" + id.toString() + "&serviceName=" + serviceName;
        String param = "serviceName=" + serviceName;
        if (size > 0) {
            url = url + "&size=" + size;
            param = param + "&size=" + size;
        }
        
        if (token != null && session == null) {
            Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                    syncProcessData(localPath, new FileDownLoaderByToken(token, null, id.toString(), param), null, null);
            if (ret instanceof File) {
                File returnFile = (File) ret;
                if (returnFile.exists()) {
                    return returnFile;
                }
            }
        }
        else if (session != null) {
            Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                    syncProcessData(localPath, new FileDownLoaderBySession(session), null, null);
            if (ret instanceof File) {
                File returnFile = (File) ret;
                if (returnFile.exists()) {
                    return returnFile;
                }
            }
        }
        else {
            Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                    syncProcessData(localPath, new FileDownLoader(), null, null);
            if (ret instanceof File) {
                File returnFile = (File) ret;
                if (returnFile.exists()) {
                    return returnFile;
                }
            }
        }
        return null;
    }

    /**
     * 根据文件在内容中心的Url地址下载文件
     *
     * @param serviceName 服务的名称
     * @param url         文件在內容中心的Url地址
     * @param localPath   下载文件在本地储存的global路径，但不包含文件名，文件名在global上的文件名即上传时的文件名
     *                    如：已经下载在default/it/readme.txt文件，如果需要将文件下载到D:/readme.txt
     *                    那么localPath D:/
     *                    targetPath readme.txt
     * @param targetPath  下载文件的目标名称
     * @param listener    下载进度的回调监听
     * @return 返回下载任务Id
     */
    protected String downloadByUrl(String serviceName,
                                   String url,
                                   String localPath,
                                   String targetPath,
                                   IDownLoadProcessListener listener) {
        // Here the key comes from the URL and the local path; serviceName is neither checked nor
        // added to the URL, only handed to the processor.
        String flag = new DefaultKeyGenerator().generate(url, localPath, true);
        if (null == listener) {
            return "";
        }
        if (TextUtils.isEmpty(url)) {
            listener.onNotifyFail(flag, new Exception("url must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(localPath)) {
            listener.onNotifyFail(flag, new Exception("localPath must not be null"));
            return "";
        }

        if (DataTransfer.getInstance().isTaskExist(flag)) {
            if (mDataProcessListenerMap.containsKey(flag)) {
                DownloadDataProcessListener dataProcessListener = mDataProcessListenerMap.get(flag);
                dataProcessListener.addProcessListener(listener);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(listener);
                mDataProcessListenerMap.put(flag, dataProcessListener);
            }
            return flag;
        }
        if (mDataProcessListenerMap.containsKey(flag)) {
            mDataProcessListenerMap.remove(flag);
        }
        // The URL is used as given with FileDownLoaderByUrl, so no token or session provider takes
        // part.
        DataProcessOptions options = new DataProcessOptions.Builder()
                .dataProcessor(new DownloadDataProcessor(serviceName, url, targetPath))
                .fileDownloader(new FileDownLoaderByUrl())
                .build();
        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(listener);
        String taskId = DataTransfer.getInstance().downFile(url, localPath, dataProcessListener, options);
        mDataProcessListenerMap.put(taskId, dataProcessListener);
        return taskId;
    }

    @SuppressWarnings("unused")
    protected File downloadByUrlSync(String serviceName,
                                     String url,
                                     String localPath,
                                     String targetPath) throws Exception {
        // Like the other blocking methods, bad arguments throw, but a download that yields no
        // existing file returns null.
        if (TextUtils.isEmpty(url)) {
            throw new Exception("url must not be null");
        }
        if (TextUtils.isEmpty(localPath)) {
            throw new Exception("localPath must not be null");
        }
        Object ret = new DownloadDataProcessor(serviceName, url, targetPath).
                syncProcessData(localPath, new FileDownLoaderByUrl(), null, null);
        if (ret instanceof File) {
            File returnFile = (File) ret;
            if (returnFile.exists()) {
                return returnFile;
            }
        }
        return null;
    }

    /**
     * (同步)尝试用文件的md5来下载，如果文件已经下载过，此方法返回存储路径
     *
     * @param md5 上传的md5
     * @return 下载文件存储地址
     */
    protected File tryQuickDownload(String md5) throws Exception {
        // Looks up an earlier task record by MD5; a missing record or an empty local path gives
        // null.
        TaskRecord task = TaskOrmDao.queryByMd5(md5);
        if (null == task) {
            return null;
        }
        if (task.getLocalFilePath() == null || task.getLocalFilePath().equals("")) {
            return null;
        }
        File file = new File(task.getLocalFilePath());
        // The file's MD5 is computed again, so a file that was changed or replaced after the
        // download is not reused; String.equals makes the comparison case-sensitive.
        if (file.exists() && Md5.getFileMD5(file).equals(md5)) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * 增加下载进度监听接口
     *
     * @param taskId   下载文件的id
     * @param listener 下载的监听回调
     * @return true or false
     */
    protected boolean addDownloadProcessListener(String taskId, IDownLoadProcessListener listener) throws Exception {
        // A null listener throws, but an unknown task id does not: it gives false. true only means
        // the task was found in the map.
        if (null == listener) {
            throw new Exception("listener must not be null");
        }
        if (mDataProcessListenerMap.containsKey(taskId)) {
            DownloadDataProcessListener dataProcessListener = mDataProcessListenerMap.get(taskId);
            dataProcessListener.addProcessListener(listener);
            return true;
        }
        return false;
    }
    /**
     * 删除下载进度监听接口
     *
     * @param taskId 下载文件的id
     * @param listener 下载的监听回调
     * @return true or false
     */
    protected boolean removeDownloadProcessListener(String taskId, IDownLoadProcessListener listener) throws Exception {
        if (null == listener) {
            throw new Exception("listener must not be null");
        }
        // Returns true whenever the task is in the map, even if this listener was never added to
        // it.
        if (mDataProcessListenerMap.containsKey(taskId)) {
            DownloadDataProcessListener dataProcessListener = mDataProcessListenerMap.get(taskId);
            dataProcessListener.removeProcessListener(listener);
            return true;
        }
        return false;
    }
}
