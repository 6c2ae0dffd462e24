/*
 * Gives Dagger a CourseApi by taking the log, converter, interceptor, error handler and client
 * from their providers and passing them to ApiModule.provideApi. The providers themselves are
 * kept, not their values, so each get() asks them again; whether that returns shared instances
 * depends on how they are scoped. A null from the module becomes a NullPointerException instead of
 * being returned.
 */
package com.nd.hy.android.platform.course.data.injection;

import com.nd.hy.android.platform.course.data.protocol.CourseApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.Converter;

public final class ApiServiceFactory implements Factory<CourseApi> {
  private final ApiModule module;

  private final Provider<RestAdapter.Log> logProvider;

  private final Provider<Converter> converterProvider;

  private final Provider<RequestInterceptor> interceptorProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  private final Provider<Client> clientProvider;

  public ApiServiceFactory(ApiModule module,
      Provider<RestAdapter.Log> logProvider,
      Provider<Converter> converterProvider,
      Provider<RequestInterceptor> interceptorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<Client> clientProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later, when get() dereferences it.
    assert module != null;
    this.module = module;
    assert logProvider != null;
    this.logProvider = logProvider;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
    assert interceptorProvider != null;
    this.interceptorProvider = interceptorProvider;
    assert errorHandlerProvider != null;
    this.errorHandlerProvider = errorHandlerProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public CourseApi get() {
    // The five providers are asked in the parameter order of provideApi, and all of them run
    // before the module builds the RestAdapter.
    CourseApi provided = module.provideApi(logProvider.get(), converterProvider.get(), interceptorProvider.get(), errorHandlerProvider.get(), clientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CourseApi> create(ApiModule module,
      Provider<RestAdapter.Log> logProvider,
      Provider<Converter> converterProvider,
      Provider<RequestInterceptor> interceptorProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<Client> clientProvider) {
    return new ApiServiceFactory(module, logProvider, converterProvider, interceptorProvider, errorHandlerProvider, clientProvider);
  }
}
