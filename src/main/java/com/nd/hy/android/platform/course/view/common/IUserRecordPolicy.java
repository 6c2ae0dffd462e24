/*
 * Contract the app fulfils so the course screens know who is studying, and how to tag and fetch
 * downloads.
 */
package com.nd.hy.android.platform.course.view.common;

import com.nd.hy.android.reader.core.model.Document;

import java.io.Serializable;

/**
 * 用户学习记录策略（App 实现）：当前用户、下载任务的归属过滤值、文档下载的格式。
 * 随课程学习页的启动参数传递，所以是 Serializable。
 */
public interface IUserRecordPolicy extends Serializable {

    String getUserId();

    String getUserAccessToken();

    /**
     * 下载任务的 extraData，把任务按用户和课程分开
     */
    String getTaskFilter();

    Document.Type getDocType();
}
