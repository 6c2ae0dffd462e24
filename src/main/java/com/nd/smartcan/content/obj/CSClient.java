package com.nd.smartcan.content.obj;

import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.bean.TaskInfo;
import com.nd.smartcan.content.obj.listener.IDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IUploadProcessListener;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 内容中心 对象管理SDK 外部功能接口
 */

public class CSClient {
    /**
     * (异步)上传文件根据储存路径
     * 如果文件已经上传过，此方法可以快速上传
     *
     * @param serviceName    服务的名称
     * @param filePath       待上传的文件的全路径
     * @param savePath       文件在内容中心上的保存路径
     * @param cover          文件是否覆盖，若cover=1，在内容中心上的文件则是覆盖的
     * @param bSyncP2p       是否同步到内容平台
     * @param listener       上传的结果回调
     * @param getToken       内容中心获取Token的接口类
     * @param getSession     获取session的接口类
     * @return 返回上传任务的id
     */
    public static String upload(String serviceName,
                                String filePath,
                                String savePath,
                                String cover,
                                int bSyncP2p,
                                IUploadProcessListener listener,
                                IGetToken getToken,
                                IGetSession getSession) {
        // Async path upload with no notify object; the task id comes back at once, and the result
        // goes only to the listener.
        return CSUploader.getInstance().upload(serviceName, filePath, savePath,
                cover, bSyncP2p, listener, getToken, getSession, null);
    }
    
    /**
     * (异步)上传文件根据儲存路径
     *
     * @param serviceName 服务的名称
     * @param fileStream  待上傳的文件流
     * @param savePath    文件在內容中心上的保存路徑
     * @param cover       文件是否覆蓋，若cover=1，在內容中心上的文件則是覆蓋的
     * @param bSyncP2p    是否同步到內容平臺
     * @param listener    上傳的結果回調
     * @param getToken    內容中心獲取Token的接口類
     * @param getSession  獲取session的接口類
     * @return 返回上傳任務的id
     */
    public static String upload(String serviceName,
                                byte[] fileStream,
                                String savePath,
                                String cover,
                                int bSyncP2p,
                                IUploadProcessListener listener,
                                IGetToken getToken,
                                IGetSession getSession) {
        // Byte-array upload goes through a separate CSUploader overload, and notifyObj is passed
        // as null here.
        return CSUploader.getInstance().upload(serviceName, fileStream, savePath,
                cover, bSyncP2p, listener, getToken, getSession, null);
    }
    
    /**
     * (异步)上传文件根据儲存路径
     * 如果文件已经上传过，此方法可以快速上传
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param savePath    文件在内容中心上的保存路径
     * @param cover       文件是否覆盖，若cover=1，在内容中心上的文件则是覆盖的
     * @param bSyncP2p    是否同步到内容平台
     * @param listener    上传的结果回调
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @param notifyObj   上传结果回调用户自定义参数
     * @return 返回上传任务的id
     */
    public static String upload(String serviceName,
                                String filePath,
                                String savePath,
                                String cover,
                                int bSyncP2p,
                                IUploadProcessListener listener,
                                IGetToken getToken,
                                IGetSession getSession,
                                INotify notifyObj) {
        // Same as the path upload above, but it passes the caller's notifyObj through, so the
        // callback receives that user-defined parameter.
        return CSUploader.getInstance().upload(serviceName, filePath, savePath,
                cover, bSyncP2p, listener, getToken, getSession, notifyObj);
    }
    
    /**
     * (同步)上传文件根据儲存路径
     * 如果文件已经上传过，此方法可以快速上传
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param savePath    文件在内容中心上的保存路径
     * @param cover       文件是否覆盖，若cover=1，在内容中心上的文件则是覆盖的
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回上传成功的结果
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadSync(String serviceName,
                                    String filePath,
                                    String savePath,
                                    String cover,
                                    int bSyncP2p,
                                    IGetToken getToken,
                                    IGetSession getSession) throws Exception {
        // This call blocks until the upload ends and returns the resulting Dentry; failures
        // surface as the thrown Exception, not through a listener.
        return CSUploader.getInstance().uploadSync(serviceName, filePath, savePath, cover,
                bSyncP2p, getToken, getSession, null);
    }
    
    /**
     * (同步)上传文件根据儲存路径
     *
     * @param serviceName 服务的名称
     * @param fileStream  待上传的文件流
     * @param savePath    文件在内容中心上的保存路径
     * @param cover       文件是否覆盖，若cover=1，在内容中心上的文件则是覆盖的
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回上传成功的结果
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadSync(String serviceName,
                                    byte[] fileStream,
                                    String savePath,
                                    String cover,
                                    int bSyncP2p,
                                    IGetToken getToken,
                                    IGetSession getSession) throws Exception {
        // Synchronous byte-array upload; no notify object is passed.
        return CSUploader.getInstance().uploadSync(serviceName, fileStream,
                savePath, cover, bSyncP2p, getToken, getSession, null);
    }
    
    /**
     * (同步)上传文件根据儲存路径
     * 如果文件已经上传过，此方法可以快速上传
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param savePath    文件在内容中心上的保存路径
     * @param cover       文件是否覆盖，若cover=1，在内容中心上的文件则是覆盖的
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @param notifyObj   上传结果回调用户自定义参数
     * @return 返回上传成功的结果
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadSync(String serviceName,
                                    String filePath,
                                    String savePath,
                                    String cover,
                                    int bSyncP2p,
                                    IGetToken getToken,
                                    IGetSession getSession,
                                    INotify notifyObj) throws Exception {
        // Synchronous path upload that forwards notifyObj; the call still blocks and returns the
        // Dentry.
        return CSUploader.getInstance().uploadSync(serviceName, filePath, savePath,
                cover, bSyncP2p, getToken, getSession, notifyObj);
    }
    
    /**
     * (异步)根据DentryId修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remoteId    永久路径Id
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param listener    上传的结果回调
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回修改文件任务的id
     */
    public static String uploadCover(String serviceName,
                                     String filePath,
                                     UUID remoteId,
                                     String extraParam,
                                     int bSyncP2p,
                                     IUploadProcessListener listener,
                                     IGetToken getToken,
                                     IGetSession getSession) {
        // Overwrites the remote file identified by remoteId, not by path; extraParam is passed
        // through unchanged.
        return CSUploader.getInstance().uploadCoverById(serviceName, filePath,
                remoteId, extraParam, bSyncP2p, listener, getToken, getSession, null);
    }
    
    /**
     * (异步)根据DentryId修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remoteId    永久路径Id
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param listener    上传的结果回调
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @param notifyObj   上传结果回调用户自定义参数
     * @return 返回修改文件任务的id
     */
    public static String uploadCover(String serviceName,
                                     String filePath,
                                     UUID remoteId,
                                     String extraParam,
                                     int bSyncP2p,
                                     IUploadProcessListener listener,
                                     IGetToken getToken,
                                     IGetSession getSession,
                                     INotify notifyObj) {
        // Same overwrite-by-id as above, with the caller's notifyObj forwarded.
        return CSUploader.getInstance().uploadCoverById(serviceName, filePath,
                remoteId, extraParam, bSyncP2p, listener, getToken, getSession, notifyObj);
    }
    
    /**
     * (异步)根据文件所在的儲存路径修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remotePath  文件所在内容中心上的全路径
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param listener    上传的结果回调
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回修改文件任务的id
     */
    public static String uploadCoverByPath(String serviceName,
                                           String filePath,
                                           String remotePath,
                                           String extraParam,
                                           int bSyncP2p,
                                           IUploadProcessListener listener,
                                           IGetToken getToken,
                                           IGetSession getSession) {
        // Overwrites the remote file located by remotePath; this is the path counterpart of
        // uploadCover.
        return CSUploader.getInstance().uploadCoverByPath(serviceName, filePath,
                remotePath, extraParam, bSyncP2p, listener, getToken, getSession, null);
    }
    
    /**
     * (异步)根据文件所在的儲存路径修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remotePath  文件所在内容中心上的全路径
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param listener    上传的结果回调
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @param notifyObj   上传结果回调用户自定义参数
     * @return 返回修改文件任务的id
     */
    public static String uploadCoverByPath(String serviceName,
                                           String filePath,
                                           String remotePath,
                                           String extraParam,
                                           int bSyncP2p,
                                           IUploadProcessListener listener,
                                           IGetToken getToken,
                                           IGetSession getSession,
                                           INotify notifyObj) {
        // Overwrite-by-path that forwards notifyObj.
        return CSUploader.getInstance().uploadCoverByPath(serviceName, filePath,
                remotePath, extraParam, bSyncP2p, listener, getToken, getSession, notifyObj);
    }
    
    /**
     * (同步)根据DentryId修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remoteId    永久路径Id
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回修改文件任务的id
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadCoverSync(String serviceName,
                                         String filePath,
                                         UUID remoteId,
                                         String extraParam,
                                         int bSyncP2p,
                                         IGetToken getToken,
                                         IGetSession getSession) throws Exception {
        // Although the javadoc says a task id, this returns the updated Dentry and blocks until it
        // finishes.
        return CSUploader.getInstance().uploadCoverByIdSync(serviceName, filePath, remoteId,
                extraParam, bSyncP2p, getToken, getSession, null);
    }
    
    /**
     * (同步)根据DentryId修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remoteId    永久路径Id
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @param notifyObj   上传结果回调用户自定义参数
     * @return 返回修改文件任务的id
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadCoverSync(String serviceName,
                                         String filePath,
                                         UUID remoteId,
                                         String extraParam,
                                         int bSyncP2p,
                                         IGetToken getToken,
                                         IGetSession getSession,
                                         INotify notifyObj) throws Exception {
        // Blocking overwrite-by-id with notifyObj forwarded; it returns the Dentry, not a task id.
        return CSUploader.getInstance().uploadCoverByIdSync(serviceName, filePath, remoteId,
                extraParam, bSyncP2p, getToken, getSession, notifyObj);
    }
    
    /**
     * (同步)根据文件所在的儲存路径修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remotePath  文件所在内容中心上的全路径
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回修改文件任务的id
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadCoverByPathSync(String serviceName,
                                               String filePath,
                                               String remotePath,
                                               String extraParam,
                                               int bSyncP2p,
                                               IGetToken getToken,
                                               IGetSession getSession) throws Exception {
        // Blocking overwrite-by-path; it returns the Dentry.
        return CSUploader.getInstance().uploadCoverByPathSync(serviceName, filePath,
                remotePath, extraParam, bSyncP2p, getToken, getSession, null);
    }
    
    /**
     * (同步)根据文件所在的儲存路径修改文件
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param remotePath  文件所在内容中心上的全路径
     * @param extraParam  附加参数
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @param notifyObj   上传结果回调用户自定义参数
     * @return 返回修改文件任务的id
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry uploadCoverByPathSync(String serviceName,
                                               String filePath,
                                               String remotePath,
                                               String extraParam,
                                               int bSyncP2p,
                                               IGetToken getToken,
                                               IGetSession getSession,
                                               INotify notifyObj) throws Exception {
        // Blocking overwrite-by-path with notifyObj forwarded.
        return CSUploader.getInstance().uploadCoverByPathSync(serviceName, filePath, remotePath,
                extraParam, bSyncP2p, getToken, getSession, notifyObj);
    }
    
    /**
     * (同步)尝试用文件的md5来快速上传，如果此文件已经上传过，此方法返回保存路径
     *
     * @param serviceName 服务的名称
     * @param filePath    待上传的文件的全路径
     * @param savePath    文件在内容中心上的保存路径
     * @param bSyncP2p    是否同步到内容平台
     * @param getToken    内容中心获取Token的接口类
     * @param getSession  获取session的接口类
     * @return 返回已经上传成功的文件的存储信息
     * @throws Exception 上传失败的异常信息
     */
    public static Dentry tryQuickUploadByMd5(String serviceName,
                                             String filePath,
                                             String savePath,
                                             int bSyncP2p,
                                             IGetToken getToken,
                                             IGetSession getSession) throws Exception {
        // Takes no cover flag, unlike upload; it only attempts the md5-based quick upload.
        return CSUploader.getInstance().tryQuickUploadByMd5(serviceName, filePath, savePath,
                bSyncP2p, getToken, getSession);
    }

    /**
     * 增加上传进度监听接口
     *
     * @param taskId   上传文件的id
     * @param listener 上传的监听回调
     * @return true or false
     * @throws Exception 上传失败的异常信息
     */
    public static boolean addUploadProcessListener(String taskId,
                                                   IUploadProcessListener listener) throws Exception {
        // Attaches a listener to an existing upload task; the boolean result comes from
        // CSUploader.
        return CSUploader.getInstance().addUploadProcessListener(taskId, listener);
    }

    /**
     * 删除上传进度监听接口
     *
     * @param taskId   上传文件的id
     * @param listener 上传的监听回调
     * @return true or false
     * @throws Exception 上传失败的异常信息
     */
    public static boolean removeUploadProcessListener(String taskId,
                                                      IUploadProcessListener listener) throws Exception {
        // Detaches a listener from an upload task; the boolean result comes from CSUploader.
        return CSUploader.getInstance().removeUploadProcessListener(taskId, listener);
    }

    /**
     * (异步)下载文件根据儲存路径
     *
     * @param serviceName 服务的名称
     * @param savePath    文件在內容中心上的保存路徑
     * @param localPath   文件下载到本地的全路径
     * @param targetPath  下载文件的目标名称
     * @param size        文件的大小，可以设置为0
     * @param listener    下载的结果回调
     * @param getToken    內容中心獲取Token的接口類
     * @param getSession  获取session的接口类
     * @return 返回下载任务的id
     */
    public static String downloadByPath(String serviceName,
                                        String savePath,
                                        String localPath,
                                        String targetPath,
                                        int size,
                                        IDownLoadProcessListener listener,
                                        IGetToken getToken,
                                        IGetSession getSession) {
        // The returned id may be an existing task's id; when the same path and localPath are
        // already downloading, the listener is attached to that task.
        return CSDownLoader.getInstance().downloadByPath(serviceName, savePath, localPath, targetPath, size,
                listener, getToken, getSession);
    }

    /**
     * (同步)下载文件根据儲存路径
     *
     * @param serviceName 服务的名称
     * @param savePath    文件在內容中心上的保存路徑
     * @param localPath   文件下载到本地的全路径
     * @param targetPath  下载文件的目标名称
     * @param size        文件的大小，可以设置为0
     * @param getToken    內容中心獲取Token的接口類
     * @param getSession  获取session的接口类
     * @return 返回下载的文件
     * @throws Exception 下載失敗的異常信息
     */
    public static File downloadByPathSync(String serviceName,
                                          String savePath,
                                          String localPath,
                                          String targetPath,
                                          int size,
                                          IGetToken getToken,
                                          IGetSession getSession) throws Exception {
        // Returns null when the download yields no existing File.
        return CSDownLoader.getInstance().downloadByPathSync(serviceName, savePath, localPath,
                targetPath, size, getToken, getSession);
    }

    /**
     * (异步)下载文件根据DentryId
     *
     * @param serviceName 服务的名称
     * @param dentryId    文件在內容中心上的Id
     * @param localPath   文件下载到本地的全路径
     * @param targetPath  下载文件的目标名称
     * @param size        文件的大小，可以设置为0
     * @param listener    下载的结果回调
     * @param getToken    內容中心獲取Token的接口類
     * @param getSession  获取session的接口类
     * @return 返回下载任务的id
     */
    public static String downloadById(String serviceName,
                                      UUID dentryId,
                                      String localPath,
                                      String targetPath,
                                      int size,
                                      IDownLoadProcessListener listener,
                                      IGetToken getToken,
                                      IGetSession getSession) {
        // Same dedup as downloadByPath, keyed on the dentryId string plus localPath.
        return CSDownLoader.getInstance().downloadById(serviceName, dentryId, localPath,
                targetPath, size, listener, getToken, getSession);
    }

    /**
     * (同步)下载文件根据DentryId
     *
     * @param serviceName 服务的名称
     * @param dentryId    文件在內容中心上的Id
     * @param localPath   文件下载到本地的全路径
     * @param targetPath  下载文件的目标名称
     * @param size        文件的大小，可以设置为0
     * @param getToken    內容中心獲取Token的接口類
     * @param getSession  获取session的接口类
     * @return 返回文件下载的结果
     * @throws Exception 下載失敗的異常信息
     */
    public static File downloadByIdSync(String serviceName,
                                        UUID dentryId,
                                        String localPath,
                                        String targetPath,
                                        int size,
                                        IGetToken getToken,
                                        IGetSession getSession) throws Exception {
        // Returns null when the download yields no existing File.
        return CSDownLoader.getInstance().downloadByIdSync(serviceName, dentryId, localPath,
                targetPath, size, getToken, getSession);
    }

    /**
     * 根据Dentry的主键获取downloadUrl
     *
     * @param serviceName 服务的名称
     * @param dentryId    文件在內容中心上的Id
     * @param size        文件的大小，可以设置为0
     * @param getToken    內容中心獲取Token的接口類
     * @param getSession  获取session的接口类
     * @return 返回下载的网络Url地址
     * @throws Exception 下載失敗的異常信息
     */
    public static String getDownloadUrlByDentryId(String serviceName,
                                                  String dentryId,
                                                  int size,
                                                  IGetToken getToken,
                                                  IGetSession getSession) throws Exception {
        // Only builds the URL and downloads nothing; it may return null when the token or session
        // cannot be obtained.
        return CSObjectManager.getInstance().getDownloadUrlByDentryId(serviceName,
                dentryId, size, getToken, getSession);
    }
    
    /**
     * 增加下载进度监听接口
     *
     * @param taskId   下载文件的id
     * @param listener 下载的监听回调
     * @return true or false
     * @throws Exception 下載失敗的異常信息
     */
    public static boolean addDownLoadProcessListener(String taskId,
                                                     IDownLoadProcessListener listener) throws Exception {
        // Returns false when no listener group exists for the task id; a null listener throws.
        return CSDownLoader.getInstance().addDownloadProcessListener(taskId, listener);
    }

    /**
     * 删除下载进度监听接口
     *
     * @param taskId   下载文件的id
     * @param listener 下载的监听回调
     * @return true or false
     * @throws Exception 下載失敗的異常信息
     */
    public static boolean removeDownLoadProcessListener(String taskId,
                                                        IDownLoadProcessListener listener) throws Exception {
        // Returns false when no listener group exists for the task id.
        return CSDownLoader.getInstance().removeDownloadProcessListener(taskId, listener);
    }

    /**
     * 快速下载文件，如果文件已经在本地，此方法会返回完整路径
     *
     * @param md5 文件上传的md5
     * @return 返回下载文件的完整路径
     * @throws Exception 下載失敗的異常信息
     */
    public static File tryQuickDownload(String md5) throws Exception {
        // Looks only at local records; it returns null unless the recorded file still exists and
        // its md5 matches.
        return CSDownLoader.getInstance().tryQuickDownload(md5);
    }

    /**
     * 根據任務ID停止任務，如果是上傳任務，將同是刪除記錄和delete本地暫存文件，如果是下載任務則不刪除記錄和本地文件
     *
     * @param taskId 任务的Id
     * @return true or false
     */
    public static boolean stop(String taskId) {
        // This is a static call on TasksManager, unlike getTasks, which goes through
        // getInstance().
        return TasksManager.stop(taskId);
    }

    /**
     * 根據任務ID暫停任務，如果是上傳任務，將不會刪除記錄,如果是下載任務，將會從隊列裡拿出這個任務，將不會刪除記錄和delte本地文件
     *
     * @param taskId 任务的Id
     * @return true or false
     */
    public static boolean pause(String taskId) {
        // This is also a static call on TasksManager.
        return TasksManager.pause(taskId);
    }

    /**
     * 獲取記錄的第一頁
     *
     * @param serviceName 服务的名称
     * @return TaskInfo List
     */
    public static List<TaskInfo> getTasks(String serviceName) {
        // Gives the first page only; use the paged overload for more.
        return TasksManager.getInstance().getTasks(serviceName);
    }

    /**
     * 獲取記錄的page頁，每頁num大小
     *
     * @param serviceName 服务的名称
     * @param curPage     获取的页数
     * @param numPerPage  每页的大小
     * @return TaskInfo List
     */
    public static List<TaskInfo> getTasks(String serviceName, int curPage, int numPerPage) {
        // The page and size values are passed through without checks.
        return TasksManager.getInstance().getTasks(serviceName, curPage, numPerPage);
    }

    /**
     * 獲取任務
     *
     * @param taskId 任务的Id
     * @param offset 表示从第几条开始（0表示第一页开始）
     * @return TaskInfo
     */
    public static TaskInfo getTaskInfo(String taskId, int offset) {
        // A null id returns null without calling TasksManager.
        if (taskId == null) {
            return null;
        }
        return TasksManager.getInstance().getTaskInfo(taskId, offset);
    }

    /**
     * 獲取任務
     *
     * @param taskId 任务的Id
     * @return TaskInfo
     */
    public static TaskInfo getTaskInfo(String taskId) {
        // A null id returns null without calling TasksManager.
        if (taskId == null) {
            return null;
        }
        return TasksManager.getInstance().getTaskInfo(taskId);
    }
}
