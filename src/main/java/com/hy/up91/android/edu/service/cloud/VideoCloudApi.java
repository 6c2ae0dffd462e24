/*
 * Retrofit endpoint that queries a VideoResource, wrapped in BaseEntry, by sending the given code
 * as the videoCode query parameter.
 */
package com.hy.up91.android.edu.service.cloud;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.platform.course.data.model.VideoResource;

import retrofit.http.GET;
import retrofit.http.Query;

public interface VideoCloudApi {

    @GET("/v2/cloud/video/query")
    BaseEntry<VideoResource> queryVideo(@Query("videoCode") String videoCode);
}
