/*
 * Wires the lesson dependency graph in Dagger's generated style. The builder supplies a
 * LessonModule, and initialize builds double-checked providers for the coupon source and for the
 * CouponCodeServiceHolder that wraps it. Members injectors then hand that holder to base
 * activities and fragments. Because both providers are wrapped in DoubleCheck, each component
 * instance creates at most one CouponRepository and one holder, lazily, on first use. The
 * constructor is private, so callers must go through builder().build().
 */
package com.nd.android.lesson.di.component;

import com.nd.android.lesson.di.module.CouponSourceFactory;
import com.nd.android.lesson.di.module.LessonModule;
import com.nd.android.lesson.di.module.LessonServiceFactory;
import com.nd.android.lesson.service.CouponCodeServiceHolder;
import com.nd.android.lesson.view.base.ActivityMembersInjector;
import com.nd.android.lesson.view.base.FragmentMembersInjector;
import com.nd.android.lesson.view.base.LsnBaseActivity;
import com.nd.android.lesson.view.base.LsnBaseFragment;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerLessonComponent implements AppComponent {
  private static final boolean assertionsOff;

  static {
    assertionsOff = true;
  }

  private Provider<CouponCodeServiceHolder.CouponCodeSource> couponSourceProvider;

  private Provider<CouponCodeServiceHolder> lessonServiceProvider;

  private MembersInjector<LsnBaseActivity> activityInjector;

  private MembersInjector<LsnBaseFragment> fragmentInjector;

  private DaggerLessonComponent(Builder builder) {
    if (!assertionsOff && builder == null) {
      throw new AssertionError();
    }
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: couponSourceProvider must exist before lessonServiceProvider is built, because
   * the service factory captures it and calls it to get the holder's source.
   */
  private void initialize(final Builder builder) {
    this.couponSourceProvider =
        dagger.internal.DoubleCheck.provider(CouponSourceFactory.create(builder.module));

    this.lessonServiceProvider =
        dagger.internal.DoubleCheck.provider(
            LessonServiceFactory.create(builder.module, couponSourceProvider));

    // The no-op injector covers the RxBaseActivity superclass level, where nothing is injected;
    // the lesson service comes from lessonServiceProvider.
    this.activityInjector =
        ActivityMembersInjector.create(
            MembersInjectors.<com.nd.hy.android.hermes.assist.view.base.RxBaseActivity>noOp(), lessonServiceProvider);

    this.fragmentInjector =
        FragmentMembersInjector.create(
            MembersInjectors.<com.nd.hy.android.hermes.assist.view.base.RxBaseFragment>noOp(), lessonServiceProvider);
  }

  @Override
  public void injectActivity(LsnBaseActivity activity) {
    activityInjector.injectMembers(activity);
  }

  @Override
  public void injectFragment(LsnBaseFragment fragment) {
    fragmentInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private LessonModule module;

    private Builder() {}

    /**
     * A missing module is replaced with a default LessonModule, so build() works with nothing set
     * on the builder.
     */
    public AppComponent build() {
      if (module == null) {
        this.module = new LessonModule();
      }
      return new DaggerLessonComponent(this);
    }

  }
}
