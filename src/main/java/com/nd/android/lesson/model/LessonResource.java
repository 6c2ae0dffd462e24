/*
 * Describes one study resource of a lesson, such as a video, document, exercise, live session or
 * replay, as read from JSON. Extra in-memory state is added by setters: download, purchase,
 * preview and free flags. The integer resourceType and the progress fields drive the
 * classification methods. convertToPlatform packs this object, its derived type, its status and
 * copies of key fields into the course platform's PlatformResource for display. getLiveStatus
 * compares the begin and end times with the session's server time to place a live session before,
 * during or after its window.
 */
package com.nd.android.lesson.model;

import com.nd.android.lesson.download.DownloadStatus2;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.platform.course.view.model.ExtendData;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import java.io.Serializable;

/**
 * 课程资源项
 */
public class LessonResource implements Serializable {

    /**
     * Key under which convertToPlatform stores this object in the platform resource's extra data.
     */
    public static final String TAG = LessonResource.class.getSimpleName();
    /**
     * No JSON key; it is set by the caller and is not part of the platform conversion.
     */
    private DownloadStatus2 downloadStatus;

    @com.fasterxml.jackson.annotation.JsonProperty("id")
    private long mainId;

    @com.fasterxml.jackson.annotation.JsonProperty("resource_id")
    private long resourceId;

    @com.fasterxml.jackson.annotation.JsonProperty("unit_id")
    private long unitId;

    @com.fasterxml.jackson.annotation.JsonProperty("resource_type")
    private int resourceType;

    @com.fasterxml.jackson.annotation.JsonProperty("catalog_id")
    private long catalogId;

    @com.fasterxml.jackson.annotation.JsonProperty("sort_number")
    private int sortNumber;

    @com.fasterxml.jackson.annotation.JsonProperty("duration")
    private long duration;

    @com.fasterxml.jackson.annotation.JsonProperty("page_count")
    private int pageCount;

    @com.fasterxml.jackson.annotation.JsonProperty("title")
    private String title;

    @com.fasterxml.jackson.annotation.JsonProperty("begin_time")
    private String beginTime;

    @com.fasterxml.jackson.annotation.JsonProperty("end_time")
    private String endTime;

    @com.fasterxml.jackson.annotation.JsonProperty("update_time")
    private String updateTime;

    /**
     * Progress position read from current_focus; 0 is what getStatus and convertStatus treat as
     * not started.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("current_focus")
    private long currentPoint;

    /**
     * 1 means finished; any other value falls through to the currentPoint check.
     */
    @com.fasterxml.jackson.annotation.JsonProperty("is_finished")
    private int isFinished;

    public void setDownloadStatus(com.nd.android.lesson.download.DownloadStatus2 downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public com.nd.android.lesson.download.DownloadStatus2 getDownloadStatus() {
        return downloadStatus;
    }

    private int liveState;


    private boolean isLast;

    /**
     * 已购买该课程/班级
     */
    private boolean hasBuy;

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setHasBuy(boolean hasBuy) {
        this.hasBuy = hasBuy;
    }

    public boolean isHasBuy() {
        return hasBuy;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public long getMainId() {
        return mainId;
    }

    public void setMainId(long mainId) {
        this.mainId = mainId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(long catalogId) {
        this.catalogId = catalogId;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setCurrentPoint(long currentPoint) {
        this.currentPoint = currentPoint;
    }

    public long getCurrentPoint() {
        return currentPoint;
    }

    private boolean allowPreview;

    public boolean isAllowPreview() {
        return allowPreview;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    private boolean isFree;

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    /**
     * Builds a fresh PlatformResource. indexNum comes from the caller and is only stored as the
     * index. The extra data carries this whole object under TAG, which lets the receiver recover
     * it, plus separate copies of the id, type, finish flag, position and duration.
     */
    public PlatformResource convertToPlatform(int indexNum) {
        PlatformResource resource = new PlatformResource();
        resource.setResourceId(String.valueOf(getResourceId()));
        resource.setStatus(convertStatus());
        resource.setTitle(title);
        resource.setIndex(indexNum);
        resource.setType(convertType());
        resource.setSubTitle(genSubTitle());
        resource.setLength(duration);
        resource.setCatalogId(String.valueOf(catalogId));
        ExtendData exData = resource.getExData();
        exData.put(LessonResource.TAG, this);
        exData.put("MAIN_ID", mainId, true);
        exData.put("RESOURCE_TYPE", resourceType, true);
        exData.put("IS_FINISHED", isFinished, true);
        exData.put("CURRENT_POINT", currentPoint, true);
        exData.put("DURATION", duration, true);

        // Only type 103 replays are flagged with gensee_record; type 102 replays are not.
        if (resourceType == 103) {
            exData.put("gensee_record", true, true);
        }

        resource.setExData(exData);
        return resource;
    }

    private boolean isRecord() {
        return resourceType == 102;
    }

    /**
     * Raw duration as decimal text with no unit or formatting, so 125 becomes "125".
     */
    public String genSubTitle() {
        return String.valueOf(duration);
    }

    // 资源类型: 0 视频, 1 文档, 9 练习, 101 直播, 102/103 回放视频
    public ResourceType convertType() {
        // Any code not listed, for example 2, maps to UNKNOWN instead of null.
        ResourceType type = null;
        switch (resourceType) {
            case 0:
            case 102:
            case 103:
                type = ResourceType.VIDEO;
                break;
            case 101:
                type = ResourceType.LIVE;
                break;
            case 1:
                type = ResourceType.DOCUMENT;
                break;
            case 9:
                type = ResourceType.EXERCISE;
                break;
            default:
                type = ResourceType.UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Matches the same codes (0, 102 and 103) that convertType maps to VIDEO, so the two switches
     * must change together.
     */
    public boolean isVideo() {
        boolean isVideo = false;
        switch (resourceType) {
            case 0:
            case 102:
            case 103:
                isVideo = true;
                break;
            default:
                isVideo = false;
                break;
        }
        return isVideo;
    }

    /**
     * Covers both the live code 101 and the replay code 103.
     */
    public boolean isGenseeResource() {
        return resourceType == 101 || resourceType == 103;
    }

    /**
     * The finish flag wins over position, so isFinished 1 with position 300 is FINISH. With
     * isFinished 0, position 0 is UNDO and any nonzero position, even a negative one, is STUDYING.
     */
    public ResourceStatus getStatus() {
        ResourceStatus status;
        if (isFinished == 1) {
            status = ResourceStatus.FINISH;
        } else {
            if (currentPoint == 0) {
                status = ResourceStatus.UNDO;
            } else {
                status = ResourceStatus.STUDYING;
            }
        }
        return status;
    }

    /**
     * Same decision as getStatus but returns the platform's status enum; keep both methods in
     * step.
     */
    public com.nd.hy.android.platform.course.view.model.ResourceStatus convertStatus() {
        com.nd.hy.android.platform.course.view.model.ResourceStatus status;
        if (isFinished == 1) {
            status = com.nd.hy.android.platform.course.view.model.ResourceStatus.FINISH;
        } else {
            if (currentPoint == 0) {
                status = com.nd.hy.android.platform.course.view.model.ResourceStatus.UNDO;
            } else {
                status = com.nd.hy.android.platform.course.view.model.ResourceStatus.STUDYING;
            }
        }
        return status;
    }

    /**
     * resLevel rises with progress from 1 for UNDO to 3 for FINISH, so levels can be compared
     * numerically.
     */
    public static enum ResourceStatus {

        UNDO(1),

        STUDYING(2),

        FINISH(3);

        private int resLevel;

        public int getResLevel() {
            return resLevel;
        }

        private ResourceStatus(int resLevel) {
            this.resLevel = resLevel;
        }
    }


    public enum LiveStatus {
        NO_START,
        /**
         * 直播中
         */
        LIVING,

        END
    }

    /**
     * The window runs from 10 minutes before the begin time to one hour after the end time, both
     * bounds inclusive. A session from 10:00 to 11:00 counts as LIVING from 9:50 through 12:00,
     * NO_START before that and END after.
     */
    public LiveStatus getLiveStatus() {
        LiveStatus status;

        long now = 0;

        long openLive = DateUtil.formatLong(getBeginTime()) - 10 * 60 * 1000;//活动开始前10分钟
        long closeLive = DateUtil.formatLong(getEndTime()) + 3600000;//活动结束后1小时

        long serverTime = AssistSession.getInstance().getServerTime();
        now = serverTime;

        if (now >= openLive && now <= closeLive) {
            status = LiveStatus.LIVING;
        } else if (now < openLive) {
            status = LiveStatus.NO_START;
        } else {
            status = LiveStatus.END;
        }
        return status;
    }

    public static final int NO_LIVE = 0;
    public static final int LIVING = 1;
    public static final int LIVE_NOT_START = 2;
    public static final int LIVE_FINISHED = 3;
}
