/*
 * Dagger members injector for BaseApiService. Each injectMembers call fills mApi and mLog from the
 * two providers given at construction, and the static create method is the factory for it.
 */
package com.nd.hy.android.platform.course.data.service.impl;

import com.nd.hy.android.platform.course.data.protocol.CourseApi;

import dagger.MembersInjector;
import javax.inject.Provider;
import retrofit.RestAdapter;

public final class BaseApiServiceMembersInjector implements MembersInjector<BaseApiService> {
  private final Provider<CourseApi> apiProvider;

  private final Provider<RestAdapter.Log> logProvider;

  public BaseApiServiceMembersInjector(Provider<CourseApi> apiProvider, Provider<RestAdapter.Log> logProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider passes here
    // and fails later, inside injectMembers.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert logProvider != null;
    this.logProvider = logProvider;
  }

  @Override
  public void injectMembers(BaseApiService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks the providers again, so whether instances are shared depends on how the
    // providers are scoped.
    instance.mApi = apiProvider.get();
    instance.mLog = logProvider.get();
  }

  public static MembersInjector<BaseApiService> create(
      Provider<CourseApi> apiProvider, Provider<RestAdapter.Log> logProvider) {
    return new BaseApiServiceMembersInjector(apiProvider, logProvider);
  }
}
