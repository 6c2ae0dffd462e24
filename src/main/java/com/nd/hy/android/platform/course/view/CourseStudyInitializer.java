/*
 * Static entry points for setting up course study. initialize installs a freshly built view-layer
 * Dagger component, then hands the ApiConfig to the data layer's initializer. initDownloads sets
 * up the DownloadManager and registers one handler per resource type, keyed by the enum constant's
 * name.
 */
package com.nd.hy.android.platform.course.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.platform.course.data.CourseDataInitializer;
import com.nd.hy.android.platform.course.data.protocol.ApiConfig;
import com.nd.hy.android.platform.course.view.download.DocumentHandler;
import com.nd.hy.android.platform.course.view.download.VideoHandler;
import com.nd.hy.android.platform.course.view.inject.DaggerCourseComponent;
import com.nd.hy.android.platform.course.view.inject.ViewInjector;
import com.nd.hy.android.platform.course.view.model.ResourceType;

public class CourseStudyInitializer {

    public static void initialize(@NonNull Context context, @NonNull ApiConfig apiConfig) {
        // The view component is set before the data layer initializes, so the two steps run in
        // this fixed order.
        ViewInjector.InjectorHolder.setInstance(DaggerCourseComponent.builder().build());
        CourseDataInitializer.initialize(apiConfig);
    }

    public static void initDownloads(Context context) {
        DownloadManager.init(context);
        // The keys are the enum names, so ResourceType.VIDEO.name() gives "VIDEO" and
        // ResourceType.DOCUMENT.name() gives "DOCUMENT".
        DownloadManager.getInstance().registerServiceListener(ResourceType.VIDEO.name(), new VideoHandler());
        DownloadManager.getInstance().registerServiceListener(ResourceType.DOCUMENT.name(), new DocumentHandler());
    }

}
