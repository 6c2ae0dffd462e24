/*
 * Bean describing one document: its id and title, type and play format, the list of server hosts
 * and the DocFileItem groups of its files.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文档资源：标题、文档类型、播放格式、服务器地址列表和各类型文件。
 */
public class DocumentResource implements Serializable {

    /**
     * Kept as a String; VideoDocRelation also refers to a document by a String id.
     */
    private String documentId;
    private String title;
    /**
     * Integer, not int, so a missing type stays null instead of reading as 0.
     */
    private Integer documentType;
    private String playFormat;
    /**
     * Both lists stay null until set, and the getters hand out the stored lists themselves.
     */
    private List<String> hosts;
    private List<DocFileItem> files;

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDocumentType() {
        return documentType;
    }

    public void setDocumentType(Integer documentType) {
        this.documentType = documentType;
    }

    public String getPlayFormat() {
        return playFormat;
    }

    public void setPlayFormat(String playFormat) {
        this.playFormat = playFormat;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<DocFileItem> getFiles() {
        return files;
    }

    public void setFiles(List<DocFileItem> files) {
        this.files = files;
    }
}
