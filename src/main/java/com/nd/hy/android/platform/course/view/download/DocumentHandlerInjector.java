/*
 * Dagger members injector for DocumentHandler. It first runs the injector for ResourceHandlerBase
 * fields, then sets dataLayer from its provider, fetching a value on every injection.
 */
package com.nd.hy.android.platform.course.view.download;

import com.nd.hy.android.platform.course.data.service.CourseDataLayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DocumentHandlerInjector implements MembersInjector {
  private static final boolean assertionsOff;
  private final MembersInjector<ResourceHandlerBase> parentInjector;
  private final Provider<CourseDataLayer> dataLayerProvider;

  static {
    // The null-argument assertions in the constructor run only when this is false, and it is set
    // to true here.
    assertionsOff = true;
  }

  @Override
  public void injectMembers(Object instance) {

    // Any instance that is not a DocumentHandler fails the cast with ClassCastException.
    injectFields((DocumentHandler) instance);
  }

  public DocumentHandlerInjector(
      MembersInjector<ResourceHandlerBase> parentInjector,
      Provider<CourseDataLayer> dataLayerProvider) {
    if (!assertionsOff && parentInjector == null) {
      throw new AssertionError();
    }
    this.parentInjector = parentInjector;
    if (!assertionsOff && dataLayerProvider == null) {
      throw new AssertionError();
    }
    this.dataLayerProvider = dataLayerProvider;
  }

  public void injectFields(DocumentHandler instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are injected before this class's own field.
    this.parentInjector.injectMembers(instance);
    instance.dataLayer = dataLayerProvider.get();
  }

  public static MembersInjector<DocumentHandler> create(
      MembersInjector<ResourceHandlerBase> parentInjector,
      Provider<CourseDataLayer> dataLayerProvider) {
    return new DocumentHandlerInjector(parentInjector, dataLayerProvider);
  }
}
