package com.nd.android.lesson.service;

import com.nd.android.lesson.model.CouponCode;

import rx.Observable;

/**
 * Holds the CouponCodeSource given at construction and exposes it unchanged through getSource.
 */
public class CouponCodeServiceHolder {

    CouponCodeSource source;

    public CouponCodeServiceHolder(CouponCodeSource source) {
        this.source = source;
    }

    public CouponCodeSource getSource() {
        return source;
    }

    public interface CouponCodeSource {
        /**
         * Returns an Observable that yields the CouponCode matching the given code string.
         */
        Observable<CouponCode> fetchCouponCode(String couponCode);
    }
}
