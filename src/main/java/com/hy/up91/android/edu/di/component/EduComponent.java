/*
 * Declares a Dagger singleton component backed by ServiceModule. All of its inject methods come
 * from EduInjector.
 */
package com.hy.up91.android.edu.di.component;

import com.hy.up91.android.edu.di.ServiceModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ServiceModule.class})
public interface EduComponent extends EduInjector {
}
