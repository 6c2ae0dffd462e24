/*
 * Provides the SpecialListApi built by ServiceModule. The factory only remembers its module, and
 * get forwards to provideSpecialListApi on every call without storing the result.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideSpecialListApiFactory implements Factory<ApiServiceHolder.SpecialListApi> {

    private final ServiceModule module;

    public ProvideSpecialListApiFactory(ServiceModule module) {
        // Checked only when Java assertions are enabled. A null module is otherwise caught by the
        // NullPointerException thrown in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.SpecialListApi get() {
        ApiServiceHolder.SpecialListApi provided = module.provideSpecialListApi();
        // Refuses null so every consumer of this factory can rely on a usable API object.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.SpecialListApi> create(ServiceModule module) {
        return new ProvideSpecialListApiFactory(module);
    }
}
