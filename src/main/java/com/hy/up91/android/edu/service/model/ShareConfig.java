/*
 * Carries a share setup read from JSON: an id, a unit id, a share title and link, and image
 * sources for the share picture and a QR code. It is not an ActiveAndroid model, so nothing here
 * persists it. The fields are capitalised to match their JSON keys, so the setters assign them
 * without this.
 */
package com.hy.up91.android.edu.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ShareConfig implements Serializable{

    @JsonProperty(value = "Id")
    private long Id;

    @JsonProperty(value = "ShareImgSrc")
    private String ShareImgSrc;

    @JsonProperty(value = "ShareUrl")
    private String ShareUrl;

    @JsonProperty(value = "ShareTitle")
    private String ShareTitle;

    @JsonProperty(value = "QrImgSrc")
    private String QrImgSrc;

    @JsonProperty(value = "UnitId")
    private int UnitId;

    public void setShareImgSrc(String shareImgSrc) {
        ShareImgSrc = shareImgSrc;
    }

    public String getShareImgSrc() {
        return ShareImgSrc;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareTitle(String shareTitle) {
        ShareTitle = shareTitle;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public void setQrImgSrc(String qrImgSrc) {
        QrImgSrc = qrImgSrc;
    }

    public String getQrImgSrc() {
        return QrImgSrc;
    }

    public void setUnitId(int unitId) {
        UnitId = unitId;
    }

    public int getUnitId() {
        return UnitId;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

}
