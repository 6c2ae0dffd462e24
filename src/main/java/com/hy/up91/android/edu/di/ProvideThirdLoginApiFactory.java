/*
 * Makes ServiceModule's ThirdLoginApi available for injection. create or the constructor fixes the
 * module, and each get call asks it for the instance again without caching.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideThirdLoginApiFactory implements Factory<ApiServiceHolder.ThirdLoginApi> {

    private final ServiceModule module;

    public ProvideThirdLoginApiFactory(ServiceModule module) {
        // The check applies only when assertions are enabled. Otherwise a null module fails at the
        // first get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.ThirdLoginApi get() {
        ApiServiceHolder.ThirdLoginApi provided = module.provideThirdLoginApi();
        // Stops a null ThirdLoginApi from reaching callers by throwing at once.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.ThirdLoginApi> create(ServiceModule module) {
        return new ProvideThirdLoginApiFactory(module);
    }
}
