/*
 * Deprecated Jackson-mapped holder for a video's linked document id and linked word id. Both are
 * boxed Integers, so a field missing from the JSON reads back as null rather than 0.
 */
package com.nd.hy.android.platform.course.data.model.deprecated;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 视频资源
 */
@Deprecated
public class VideoResourceV2 {

	@JsonProperty
    private Integer linkDocumentId;

    @JsonProperty
    private Integer linkWordId;

    public Integer getLinkDocumentId() {
        return linkDocumentId;
    }

    public Integer getLinkWordId() {
        return linkWordId;
    }

}
