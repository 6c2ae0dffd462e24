/*
 * Exposes ServiceModule.provideCourseQuestionApi as an injectable Factory. The module given at
 * construction is the only state, and each get asks it anew for the CourseQuestionApi.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideCourseQuestionApiFactory implements Factory<ApiServiceHolder.CourseQuestionApi> {

    private final ServiceModule module;

    public ProvideCourseQuestionApiFactory(ServiceModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.CourseQuestionApi get() {
        // Called on each get. Whether the same instance comes back each time depends on the module
        // and any scoping around this factory.
        ApiServiceHolder.CourseQuestionApi provided = module.provideCourseQuestionApi();
        // Fails fast on null so the error names the provider instead of surfacing later in a
        // caller.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.CourseQuestionApi> create(ServiceModule module) {
        return new ProvideCourseQuestionApiFactory(module);
    }
}
