/*
 * Gives Dagger the interceptor from ApiModule.provideRequestInterceptor, turning a null result
 * into a NullPointerException; since that method returns RequestInterceptor.NONE when ApiConfig
 * has none, the check does not trigger for an unset interceptor.
 */
package com.nd.hy.android.platform.course.data.injection;

import dagger.internal.Factory;

import retrofit.RequestInterceptor;

public final class RequestInterceptorFactory implements Factory<RequestInterceptor> {
  private final ApiModule module;

  public RequestInterceptorFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RequestInterceptor get() {
    RequestInterceptor provided = module.provideRequestInterceptor();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RequestInterceptor> create(ApiModule module) {
    return new RequestInterceptorFactory(module);
  }
}
