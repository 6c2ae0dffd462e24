/*
 * Links one video, by id, to one document, and lists the DocRelation entries that tie that
 * document's pages to points in the video.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频与其关联文档各页的时间关系。
 */
public class VideoDocRelation implements Serializable {

    private String videoId;
    private String documentId;
    /**
     * Null until set; the order is whatever order the list was filled in, since nothing here sorts
     * it by page or time.
     */
    private List<DocRelation> relations;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public List<DocRelation> getRelations() {
        return relations;
    }

    public void setRelations(List<DocRelation> relations) {
        this.relations = relations;
    }
}
