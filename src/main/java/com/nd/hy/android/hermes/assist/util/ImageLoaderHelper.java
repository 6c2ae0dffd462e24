/*
 * Holds one set of Universal Image Loader display options per kind of picture, such as user
 * avatars and course covers, and wraps the library's global loader. init configures the
 * ImageLoader singleton and has to run before any constant's displayImage, which passes that
 * constant's options through. Each constant's options are built once, in the constructor, from its
 * own builder plus shared caching and scaling settings.
 */
package com.nd.hy.android.hermes.assist.util;

import android.content.Context;

import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 图片加载管理和封装类
 */
public enum ImageLoaderHelper {
    /**
     * 用户头像
     */
    USER_FACE(new DisplayImageOptions.Builder()),
    /**
     * 课程封面
     */
    COURSE_FACE(new DisplayImageOptions.Builder()
            .showImageOnFail(
                    ThemeManager.getThemeResourceId(R.attr.ic_common_course))
            .showImageForEmptyUri(ThemeManager.getThemeResourceId(R.attr.ic_common_course)) ),
    /**
     * 课程封面(圆角)
     */
    ROUND_COURSE_FACE(new DisplayImageOptions.Builder()
            .showImageOnFail(
                    ThemeManager.getThemeResourceId(R.attr.ic_common_course))
            .showImageForEmptyUri(ThemeManager.getThemeResourceId(R.attr.ic_common_course))
            .displayer(new RoundedBitmapDisplayer(5))
       ),
    /**
     * 用户头像(圆角)
     */
    ROUND_USER_FACE(new DisplayImageOptions.Builder()
    .displayer(new RoundedBitmapDisplayer(5))),
    /**
     * 用户头像(圆形)
     */
    CIRCLE_USER_fACE(new DisplayImageOptions.Builder()
    .displayer(new CircleBitmapDisplayer()))
    ;
    /**
     * Built when the enum is first loaded and never rebuilt, so the resource ids fetched from
     * ThemeManager for course covers are fixed from then on.
     */
    DisplayImageOptions options;

    ImageLoaderHelper(DisplayImageOptions.Builder imageOptionBuilder) {
        // These are added on top of each constant's own settings, so every kind gets memory and
        // disk caching and exact scaling.
        imageOptionBuilder.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true);
        options = imageOptionBuilder.build();
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public static void init(Context context) {
        StorageUtils.getCacheDirectory(context);
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files, named by
        // the URI hash code. Loads run below normal thread priority in FIFO order.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage (13)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void displayImage(String uri, ImageAware imageView) {
        // Uses this constant's options instead of the simple default options set in init.
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

}
