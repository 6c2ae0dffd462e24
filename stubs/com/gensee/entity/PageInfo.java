// Stand-in for the Gensee SDK's page of a class document (vendor SDK, not served by any registry).
package com.gensee.entity;

public class PageInfo {
    private int timeStamp;
    private String title;

    public int getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }
}
