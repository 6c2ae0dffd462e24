/*
 * Gives Dagger the RestAdapter.Log from ApiModule.provideLog, which writes to the Android debug
 * log, and turns a null result into a NullPointerException.
 */
package com.nd.hy.android.platform.course.data.injection;

import dagger.internal.Factory;

import retrofit.RestAdapter;

public final class LogFactory implements Factory<RestAdapter.Log> {
  private final ApiModule module;

  public LogFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RestAdapter.Log get() {
    RestAdapter.Log provided = module.provideLog();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter.Log> create(ApiModule module) {
    return new LogFactory(module);
  }
}
