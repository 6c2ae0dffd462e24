/*
 * A serializable bean with a share title, link and image source, set and read through plain
 * getters and setters with no checks. All three fields start null, and being Serializable lets the
 * bean be passed as an Intent or Bundle extra.
 */
package com.nd.hy.android.hermes.assist.model;

import java.io.Serializable;

/** Title, link and picture of a page to share. */
public class ShareConfig implements Serializable {
    private String shareTitle;
    private String shareUrl;
    private String shareImgSrc;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareImgSrc() {
        return shareImgSrc;
    }

    public void setShareImgSrc(String shareImgSrc) {
        this.shareImgSrc = shareImgSrc;
    }
}
