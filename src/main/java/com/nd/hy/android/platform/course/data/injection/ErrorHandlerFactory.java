/*
 * Gives Dagger the handler from ApiModule.provideErrorHandler and rejects null with a
 * NullPointerException; that method builds a new CourseErrorHandler on every call, so the check
 * never triggers there.
 */
package com.nd.hy.android.platform.course.data.injection;

import dagger.internal.Factory;

import retrofit.ErrorHandler;

public final class ErrorHandlerFactory implements Factory<ErrorHandler> {
  private final ApiModule module;

  public ErrorHandlerFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ErrorHandler get() {
    ErrorHandler provided = module.provideErrorHandler();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ErrorHandler> create(ApiModule module) {
    return new ErrorHandlerFactory(module);
  }
}
