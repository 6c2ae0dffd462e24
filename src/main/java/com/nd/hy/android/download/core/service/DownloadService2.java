package com.nd.hy.android.download.core.service;

import android.support.annotation.NonNull;

import com.nd.hy.android.download.core.service.listeners.ResourceHandler;
import com.nd.hy.android.download.core.service.task.TaskFactory;

import java.util.List;

/**
 * 下载服务业务接口，包含下载服务的所有功能
 */
public interface DownloadService2 {

    /**
     * 设置指定类型的资源下载回调处理类
     *
     * @param resourceType    资源类型
     * @param resourceHandler 下载处理接口实现类
     */
    void setRepositoryHandler(String resourceType, ResourceHandler resourceHandler);

    /**
     * 该类型是否已有下载回调处理类
     *
     * @param resourceType 资源类型
     * @return TRUE表示该资源类型已有下载处理类，FALSE表示没有
     */
    boolean hasRepositoryHandler(String resourceType);

    /**
     * 设置默认的下载回调处理类
     *
     * @param resourceHandler 下载处理接口实现类
     */
    void setDefaultRepositoryHandler(ResourceHandler resourceHandler);

    /**
     * 设置下载线程工厂类
     *
     * @param defaultDownloadThreadFactory 下载线程工厂类
     */
    void setDownloadThreadFactory(TaskFactory defaultDownloadThreadFactory);

    /**
     * 开始下载任务
     *
     * @param taskId 下载任务ID
     */
    void startDownload(long taskId);

    /**
     * 开始下载多个任务
     *
     * @param taskIds 任务ID
     */
    void startDownloads(@NonNull List<Long> taskIds);

    /**
     * 暂停下载任务
     *
     * @param taskId 下载任务ID
     */
    void pauseDownload(long taskId);

    /**
     * 批量暂停下载任务
     *
     * @param taskIds 下载任务ID
     */
    void pauseDownloads(@NonNull List<Long> taskIds);

    /**
     * 暂停所有下载，包括等待中的下载线程
     */
    void pauseAll();

    /**
     * 重新开始下载任务
     *
     * @param taskId 下载任务ID
     */
    void reDownload(long taskId);

    /**
     * 删除下载任务；<br/>
     * 操作成功后都会发送本地广播事件{@link DownloadEventBroadcaster#isDeletedEvent} ，需要监听该事件；
     *
     * @param taskId          需要删除的任务ID
     * @param deleteResources 是否同时删除已下载的文件
     */
    void deleteDownload(long taskId, boolean deleteResources);

    /**
     * 设置仅允许WIFI下载
     *
     * @param downloadOnlyWifi TRUE    仅允许在WIFI下下载；FALSE 无限制；
     */
    void setDownloadOnlyWifi(boolean downloadOnlyWifi);

    /**
     * 设置网络切换时是否暂停下载
     *
     * @param pauseOnNetworkChange TRUE: 网络切换时暂停下载，FALSE：网络切换时不影响下载；
     */
    void setPauseOnNetworkChange(boolean pauseOnNetworkChange);

    /**
     * 设置最大同时运行下载的线程数
     *
     * @param maxThreadCount 最大同时运行下载的线程数
     */
    void setMaxDownloadThreadCount(int maxThreadCount);
}
