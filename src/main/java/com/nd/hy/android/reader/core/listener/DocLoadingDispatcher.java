/*
 * Forwards each document-loading callback, with its arguments unchanged, to the
 * ReaderEventDispatcher for the app id given at construction. The dispatcher is looked up again on
 * every call rather than cached.
 */
package com.nd.hy.android.reader.core.listener;

import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.core.model.Document;

public class DocLoadingDispatcher implements DocLoadingListener {
    private String appId;

    public DocLoadingDispatcher(String appId) {
        this.appId = appId;
    }

    @Override
    public void onDocLoadingStart() {
        ReaderEventDispatcher.get(appId).onDocLoadingStart();
    }

    @Override
    public void onDocLoading(int percent) {
        ReaderEventDispatcher.get(appId).onDocLoading(percent);
    }

    @Override
    public void onDocLoadingFailed(Exception e) {
        ReaderEventDispatcher.get(appId).onDocLoadingFailed(e);
    }

    @Override
    public void onDocLoadingComplete(Document document) {
        ReaderEventDispatcher.get(appId).onDocLoadingComplete(document);
    }
}
