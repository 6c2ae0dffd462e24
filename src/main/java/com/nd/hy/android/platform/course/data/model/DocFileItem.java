/*
 * Plain bean for one group of files of a document; DocumentResource holds a list of them.
 */
package com.nd.hy.android.platform.course.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文档文件：类型（image、imagegroup、threescreen...）、总大小、所在路径和文件名列表。
 */
public class DocFileItem implements Serializable {

    /**
     * A free-text string, not an enum, so a kind other than the listed ones is kept as it is.
     */
    private String type;
    private int fileSize;
    private String path;
    /**
     * Null until set; getFileNames returns the stored list itself, not a copy.
     */
    private List<String> fileNames;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
