/*
 * Marks the singleton-scoped Dagger component built from LessonModule, which inherits its
 * injection methods from LessonComponent.
 */
package com.nd.android.lesson.di.component;

import com.nd.android.lesson.di.module.LessonModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = LessonModule.class)
public interface AppComponent extends LessonComponent {
}
