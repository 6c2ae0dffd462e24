/*
 * Adapts LessonModule.provideLessonService to Dagger's Factory interface. On each get() it pulls
 * the coupon source from a separate provider, so the holder receives whatever that provider
 * yields.
 */
package com.nd.android.lesson.di.module;

import com.nd.android.lesson.service.CouponCodeServiceHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LessonServiceFactory implements Factory<CouponCodeServiceHolder> {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private final LessonModule module;

  private final Provider<CouponCodeServiceHolder.CouponCodeSource> couponSourceProvider;

  public LessonServiceFactory(
      LessonModule module,
      Provider<CouponCodeServiceHolder.CouponCodeSource> couponSourceProvider) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!assertionsOff && couponSourceProvider == null) {
      throw new AssertionError();
    }
    this.couponSourceProvider = couponSourceProvider;
  }

  @Override
  public CouponCodeServiceHolder get() {
    // couponSourceProvider.get() runs first. In DaggerLessonComponent that provider is wrapped in
    // DoubleCheck, so repeated calls pass the same CouponRepository. If the module returns a null
    // holder, it becomes a NullPointerException instead of reaching injected classes.
    CouponCodeServiceHolder provided =
        module.provideLessonService(couponSourceProvider.get());
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CouponCodeServiceHolder> create(
      LessonModule module,
      Provider<CouponCodeServiceHolder.CouponCodeSource> couponSourceProvider) {
    return new LessonServiceFactory(module, couponSourceProvider);
  }

}
