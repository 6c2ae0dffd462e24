/*
 * ResourceService backed by the network. Each query passes its id unchanged to the matching
 * CourseApi method, reached through the inherited getApi(), and returns that Observable with no
 * extra operators. The BaseApiService constructor does the injection, so an instance can only be
 * built once the data-layer injector is set.
 */
package com.nd.hy.android.platform.course.data.service.impl;

import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.model.VideoDocRelation;
import com.nd.hy.android.platform.course.data.model.VideoFileUrl;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.data.model.VideoWord;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

/**
 * BaseApiService is not Serializable. Its fields are therefore skipped when this object is
 * written, and its no-arg constructor runs again on deserialization, which re-injects mApi and
 * mLog.
 */
public class ResourceManager extends BaseApiService implements CourseDataLayer.ResourceService, Serializable {

    @Override
    public Observable<VideoResource> queryVideo(String videoId) {
        // The request is sent when the returned Observable is subscribed, not when this method
        // returns.
        return getApi().queryVideoResource(videoId);
    }

    @Override
    public Observable<List<VideoFileUrl>> queryVideoUrl(String videoId) {
        return getApi().queryVideoFileUrls(videoId);
    }

    @Override
    public Observable<DocumentResource> queryDocument(String documentId) {
        // The names differ between layers here: queryDocument maps to queryDocumentResource, and
        // queryVideoRelatedDoc maps to queryVideoDocRelation.
        return getApi().queryDocumentResource(documentId);
    }

    @Override
    public Observable<VideoDocRelation> queryVideoRelatedDoc(String videoId) {
        return getApi().queryVideoDocRelation(videoId);
    }

    @Override
    public Observable<VideoWord> queryVideoWord(String videoId) {
        return getApi().queryVideoWord(videoId);
    }

}
