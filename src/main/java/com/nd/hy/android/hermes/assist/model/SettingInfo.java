/*
 * Holds five boolean settings with plain getters and setters. Each is false until set, and nothing
 * in this class saves or loads them.
 */
package com.nd.hy.android.hermes.assist.model;

import java.io.Serializable;

public class SettingInfo implements Serializable {

    private boolean isAllowSeeVideo;
    private boolean isAllowDownloadRes;
    private boolean isRemind;
    private boolean isScreenOn;

    private boolean isUserOldWebview;

    /**
     * The getters keep the field's is prefix while the setters drop it, so isAllowSeeVideo pairs
     * with setAllowSeeVideo and isRemind with setRemind.
     */
    public boolean isAllowSeeVideo() {
        return isAllowSeeVideo;
    }

    public void setAllowSeeVideo(boolean isAllowSeeVideo) {
        this.isAllowSeeVideo = isAllowSeeVideo;
    }

    public boolean isAllowDownloadRes() {
        return isAllowDownloadRes;
    }

    public void setAllowDownloadRes(boolean isAllowDownloadRes) {
        this.isAllowDownloadRes = isAllowDownloadRes;
    }

    public boolean isScreenOn() {
        return isScreenOn;
    }

    public void setScreenOn(boolean isScreenOn) {
        this.isScreenOn = isScreenOn;
    }

    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public boolean isUserOldWebview() {
        return isUserOldWebview;
    }

    public void setUserOldWebview(boolean isUserOldWebview) {
        this.isUserOldWebview = isUserOldWebview;
    }
}
