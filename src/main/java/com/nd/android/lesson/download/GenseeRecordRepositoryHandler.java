/*
 * Turns a live-replay repository into a downloadable resource before any file is fetched.
 * buildResource is synchronized because the session state lives in fields, and it looks for
 * "gensee_record": true in the repository's extra data. If the flag is set, it loads the live
 * course detail, opens a Gensee VOD session in download mode and waits on a latch for onVodObject
 * or onVodErr, then requests the VOD detail and waits again for onVodDetail or onVodErr. It then
 * stores the record path with the K value in the extra data and returns a builder holding the
 * vodId tagged "gensee_record". Any other repository goes to the VideoHandler parent.
 */
package com.nd.android.lesson.download;

import android.net.Uri;
import android.text.TextUtils;

import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.utils.GenseeLog;
import com.gensee.vod.VodSite;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.android.lesson.course.cache.PersonalInfoCache;
import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.download.core.exception.FileSizeInvalidException;
import com.nd.hy.android.download.core.exception.InterruptTaskException;
import com.nd.hy.android.download.core.service.listeners.ResourceHandler.ResourceBuilder;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.download.VideoHandler;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class GenseeRecordRepositoryHandler extends VideoHandler implements VodSite.OnVodListener {
    VodSite vodSite;
    ResourceRepository repository;
    CountDownLatch latch;
    DownloadException downloadError;
    String vodId;
    PersonalInfo personalInfo;


    @Override
    public synchronized ResourceBuilder buildResource(ResourceRepository repository, long resId) throws DownloadException {
        this.repository = repository;
        //判断是否为直播回放
        String extraData = repository.getExtraData();
        try {
            JSONObject json = new JSONObject(extraData);
            // A missing or false flag sends the repository to super.buildResource.
            if (json.has("gensee_record") && json.getBoolean("gensee_record")) {//gensee_record == true , 直播回放任务
                try {
                    // A BizException from this call becomes repositoryErrorMessage.
                    LiveCourseDetail liveDetail = CourseApi.getLiveCourseDetail(repository.getUri(), false);
                    String url = liveDetail.getRecordUrl();
                    if (TextUtils.isEmpty(url)) {
                        throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
                    }

                    Uri recordPath = Uri.parse(url);
                    // Only the "id" query parameter comes from the record URL; the K value comes
                    // from the course detail.
                    openVodSession(recordPath.getAuthority(), recordPath.getQueryParameter("id"), liveDetail.getkValues());
                    throwIfFailed();

                    // 获取直播回放详情, 文件总大小等信息
                    fetchVodDetail();
                    rethrowError();

                    // 记录直播回放地址, 加入k值
                    json.put("gensee_record_path", url + "&kValue=" + liveDetail.getkValues());
                    repository.setExtraData(json.toString());
                    repository.save();

                    // 添加VodId作为源文件资源
                    ResourceBuilder builder = ResourceBuilder.create();
                    // The "gensee_record" tag is the value that
                    // GenseeRecordTaskFactory.createResourceTask looks for in a resource's extra
                    // data.
                    builder.addResource(vodId, "gensee_record");
                    return builder;

                } catch (BizException e) {
                    ThrowableExtension.printStackTrace(e);
                    throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
                }
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }

        return super.buildResource(repository, resId);
    }

    /**
     * Takes the same session parameters as the download task, but this handler is its own
     * listener.
     */
    private void openVodSession(String domain, String number, String kValue) throws DownloadException {
        vodSite = new VodSite(AppContextHolder.getContext());
        vodSite.setVodListener(this);

        InitParam param = new InitParam();
        param.setDomain(domain); // 服务器
        param.setNumber(number); // 点播号
        param.setLoginAccount("");
        param.setLoginPwd("");
        param.setVodPwd("");
        param.setK(kValue); // 课件K值
        param.setDownload(true); // 下载模式
        personalInfo = PersonalInfoCache.getPersonalInfo();
        param.setNickName(personalInfo !=null && !TextUtils.isEmpty(personalInfo.getNickName()) ? personalInfo.getNickName() : "unknown");
        param.setServiceType(ServiceType.ST_TRAINING);

        // 得到点播对象
        downloadError = null;
        latch = new CountDownLatch(1);
        vodSite.getVodObject(param);
        try {
            latch.await();
            if (downloadError != null) {
                throw downloadError;
            }
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
            throw new InterruptTaskException();
        }
    }

    private void throwIfFailed() throws DownloadException {
        if (downloadError != null) {
            throw downloadError;
        }
        // A session that released the latch without an error but gave no vodId also counts as a
        // failure.
        if (TextUtils.isEmpty(vodId)) {
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }
    }

    /**
     * Waits on a new latch for onVodDetail or onVodErr; a null detail also ends the wait, leaving
     * the task's file size unset.
     */
    private void fetchVodDetail() throws DownloadException {
        // A new latch is needed because the one from openVodSession has already reached zero.
        latch = new CountDownLatch(1);
        vodSite.getVodDetail(vodId);
        try {
            latch.await();
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
            // An interrupt here is reported as an invalid file size.
            throw new FileSizeInvalidException();
        }
    }

    private void rethrowError() throws DownloadException {
        if (downloadError != null) {
            throw downloadError;
        }
    }


    @Override
    public void onChatHistory(String vodId, List<ChatMsg> list, int msgTime, boolean replayFinished) {

    }

    @Override
    public void onQaHistory(String vodId, List<QAMsg> list, int msgTime, boolean replayFinished) {

    }

    @Override
    public void onVodErr(int errCode) {
        GenseeLog.d("Up91VideoRepositoryHandler", "onVodErr " + errCode);
        // The error is stored before the latch is released, so openVodSession or rethrowError
        // finds it and throws it.
        downloadError = new DownloadException(ExceptionMessages.repositoryErrorMessage);
        latch.countDown();
    }

    @Override
    public void onVodObject(String vodId) {
        GenseeLog.d("Up91VideoRepositoryHandler", "onVodObject " + vodId);
        this.vodId = vodId;
        latch.countDown();
    }

    @Override
    public void onVodDetail(VodObject vodDetail) {
        GenseeLog.d("Up91VideoRepositoryHandler", "onVodDetail " + vodDetail);
        // The VOD storage value becomes the task's file size; a null detail leaves the size as it
        // was.
        if (vodDetail != null) {
            DownloadTask task = repository.getDownloadTask();
            task.setFileSize(vodDetail.getStorage());
            task.save();
        }
        latch.countDown();
    }
}
