/*
 * Queries a video resource by id through the cloud API client, turns an error response into an
 * exception, and returns only the unwrapped VideoResource.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.service.cloud.CloudClient;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class VideoResourceAction implements Action {


    @Override
    public Serializable execute() throws Exception {
        return getVideoResource();
    }

    public VideoResource getVideoResource() throws Exception {
        BaseEntry<VideoResource> entry=CloudClient.INSTANCE.getApi().queryVideo(resourceId);
        // Runs before getData so that an error entry ends in an exception rather than a returned
        // payload.
        entry.throwExceptionIfError();
        return entry.getData();
    }

    /**
     * Package-private, unlike the private fields of the other actions. It is null with the
     * no-argument constructor.
     */
    String resourceId;

    public VideoResourceAction() {
    }

    public VideoResourceAction(String resourceId) {
        this.resourceId = resourceId;
    }
}
