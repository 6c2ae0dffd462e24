/*
 * Turns ServiceModule.provideRegisterApi into an injectable Factory. The module is fixed at
 * construction, and each get call asks it for the RegisterApi again.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideRegisterApiFactory implements Factory<ApiServiceHolder.RegisterApi> {

    private final ServiceModule module;

    public ProvideRegisterApiFactory(ServiceModule module) {
        // Runs only with assertions enabled, so a null module may otherwise go unnoticed until get
        // is called.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.RegisterApi get() {
        ApiServiceHolder.RegisterApi provided = module.provideRegisterApi();
        // A null from the module becomes an immediate NullPointerException, so get never yields
        // null.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.RegisterApi> create(ServiceModule module) {
        return new ProvideRegisterApiFactory(module);
    }
}
