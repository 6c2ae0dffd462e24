/*
 * Adapts ServiceModule.provideBaseApi to dagger's Factory interface. The module is stored once,
 * and every get call delegates to it.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideBaseApiFactory implements Factory<ApiServiceHolder.BaseApi> {

    private final ServiceModule module;

    public ProvideBaseApiFactory(ServiceModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.BaseApi get() {
        // No caching happens here. Any reuse of one BaseApi comes from the module or from the code
        // that wraps this factory.
        ApiServiceHolder.BaseApi provided = module.provideBaseApi();
        // Turns a null from the module into an immediate NullPointerException rather than passing
        // null to dependents.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.BaseApi> create(ServiceModule module) {
        return new ProvideBaseApiFactory(module);
    }
}
