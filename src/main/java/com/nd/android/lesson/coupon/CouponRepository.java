/*
 * Supplies coupon codes to CouponCodeServiceHolder by delegating to the rxApi client inherited
 * from CouponApiHolder.
 */
package com.nd.android.lesson.coupon;

import com.nd.android.lesson.model.CouponCode;
import com.nd.android.lesson.service.CouponCodeServiceHolder;

import rx.Observable;

public class CouponRepository extends CouponApiHolder implements CouponCodeServiceHolder.CouponCodeSource {
    @Override
    public Observable<CouponCode> fetchCouponCode(String code) {
        // The same code string is passed as both arguments to changeCodeToCoupon.
        return getRxApi().changeCodeToCoupon(code, code);
    }

}
