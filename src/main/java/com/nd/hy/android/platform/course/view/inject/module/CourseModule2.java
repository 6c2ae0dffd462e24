/*
 * Dagger module that supplies a CourseDataLayer built on a ResourceManager, which is also served
 * as the CourseDataLayer.ResourceService binding. Both are scoped @Singleton, so each component
 * reuses one instance of each.
 */
package com.nd.hy.android.platform.course.view.inject.module;

import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.data.service.impl.ResourceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * 依赖装配模块
 */
@Module
public class CourseModule2 {
    @Provides
    @Singleton
    public CourseDataLayer provideCourseDataLayer(CourseDataLayer.ResourceService resourceManager) {
        return new CourseDataLayer(resourceManager);
    }

    @Provides
    @Singleton
    public CourseDataLayer.ResourceService provideResourceManager() {
        return new ResourceManager();
    }
}
