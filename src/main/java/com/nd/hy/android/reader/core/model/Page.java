/*
 * Serializable holder for one page's number, URL and title, with plain setters and getters that do
 * no validation.
 */
package com.nd.hy.android.reader.core.model;

import java.io.Serializable;

public class Page implements Serializable {

    private int mNumber;
    private String mPageUrl;
    private String mTitle;

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public void setPageUrl(String pageUrl) {
        this.mPageUrl = pageUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

}
