/*
 * Source of a URL string, as exposed to callers through VideoTracker.getUrlProvider.
 */
package com.nd.android.bk.video.url;

public interface UrlProvider {

    String getUrl();
}
