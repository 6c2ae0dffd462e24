/*
 * Retrofit declaration of the course resource endpoints, where each method returns an rx
 * Observable of the decoded response. The two video lookups use GET and send videoId as a query
 * parameter. The video-document, video-word and document lookups use POST and send their id as a
 * form field.
 */
package com.nd.hy.android.platform.course.data.protocol;

import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.model.VideoDocRelation;
import com.nd.hy.android.platform.course.data.model.VideoFileUrl;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.data.model.VideoWord;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface CourseApi {

    @GET("/v3/resource/video/query")
    Observable<VideoResource> queryVideoResource(@Query("videoId") String videoId);

    @GET("/v3/resource/video/queryurl")
    Observable<List<VideoFileUrl>> queryVideoFileUrls(@Query("videoId") String videoId);


    @FormUrlEncoded
    @POST("/v2/cloud/video/document")
    Observable<VideoDocRelation> queryVideoDocRelation(@Field("videoId") String videoId);


    @FormUrlEncoded
    @POST("/v2/cloud/video/word")
    Observable<VideoWord> queryVideoWord(@Field("videoId") String videoId);

    @FormUrlEncoded
    @POST("/v2/cloud/document/query")
    Observable<DocumentResource> queryDocumentResource(@Field("documentId") String documentId);

}
