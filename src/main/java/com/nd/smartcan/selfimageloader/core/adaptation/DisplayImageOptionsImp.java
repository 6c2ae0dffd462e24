/*
 * Converts this library's display options into the universal image loader's DisplayImageOptions,
 * copying the caching flags, placeholder resources, delay, EXIF setting, downloader extra, handler
 * and displayer.
 */
package com.nd.smartcan.selfimageloader.core.adaptation;

import com.nd.smartcan.selfimageloader.core.CsDisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class DisplayImageOptionsImp {
    private CsDisplayImageOptions mImageOptions;

    public DisplayImageOptionsImp(CsDisplayImageOptions displayImageOptions) {
        mImageOptions = displayImageOptions;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        // Null wrapped options give a null result, which the loader adapter then passes on as is.
        if (mImageOptions == null) {
            return null;
        }

        // A fresh builder runs on every call, so each result reflects the wrapped getters at that
        // moment.
        return new DisplayImageOptions.Builder().cacheInMemory(mImageOptions.isCacheInMemory())
                .showImageOnLoading(mImageOptions.getImageResOnLoading())
                .showImageOnFail(mImageOptions.getImageResOnFail())
                .showImageForEmptyUri(mImageOptions.getImageResForEmptyUri())
                .resetViewBeforeLoading(mImageOptions.isResetViewBeforeLoading())
                .cacheInMemory(mImageOptions.isCacheInMemory())
                .cacheOnDisk(mImageOptions.isCacheOnDisk())
                .delayBeforeLoading(mImageOptions.getDelayBeforeLoading())
                .considerExifParams(mImageOptions.isConsiderExifParams())
                .extraForDownloader(mImageOptions.getExtraForDownloader())
                .handler(mImageOptions.getHandler())
                .displayer(mImageOptions.getDisplayer())
                .build();
    }
}
