/*
 * Reports a document load's start, percent progress, failure exception and the completed Document.
 */
package com.nd.hy.android.reader.core.listener;

import com.nd.hy.android.reader.core.model.Document;

public interface DocLoadingListener {

    void onDocLoadingStart();

    void onDocLoading(int percent);

    void onDocLoadingFailed(Exception e);

    void onDocLoadingComplete(Document document);

}
