/*
 * Image loader contract set up through init with a CsImageLoaderConfiguration. displayImage fills
 * an ImageView, loadImage reports through a listener, and loadImageSync returns the Bitmap
 * directly. The remaining methods drop or locate one URI's memory and disc cache entries.
 */
package com.nd.smartcan.selfimageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/** The image loader behind CsImageLoader. */
public interface ICsImageLoader {
    void init(CsImageLoaderConfiguration configuration);

    boolean isInited();

    void displayImage(String uri, ImageView imageView, CsDisplayImageOptions options, CsImageLoadingListener listener);

    void loadImage(String uri, CsImageLoadingListener listener);

    void loadImage(String uri, CsDisplayImageOptions options, CsImageLoadingListener listener);

    Bitmap loadImageSync(String uri, CsTargetImageSize maxImageSizeForCahe, CsDisplayImageOptions options);

    boolean removeFromMemCache(String imageUri);

    boolean removeFromDiscCache(String imageUri, CsDisplayImageOptions options);

    File getDiscCacheFile(String imageUri, CsDisplayImageOptions options);
}
