/*
 * Holds the display settings for one image request as final fields, filled only by Builder.build
 * from the builder's current values. A built instance keeps its primitive settings fixed. The
 * extra object, handler and displayer are the same references the builder held. A builder can
 * build several times, and later changes to it never reach instances built earlier.
 */
package com.nd.smartcan.selfimageloader.core;

import android.os.Handler;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/** How one image is shown: placeholder images, caching, delay and displayer. */
public final class CsDisplayImageOptions {
    /**
     * Resource ids of the loading, failure and empty-URI placeholders. They stay 0 unless set, and
     * Android never assigns 0 to a resource.
     */
    private final int imageResOnLoading;
    private final int imageResOnFail;
    private final int imageResForEmptyUri;
    private final boolean resetViewBeforeLoading;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    /**
     * Stored as the int given, with no range check; 0 unless set.
     */
    private final int delayBeforeLoading;
    private final boolean considerExifParams;
    /**
     * Any object, stored without inspection and returned as is by getExtraForDownloader.
     */
    private final Object extraForDownloader;
    /**
     * Null unless set on the builder.
     */
    private final Handler handler;
    private final BitmapDisplayer displayer;

    /**
     * Private, so Builder.build is the only way to create options.
     */
    private CsDisplayImageOptions(Builder b) {
        imageResOnLoading = b.imageResOnLoading;
        imageResOnFail = b.imageResOnFail;
        imageResForEmptyUri = b.imageResForEmptyUri;
        resetViewBeforeLoading = b.resetViewBeforeLoading;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        delayBeforeLoading = b.delayBeforeLoading;
        considerExifParams = b.considerExifParams;
        extraForDownloader = b.extraForDownloader;
        handler = b.handler;
        displayer = b.displayer;
    }

    public int getImageResOnLoading() {
        return imageResOnLoading;
    }

    public int getImageResOnFail() {
        return imageResOnFail;
    }

    public int getImageResForEmptyUri() {
        return imageResForEmptyUri;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public int getDelayBeforeLoading() {
        return delayBeforeLoading;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public Object getExtraForDownloader() {
        return extraForDownloader;
    }

    public Handler getHandler() {
        return handler;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public static class Builder {
        /**
         * All primitive settings start at Java defaults: the ids and the delay are 0 and every
         * flag is false.
         */
        private int imageResOnLoading;
        private int imageResOnFail;
        private int imageResForEmptyUri;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private int delayBeforeLoading;
        private boolean considerExifParams;
        private Object extraForDownloader;
        private Handler handler;
        /**
         * The only non-empty default: a new SimpleBitmapDisplayer per builder. Passing null to
         * displayer replaces it with null.
         */
        private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

        public Builder showImageOnLoading(int res) {
            imageResOnLoading = res;
            return this;
        }

        public Builder showImageOnFail(int res) {
            imageResOnFail = res;
            return this;
        }

        public Builder showImageForEmptyUri(int res) {
            imageResForEmptyUri = res;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean reset) {
            resetViewBeforeLoading = reset;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        public Builder delayBeforeLoading(int delay) {
            delayBeforeLoading = delay;
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            considerExifParams = consider;
            return this;
        }

        public Builder extraForDownloader(Object extra) {
            extraForDownloader = extra;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public CsDisplayImageOptions build() {
            return new CsDisplayImageOptions(this);
        }
    }
}
