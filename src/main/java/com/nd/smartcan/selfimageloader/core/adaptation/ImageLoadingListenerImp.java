/*
 * Wraps one CsImageLoadingListener and forwards each library event with the same URI, view and
 * bitmap; only the failure changes form, from a FailReason into text.
 */
package com.nd.smartcan.selfimageloader.core.adaptation;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.smartcan.selfimageloader.core.CsImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Passes Universal-Image-Loader's events on to a CsImageLoadingListener. */
public final class ImageLoadingListenerImp implements ImageLoadingListener {
    private final CsImageLoadingListener mListener;

    /**
     * Not checked for null; each event calls it directly.
     */
    public ImageLoadingListenerImp(CsImageLoadingListener listener) {
        mListener = listener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mListener.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A null reason stays null. Otherwise only the FailType name is passed on, so IO_ERROR
        // becomes "IO_ERROR" and the cause is dropped.
        mListener.onLoadingFailed(imageUri, view, failReason == null ? null : String.valueOf(failReason.getType()));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mListener.onLoadingComplete(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mListener.onLoadingCancelled(imageUri, view);
    }
}
