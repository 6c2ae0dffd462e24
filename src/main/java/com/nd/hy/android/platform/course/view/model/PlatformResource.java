/*
 * Serializable entry for one resource in a course catalog, tied to its catalog node by catalogId
 * and ordered by index. type and status are the enums whose resLevel values pick the list icons.
 * length is the duration in seconds that formatLength turns into a clock string.
 */
package com.nd.hy.android.platform.course.view.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * 平台资源（视频、文档、练习...）：目录中的一项，业务数据放在 exData 里。
 */
public class PlatformResource implements Serializable {

    private String resourceId;
    private String catalogId;
    private String title;
    private String subTitle;
    private ResourceType type;
    private ResourceStatus status;
    private int index;
    /** 时长，秒 */
    private long length;
    private boolean hasNextResource;
    /**
     * Starts as an empty ExtendData, so getExData returns null only after setExData(null).
     */
    private ExtendData exData = new ExtendData();

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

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

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public ResourceType getType() {
        return type;
    }

    public void setType(ResourceType type) {
        this.type = type;
    }

    public ResourceStatus getStatus() {
        return status;
    }

    public void setStatus(ResourceStatus status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * 时长显示为 mm:ss，满一小时为 h:mm:ss。
     */
    public String formatLength() {
        // Example: length 3725 gives h = 1, m = (3725 % 3600) / 60 = 125 / 60 = 2 and s = 3725 %
        // 60 = 5, formatted as 1:02:05.
        long h = length / 3600;
        long m = (length % 3600) / 60;
        long s = length % 60;
        // Exactly 3600 already counts as an hour and shows as 1:00:00, while 3599 stays 59:59.
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        // Under an hour minutes keep two digits, so length 65 gives 01:05. Locale.US keeps ASCII
        // digits whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public boolean isHasNextResource() {
        return hasNextResource;
    }

    public void setHasNextResource(boolean hasNextResource) {
        this.hasNextResource = hasNextResource;
    }

    public ExtendData getExData() {
        return exData;
    }

    public void setExData(ExtendData exData) {
        this.exData = exData;
    }
}
