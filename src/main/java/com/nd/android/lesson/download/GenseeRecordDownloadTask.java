/*
 * Downloads one live-replay recording through the Gensee VodDownLoader as a blocking ResourceJob.
 * When VodMr has no object for the resource uri, download first rebuilds a VOD session from the
 * "gensee_record_path" saved in the repository's extra data and waits on a latch that onVodObject
 * releases. It then fixes the save directory, registers this task with DownloadCallbackManager
 * under the uri and starts the download. The calling thread polls every 500 ms until onDLFinish,
 * onDLStop or onDLError clears the static downloading flag, or until the controller reports a
 * cancel; errors that callbacks store in downloadError are rethrown on that polling thread.
 */
package com.nd.android.lesson.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.download.VodDownLoader;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.vod.VodMr;
import com.gensee.vod.VodSite;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.exception.InterruptTaskException;
import com.nd.hy.android.download.core.service.task.base.ResourceJob;
import com.nd.hy.android.download.core.service.task.base.TaskController;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class GenseeRecordDownloadTask extends ResourceJob {

    protected static final String TAG = "c";

    /**
     * 是否有下载过程中, 只允许一个
     */
    private static boolean downloading;

    VodDownLoader downloader; // 下载器
    /**
     * Set when this side cancels, so the onDLStop that follows the stop call is not recorded as an
     * error.
     */
    boolean interrupted; // 是否下载中断
    /**
     * Starts at -1 so that the first reported position, even 0, is published.
     */
    int lastPosition = -1; // 下载的当前进度
    String vodId;
    VodSite vodSite;
    /**
     * Released by onVodObject while openVodSession waits on it.
     */
    CountDownLatch latch;
    DownloadException downloadError; // 下载异常
    PersonalInfo personalInfo;

    public GenseeRecordDownloadTask(Context context,
                                    DownloadResource resource,
                                    TaskController controller) {
        super(context, resource, controller);
    }

    @Override
    public void download() throws DownloadException {
        try {
            // A short pause before the cancel check; an interrupt during it is reported as a
            // cancelled task.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
            throw new InterruptTaskException();
        }

        try {
            controller.checkCancelled();
        } catch (InterruptTaskException e) {
            interrupted = true;
            throw e;
        }

        String uri = resource.getUri();
        if (VodMr.getIns().getVodObjById(uri) == null) {//RecordDB对象可能为空
            try {
                // The saved path is the record URL with "&kValue=" appended by
                // GenseeRecordRepositoryHandler: its authority is the domain, and its "id" and
                // "kValue" query parameters are the session number and K value.
                JSONObject data = new JSONObject(resource.getRepository().getExtraData());
                Uri recordPath = Uri.parse(data.getString("gensee_record_path"));
                openVodSession(recordPath.getAuthority(), recordPath.getQueryParameter("id"), recordPath.getQueryParameter("kValue"));
                if (downloadError != null) {
                    throw downloadError;
                }
                if (TextUtils.isEmpty(uri)) {
                    throw new DownloadException(ExceptionMessages.resourceUnreachableMessage);
                }
                // When the session resolves a different vodId, the resource is re-keyed and saved,
                // so the local path and later runs use the new id.
                if (!uri.equals(vodId)) {//vodId有可能会变化
                    Log.w("GenseeDlFileThread", "mVodId changed, from " + uri + " to " + vodId);
                    uri = vodId;
                    resource.setUri(uri);
                    resource.save();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                throw new DownloadException(e.getMessage());
            }

        }


        String saveDir;
        // On the first run files go under root + "/0/" + uri + "/", and that folder is saved as
        // the local path; the downloader itself is given only the root.
        if (TextUtils.isEmpty(resource.getLocalPath())) {
            saveDir = DownloadManager.getInstance().getRootDownloadDirectory() + File.separator;
            resource.setLocalPath(saveDir + "0" + File.separator + uri + File.separator);
            resource.save();
        } else {
            String path = resource.getLocalPath();
            // Recovers the root from a saved local path by cutting before the "0/" that precedes
            // the uri. Example: in "/r/0/ID/" the id "ID" is at index 5, so substring(0, 3) gives
            // "/r/". This relies on a one-character separator.
            saveDir = path.substring(0, path.indexOf(uri) - 2);
        }

        DownloadCallbackManager callbackManager = DownloadCallbackManager.getInstance();
        // Registration happens before download(uri), so the manager already knows this task when
        // the first callbacks for the uri arrive.
        callbackManager.register(uri, this);
        downloader = VodDownLoader.instance(context, "0", callbackManager, saveDir);
        downloader.setAutoDownloadNext(true);
        int ret = downloader.download(uri);
        // Return code 0 means the download started; every other code becomes a DownloadException
        // with its own message, and any code not listed gives "UNKNOWN".
        switch (ret) {
            case 0:
                downloading = true;
                // On a cancel or an interrupt inside the loop, the downloader is stopped and
                // released before the exception is rethrown.
                while (downloading) {
                    try {
                        controller.checkCancelled();
                        if (downloadError != null) {
                            throw downloadError;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                            throw new InterruptTaskException();
                        }
                    } catch (InterruptTaskException e) {
                        interrupted = true;
                        downloader.stop(uri);
                        downloader.release();
                        throw e;
                    }
                }
                // onDLStop and onDLError also end the loop and set downloadError, so only
                // onDLFinish leads to a normal return.
                if (downloadError != null) {
                    throw downloadError;
                }
                return;
            case 1:
                throw new DownloadException("录制件已在下载队列中");
            case 2:
                throw new DownloadException("当前已有下载任务 。目前的机制是单任务下载");
            case 3:
                throw new DownloadException("SD卡异常");
            case 4:
                throw new DownloadException("目标不存在");
            case 5:
                throw new DownloadException("传入参数为空");
            case 6:
                throw new DownloadException("下载地址为空");

            default:
                throw new DownloadException("UNKNOWN");
        }
    }

    /**
     * Builds an InitParam in download mode from the domain, number and K value, with the cached
     * nickname or "unknown", and asks VodSite for the VOD object with DownloadCallbackManager as
     * listener. It then blocks on latch until onVodObject counts it down and rethrows any stored
     * error; an interrupt while waiting becomes InterruptTaskException.
     */
    private void openVodSession(String domain, String number, String kValue) throws DownloadException {
        vodSite = new VodSite(AppContextHolder.getContext());
        vodSite.setVodListener(DownloadCallbackManager.getInstance());

        InitParam param = new InitParam();
        param.setDomain(domain); // 服务器
        param.setNumber(number); // 点播号
        param.setLoginAccount("");
        param.setLoginPwd("");
        param.setVodPwd("");
        param.setK(kValue); // 课件K值
        param.setDownload(true); // 下载模式
        personalInfo = PersonalInfoCache.getPersonalInfo();
        param.setNickName(personalInfo != null && !TextUtils.isEmpty(personalInfo.getNickName()) ? personalInfo.getNickName() : "unknown");
        param.setServiceType(ServiceType.ST_TRAINING);

        // 得到点播对象
        vodSite.getVodObject(param);
        try {
            latch = new CountDownLatch(1);
            latch.await();
            if (downloadError != null) {
                throw downloadError;
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
            throw new InterruptTaskException();
        }
    }

    public void onDLStart(String vodId) {
        Log.d(TAG, "onDLStart " + vodId);
    }

    public void onDLPosition(String vodId, int position) {
        // Repeated positions are dropped, so the controller only sees changes.
        if (lastPosition == position) {
            return;
        }
        lastPosition = position;
        controller.publishProgress(lastPosition);
        Log.d(TAG, "onDLPosition " + vodId + " " + position);
    }

    public void onDLStop(String vodId) {
        // A stop that follows this task's own cancel is expected and is not recorded as an error.
        if (interrupted) {
            return;
        }
        downloadError = new DownloadException("voidId " + vodId + ", onDLStop");
        downloading = false;
        Log.d(TAG, "onDLStop " + vodId);
    }

    public void onDLError(String vodId, int error) {
        downloadError = new DownloadException("voidId " + vodId + ", " + error);
        downloading = false;
        Log.d(TAG, "onDLError " + vodId + " " + error);
    }

    public void onDLFinish(String vodId, String localPath) {
        downloading = false;
        Log.d(TAG, "onDLFinish " + vodId + " " + localPath);
    }

    public void onChatHistory(String vodId, List<ChatMsg> history, int pos, boolean isEnd) {

    }

    /**
     * Stores the id the session resolved, which download compares with the resource uri, and frees
     * the waiting openVodSession.
     */
    public void onVodObject(String vodId) {
        Log.d(TAG, "onVodObject " + vodId);
        this.vodId = vodId;
        latch.countDown();
    }

    public void onQaHistory(String vodId, List<QAMsg> history, int pos, boolean isEnd) {

    }

}
