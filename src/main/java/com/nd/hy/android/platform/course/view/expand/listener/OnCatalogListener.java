/*
 * Callbacks for catalog loading: onCatalogUpdate receives a loaded catalog, and onCatalogError
 * receives the failure.
 */
package com.nd.hy.android.platform.course.view.expand.listener;

import com.nd.hy.android.platform.course.view.model.PlatformCatalog;

public interface OnCatalogListener {

    void onCatalogUpdate(PlatformCatalog catalog);

    /**
     * 错误回调
     */
    void onCatalogError(Exception e);
}
