/*
 * Dagger members injector for VideoHandler. It injects ResourceHandlerBase fields through the
 * parent injector, then sets dataLayer from its provider on every injection.
 */
package com.nd.hy.android.platform.course.view.download;

import com.nd.hy.android.platform.course.data.service.CourseDataLayer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoHandlerInjector implements MembersInjector {
  private static final boolean assertionsOff;
  private final MembersInjector<ResourceHandlerBase> parentInjector;
  private final Provider<CourseDataLayer> dataLayerProvider;

  static {
    // The constructor's null checks run only when this is false, and it is set to true here.
    assertionsOff = true;
  }

  @Override
  public void injectMembers(Object instance) {

    // Any instance that is not a VideoHandler fails the cast with ClassCastException.
    injectFields((VideoHandler) instance);
  }

  public VideoHandlerInjector(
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

  public void injectFields(VideoHandler instance) {
    if (instance == null) {
      // A null instance is rejected before the parent injector runs.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    this.parentInjector.injectMembers(instance);
    instance.dataLayer = dataLayerProvider.get();
  }

  /**
   * Static factory returning a new injector over the given parent injector and provider.
   */
  public static MembersInjector<VideoHandler> create(
      MembersInjector<ResourceHandlerBase> parentInjector,
      Provider<CourseDataLayer> dataLayerProvider) {
    return new VideoHandlerInjector(parentInjector, dataLayerProvider);
  }
}
