/*
 * An immutable serializable value: all four fields are final and set only by the constructor, so a
 * share built once cannot change as it is handed between screens.
 */
package com.nd.hy.android.hermes.assist.model;

import java.io.Serializable;

/** What the share sheet sends: title, text, link and image. */
public class ShareModel implements Serializable {
    private final String title;
    private final String content;
    private final String url;
    private final String imageUrl;

    /**
     * Arguments are kept in the order given, nulls included; swapping url and imageUrl still
     * compiles.
     */
    public ShareModel(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getUrl() { return url; }
    public String getImageUrl() { return imageUrl; }
}
