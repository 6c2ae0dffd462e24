package com.nd.android.lesson.download;

import java.io.Serializable;

/**
 * The storage root the user picked for downloads, cached per user in "DOWNLOAD_POSITION_CACHE".
 */
public class DownloadPosition implements Serializable {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
