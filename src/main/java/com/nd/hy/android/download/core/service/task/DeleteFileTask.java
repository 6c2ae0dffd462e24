/*
 * Removes the on-disk file of one DownloadResource; the download() hook inherited from
 * ResourceTask performs deletion here rather than fetching.
 */
package com.nd.hy.android.download.core.service.task;

import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.service.task.base.ResourceTask;

import java.io.File;

/**
 * @description: 删除资源实体文件任务
 */
public class DeleteFileTask extends ResourceTask {

    public DeleteFileTask(DownloadResource resource) {

        super(resource);
    }

    @Override
    protected void download(DownloadResource resource) {

        // An empty local path means no file was ever placed, so nothing is deleted.
        if (!TextUtils.isEmpty(resource.getLocalPath())) {
            //数据库中查询到另外任务的资源的本地路径是当前要删除的路径
            boolean hasOtherResource = TaskDao.hasOtherResourceAtPath(resource.getResId(), resource.getLocalPath());
            // A file shared with another resource at the same path is kept, since deleting it
            // would remove that resource's data too.
            if (!hasOtherResource) {
                // 已完成时删除本地文件，否则删除下载中的临时文件
                File file;
                // Matches the names DownloadTask2 uses: the final path once completed, otherwise
                // the path plus .download where partial bytes are written.
                if (resource.getStatus() == DownloadStatus.STATUS_COMPLETED) {
                    file = new File(resource.getLocalPath());
                } else {
                    file = new File(resource.getLocalPath() + ".download");
                }
                Log.d("DeleteFileThread", "delete file: " + file.toString());
                // The boolean result of delete() is ignored, so a missing file passes silently.
                file.delete();
            }
        }
    }
}
