/*
 * Wraps ServiceModule.provideLoginApi as a dagger Factory. create stores the module, and get calls
 * the module every time and returns what it gives.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideLoginApiFactory implements Factory<ApiServiceHolder.LoginApi> {

    private final ServiceModule module;

    public ProvideLoginApiFactory(ServiceModule module) {
        // Enforced only under enabled assertions. Without them, a null module fails later in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.LoginApi get() {
        ApiServiceHolder.LoginApi provided = module.provideLoginApi();
        // Rejects a null LoginApi, keeping get's result always non-null.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.LoginApi> create(ServiceModule module) {
        return new ProvideLoginApiFactory(module);
    }
}
