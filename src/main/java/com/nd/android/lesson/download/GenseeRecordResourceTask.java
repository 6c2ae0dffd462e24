/*
 * Removes a downloaded live-replay recording. download(resource) stops and deletes the uri in a
 * VodDownLoader rooted at the current download directory, then deletes the resource's local folder
 * recursively. Nothing is deleted when the local path is empty or when TaskDao reports another
 * resource stored at the same path, so shared folders are kept. The VodDownLoader listener methods
 * only let this task be passed as the listener; they do nothing.
 */
package com.nd.android.lesson.download;

import android.text.TextUtils;

import com.gensee.download.VodDownLoader;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.service.task.base.ResourceTask;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.io.File;

/**
 * 直播回放资源任务
 */
public class GenseeRecordResourceTask extends ResourceTask implements VodDownLoader.OnDownloadListener {

    public GenseeRecordResourceTask(DownloadResource resource) {
        super(resource);
    }

    /**
     * 删除已下载的录制件
     */
    @Override
    protected void download(DownloadResource resource) {
        if (!TextUtils.isEmpty(resource.getLocalPath())
                && !TaskDao.hasOtherResourceAtPath(resource.getResId(), resource.getLocalPath())) {

            VodDownLoader downloader = VodDownLoader.instance(AppContextHolder.getContext(),
                    this,
                    DownloadManager.getInstance().getRootDownloadDirectory());

            String uri = resource.getUri();
            downloader.stop(uri);
            downloader.delete(uri);

            // 删除本地文件夹
            String localPath = resource.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                LessonStorage.deleteRecursively(new File(localPath));
            }
        }
    }

    @Override
    public void onDLError(String vodId, int errCode) {

    }

    @Override
    public void onDLPrepare(String vodId) {

    }

    @Override
    public void onDLStart(String vodId) {

    }

    @Override
    public void onDLStop(String vodId) {

    }

    @Override
    public void onDLPosition(String vodId, int percent) {

    }

    @Override
    public void onDLFinish(String vodId, String localPath) {

    }
}
