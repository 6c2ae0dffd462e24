/*
 * Returns a fixed URL, given at construction, unchanged on every call.
 */
package com.nd.android.bk.video.url;

public class DefaultUrlProvider implements UrlProvider {

    private String url;

    public DefaultUrlProvider(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}
