/*
 * Supplies the LoginStatusApi from ServiceModule to dependency injection. The factory keeps just
 * the module reference, and every get call delegates to provideLoginStatusApi with no caching
 * here.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

public final class ProvideLoginStatusApiFactory implements Factory<ApiServiceHolder.LoginStatusApi> {

    private final ServiceModule module;

    public ProvideLoginStatusApiFactory(ServiceModule module) {
        // Active only when Java assertions are enabled. A null module otherwise fails at the first
        // get.
        assert module != null;
        this.module = module;
    }

    @Override
    public ApiServiceHolder.LoginStatusApi get() {
        ApiServiceHolder.LoginStatusApi provided = module.provideLoginStatusApi();
        // Guarantees callers a non-null LoginStatusApi by throwing when the module returns null.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ApiServiceHolder.LoginStatusApi> create(ServiceModule module) {
        return new ProvideLoginStatusApiFactory(module);
    }
}
