/*
 * Hands out the CourseListApi built by ServiceModule. create or the constructor binds the module,
 * and get forwards to provideCourseListApi on every call without keeping the result.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideCourseListApiFactory implements Factory<ApiServiceHolder.CourseListApi> {

    private final ServiceModule module;

    public ProvideCourseListApiFactory(ServiceModule module) {
        // Checked only when assertions are enabled. Otherwise a null module shows up as a
        // NullPointerException inside get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.CourseListApi get() {
        ApiServiceHolder.CourseListApi provided = module.provideCourseListApi();
        // A non-null result is required here, so consumers can use the API without their own null
        // check.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.CourseListApi> create(ServiceModule module) {
        return new ProvideCourseListApiFactory(module);
    }
}
