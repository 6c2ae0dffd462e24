/*
 * Serializable tree node for a course catalog: getChildren holds the nested catalog nodes and
 * getPlatformResources the resources filed directly under this node, so a full tree is walked by
 * recursing through the children. expand holds whether the node is shown opened in the list. Until
 * their setters are called, children and platformResources are null, so callers must check them
 * before iterating.
 */
package com.nd.hy.android.platform.course.view.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程目录节点：章、节...，含子目录和资源；level 为深度，index 为在兄弟中的位置。
 */
public class PlatformCatalog implements Serializable {

    private String catalogId;
    private String title;
    private int level;
    private int index;
    private boolean expand;
    private List<PlatformCatalog> children;
    private List<PlatformResource> platformResources;
    /**
     * Starts as an empty ExtendData rather than null, so getExData returns null only after
     * setExData(null).
     */
    private ExtendData exData = new ExtendData();

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public List<PlatformCatalog> getChildren() {
        return children;
    }

    public void setChildren(List<PlatformCatalog> children) {
        this.children = children;
    }

    public List<PlatformResource> getPlatformResources() {
        return platformResources;
    }

    public void setPlatformResources(List<PlatformResource> platformResources) {
        this.platformResources = platformResources;
    }

    public ExtendData getExData() {
        return exData;
    }

    public void setExData(ExtendData exData) {
        this.exData = exData;
    }
}
