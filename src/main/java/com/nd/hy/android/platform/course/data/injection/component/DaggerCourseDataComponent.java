/*
 * Wires the course data layer from one ApiModule. The builder requires a module, initialize wraps
 * each module factory in a caching provider, and inject fills a BaseApiService's fields with the
 * resulting CourseApi and RestAdapter.Log providers. Objects are created when a provider is first
 * asked for a value, not inside initialize.
 */
package com.nd.hy.android.platform.course.data.injection.component;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.hy.android.platform.course.data.injection.ApiModule;
import com.nd.hy.android.platform.course.data.injection.ApiServiceFactory;
import com.nd.hy.android.platform.course.data.injection.ClientFactory;
import com.nd.hy.android.platform.course.data.injection.ConverterFactory;
import com.nd.hy.android.platform.course.data.injection.ErrorHandlerFactory;
import com.nd.hy.android.platform.course.data.injection.LogFactory;
import com.nd.hy.android.platform.course.data.injection.ObjectMapperFactory;
import com.nd.hy.android.platform.course.data.injection.RequestInterceptorFactory;
import com.nd.hy.android.platform.course.data.protocol.CourseApi;
import com.nd.hy.android.platform.course.data.service.impl.BaseApiService;
import com.nd.hy.android.platform.course.data.service.impl.BaseApiServiceMembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.Converter;

public final class DaggerCourseDataComponent implements CourseDataComponent {
  private Provider<RestAdapter.Log> logProvider;

  private Provider<ObjectMapper> mapperProvider;

  private Provider<Converter> converterProvider;

  private Provider<RequestInterceptor> interceptorProvider;

  private Provider<ErrorHandler> errorHandlerProvider;

  private Provider<Client> clientProvider;

  private Provider<CourseApi> protocolProvider;

  private MembersInjector<BaseApiService> membersInjector;

  private DaggerCourseDataComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck.provider caches the first value it produces, so each dependency is created at
    // most once per component instance, matching the Singleton scope.
    this.logProvider = DoubleCheck.provider(LogFactory.create(builder.module));

    this.mapperProvider = DoubleCheck.provider(ObjectMapperFactory.create(builder.module));

    // The mapper provider must already exist here, because the converter factory receives it as
    // its ObjectMapper source.
    this.converterProvider =
        DoubleCheck.provider(ConverterFactory.create(builder.module, mapperProvider));

    this.interceptorProvider =
        DoubleCheck.provider(RequestInterceptorFactory.create(builder.module));

    this.errorHandlerProvider = DoubleCheck.provider(ErrorHandlerFactory.create(builder.module));

    this.clientProvider = DoubleCheck.provider(ClientFactory.create(builder.module));

    // The CourseApi provider is built after all the others because it takes the log, converter,
    // interceptor, error-handler and client providers.
    this.protocolProvider =
        DoubleCheck.provider(
            ApiServiceFactory.create(
                builder.module,
                logProvider,
                converterProvider,
                interceptorProvider,
                errorHandlerProvider,
                clientProvider));

    // BaseApiService receives both the CourseApi provider and the log provider, so every service
    // injected by this component shares the same cached instances.
    this.membersInjector = BaseApiServiceMembersInjector.create(protocolProvider, logProvider);
  }

  @Override
  public void inject(BaseApiService baseApiService) {
    membersInjector.injectMembers(baseApiService);
  }

  public static final class Builder {
    private ApiModule module;

    private Builder() {}

    /**
     * build throws IllegalStateException when module was never called, and module(null) throws
     * NullPointerException, so a built component always has a module.
     */
    public CourseDataComponent build() {
      if (module == null) {
        throw new IllegalStateException("courseStudyDataClientModule must be set");
      }
      return new DaggerCourseDataComponent(this);
    }

    public Builder module(ApiModule module) {
      if (module == null) {
        throw new NullPointerException("courseStudyDataClientModule");
      }
      this.module = module;
      return this;
    }
  }
}
