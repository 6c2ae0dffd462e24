/*
 * Callbacks for one load of imageUri into a view: start, failure with its reason as plain text,
 * completion with the bitmap, or cancellation.
 */
package com.nd.smartcan.selfimageloader.core;

import android.graphics.Bitmap;
import android.view.View;

/** Events of one image load. */
public interface CsImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, String failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
