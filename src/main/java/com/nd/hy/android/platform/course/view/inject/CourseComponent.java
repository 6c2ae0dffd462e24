package com.nd.hy.android.platform.course.view.inject;

import com.nd.hy.android.platform.course.view.inject.module.CourseModule2;

import dagger.Component;

import javax.inject.Singleton;

/**
 * 依赖装配
 */

@Singleton
@Component(modules = {CourseModule2.class})
public interface CourseComponent extends ViewInjector {
}
