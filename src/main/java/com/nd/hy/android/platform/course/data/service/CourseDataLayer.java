/*
 * Holds the ResourceService through which video, video-link and document data is fetched. The
 * service is passed in at construction and returned unchanged by the getter. ResourceService
 * defines five lookups by id, and each returns an rx Observable for callers to compose.
 */
package com.nd.hy.android.platform.course.data.service;

import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.model.VideoDocRelation;
import com.nd.hy.android.platform.course.data.model.VideoFileUrl;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.data.model.VideoWord;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

/**
 * 数据层抽象
 */
public class CourseDataLayer implements Serializable {

    /**
     * The field is not transient, so Java serialization of this layer also writes the service,
     * which must itself be Serializable (ResourceManager is).
     */
    ResourceService mResourceService;

    public CourseDataLayer(ResourceService resourceService) {
        mResourceService = resourceService;
    }

    public ResourceService getResourceService() {
        return mResourceService;
    }

    /**
     * ResourceManager implements these lookups by forwarding each id to the matching CourseApi
     * call.
     */
    public interface ResourceService {

        /**
         * 查询文档资源
         */
        Observable<DocumentResource> queryDocument(String documentId);

        /**
         * 查询视频资源
         */
        Observable<VideoResource> queryVideo(String videoId);

        /**
         * 查询视频文件地址
         */
        Observable<List<VideoFileUrl>> queryVideoUrl(String videoId);

        /**
         * 查询视频关联文档
         */
        Observable<VideoDocRelation> queryVideoRelatedDoc(String videoId);

        /**
         * 查询视频关联词汇
         */
        Observable<VideoWord> queryVideoWord(String videoId);

    }

}
