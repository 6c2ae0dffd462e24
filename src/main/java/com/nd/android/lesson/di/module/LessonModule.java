/*
 * Declares how the lesson graph's two singletons are made: a CouponRepository serves as the coupon
 * code source, and a CouponCodeServiceHolder is built around whichever source Dagger supplies.
 */
package com.nd.android.lesson.di.module;

import com.nd.android.lesson.coupon.CouponRepository;
import com.nd.android.lesson.service.CouponCodeServiceHolder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class LessonModule {


    @Provides
    @Singleton
    public CouponCodeServiceHolder provideLessonService(CouponCodeServiceHolder.CouponCodeSource source) {
        return new CouponCodeServiceHolder(source);
    }


    @Provides
    @Singleton
    public CouponCodeServiceHolder.CouponCodeSource provideCouponSource() {
        return new CouponRepository();
    }

}
