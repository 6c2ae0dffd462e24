/*
 * Collects the image loader set-up in a Builder and freezes it into public final fields that
 * callers read directly, with no getters. The Builder needs a Context up front and stores only its
 * application context. Every other setting has a default, so build works right after construction.
 */
package com.nd.smartcan.selfimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/** Set-up of the image loader (passed on to Universal-Image-Loader). */
public final class CsImageLoaderConfiguration {
    /**
     * Always the result of getApplicationContext on the context given to the Builder.
     */
    public final Context context;
    public final int threadPriority;
    public final int threadPoolSize;
    public final CsQueueProcessingType tasksProcessingType;
    public final FileNameGenerator diskCacheFileNameGenerator;
    public final DiskCache diskCache;
    public final MemoryCache memoryCache;
    public final int diskCacheFileCount;
    public final boolean denyCacheImageMultipleSizesInMemory;
    public final CsDisplayImageOptions defaultCsDisplayImageOptions;

    /**
     * Private, so instances come only from Builder.build, which copies each builder value once.
     */
    private CsImageLoaderConfiguration(Builder b) {
        context = b.context;
        threadPriority = b.threadPriority;
        threadPoolSize = b.threadPoolSize;
        tasksProcessingType = b.tasksProcessingType;
        diskCacheFileNameGenerator = b.diskCacheFileNameGenerator;
        diskCache = b.diskCache;
        memoryCache = b.memoryCache;
        diskCacheFileCount = b.diskCacheFileCount;
        denyCacheImageMultipleSizesInMemory = b.denyCacheImageMultipleSizesInMemory;
        defaultCsDisplayImageOptions = b.defaultCsDisplayImageOptions;
    }

    public static class Builder {
        private final Context context;
        /**
         * Thread.NORM_PRIORITY is 5, so the default priority is 3.
         */
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        /**
         * Three worker threads unless changed; no range check is made.
         */
        private int threadPoolSize = 3;
        private CsQueueProcessingType tasksProcessingType = CsQueueProcessingType.FIFO;
        /**
         * The caches and the name generator stay null unless set, and the file count stays 0.
         */
        private FileNameGenerator diskCacheFileNameGenerator;
        private DiskCache diskCache;
        private MemoryCache memoryCache;
        private int diskCacheFileCount;
        /**
         * Only denyCacheImageMultipleSizesInMemory sets this, and nothing sets it back to false.
         */
        private boolean denyCacheImageMultipleSizesInMemory;
        /**
         * Null unless set; no display options are created by default.
         */
        private CsDisplayImageOptions defaultCsDisplayImageOptions;

        public Builder(Context context) {
            // A null context throws NullPointerException here. Keeping the application context
            // means an Activity passed in is not held by the configuration.
            this.context = context.getApplicationContext();
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder tasksProcessingOrder(CsQueueProcessingType type) {
            this.tasksProcessingType = type;
            return this;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator generator) {
            this.diskCacheFileNameGenerator = generator;
            return this;
        }

        public Builder diskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder diskCacheFileCount(int count) {
            this.diskCacheFileCount = count;
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            this.denyCacheImageMultipleSizesInMemory = true;
            return this;
        }

        public Builder defaultDisplayImageOptions(CsDisplayImageOptions options) {
            this.defaultCsDisplayImageOptions = options;
            return this;
        }

        public CsImageLoaderConfiguration build() {
            return new CsImageLoaderConfiguration(this);
        }
    }
}
