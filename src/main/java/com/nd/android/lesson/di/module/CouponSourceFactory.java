/*
 * Adapts LessonModule.provideCouponSource to Dagger's Factory interface, so the component can wrap
 * it in a caching provider.
 */
package com.nd.android.lesson.di.module;

import com.nd.android.lesson.service.CouponCodeServiceHolder;

import dagger.internal.Factory;

public final class CouponSourceFactory implements Factory<CouponCodeServiceHolder.CouponCodeSource> {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private final LessonModule module;

  public CouponSourceFactory(LessonModule module) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public CouponCodeServiceHolder.CouponCodeSource get() {
    // Each get() calls the module again; DaggerLessonComponent relies on the DoubleCheck wrapper
    // around this factory for caching. A null result is rejected with a NullPointerException
    // rather than handed to dependents.
    CouponCodeServiceHolder.CouponCodeSource provided = module.provideCouponSource();
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CouponCodeServiceHolder.CouponCodeSource> create(LessonModule module) {
    return new CouponSourceFactory(module);
  }

}
