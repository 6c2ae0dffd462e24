/*
 * Singleton-scoped Dagger component that takes its bindings from ApiModule and injects
 * BaseApiService; DaggerCourseDataComponent implements it.
 */
package com.nd.hy.android.platform.course.data.injection.component;

import com.nd.hy.android.platform.course.data.injection.ApiModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {ApiModule.class}
)
public interface CourseDataComponent extends CourseDataInjector {
}
