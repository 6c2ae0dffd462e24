/*
 * Defines the extension point that turns a ResourceRepository into the list of DownloadResource
 * entries to fetch. A subclass implements createBuilder() and returns a ResourceBuilder, which it
 * can only obtain through create() because the constructor is private, filled by chained
 * addResource() calls. HandlerRegistry.createResources() picks the subclass and calls it with the
 * task id as parentId. The builder only collects resources; nothing is downloaded or saved here.
 */
package com.nd.hy.android.download.core.service.listeners;

import android.util.Log;

import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.ResourceRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 任务资源处理器
 */
public abstract class ResourceHandler {

    /**
     * 创建下载资源构建者
     *
     * @param repository 资源信息仓库
     * @param parentId   父任务ID
     */
    public abstract ResourceBuilder createBuilder(ResourceRepository repository, long parentId) throws Exception;

    /**
     * 资源构建器
     */
    public static class ResourceBuilder {

        /**
         * The same list instance is handed out by getResources(); entries keep the order of the
         * addResource() calls, and duplicates are kept.
         */
        private List<DownloadResource> resources = new ArrayList<DownloadResource>();

        private ResourceBuilder() {

        }

        public static ResourceBuilder create() {

            return new ResourceBuilder();
        }

        /**
         * 添加下载资源
         *
         * @param uri       资源路径
         * @param localPath 本地路径
         */
        public ResourceBuilder addResource(String uri, String localPath) {

            // Delegates with a null resource id, and the three-argument form then records -1 as
            // the file size, so a resource added this way has no known size yet.
            return addResource(uri, null, localPath);
        }

        /**
         * 添加下载资源
         *
         * @param uri       资源路径
         * @param resId     资源ID
         * @param localPath 本地路径
         */
        public ResourceBuilder addResource(String uri, String resId, String localPath) {

            return addResource(uri, resId, -1, localPath);
        }

        /**
         * 添加下载资源
         *
         * @param uri       资源路径
         * @param resId     资源ID
         * @param fileSize  文件大小
         * @param localPath 本地路径
         */
        public ResourceBuilder addResource(String uri, String resId, long fileSize, String localPath) {

            // A null uri is only logged, not rejected: the resource is still added with it.
            if (uri == null) {
                Log.w("ResourceCreator", "resource uri is null");
            }
            if (resources == null) {
                resources = new ArrayList<DownloadResource>();
            }
            DownloadResource resource = new DownloadResource(uri, resId, fileSize, localPath);
            // Every new resource starts as STATUS_UNDEFINED, distinct from the statuses
            // DownloadTask2 sets while downloading.
            resource.setStatus(DownloadStatus.STATUS_UNDEFINED);
            resources.add(resource);
            return this;
        }

        public List<DownloadResource> getResources() {

            return resources;
        }

    }
}
