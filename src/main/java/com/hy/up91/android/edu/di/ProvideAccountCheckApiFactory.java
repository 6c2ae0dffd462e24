/*
 * Supplies ServiceModule's AccountCheckApi to dependency injection. create wraps a module, and
 * each get call asks that module for the instance again, so this class holds no API object of its
 * own.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideAccountCheckApiFactory implements Factory<ApiServiceHolder.AccountCheckApi> {

    private final ServiceModule module;

    public ProvideAccountCheckApiFactory(ServiceModule module) {
        // The assert runs only when Java assertions are enabled. When they are off, a null module
        // is stored and fails at the first get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.AccountCheckApi get() {
        ApiServiceHolder.AccountCheckApi provided = module.provideAccountCheckApi();
        // Rejects a null result, so callers of get never receive null.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.AccountCheckApi> create(ServiceModule module) {
        return new ProvideAccountCheckApiFactory(module);
    }
}
