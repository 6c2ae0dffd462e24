package com.nd.android.lesson.service;

import com.nd.android.lesson.model.CouponCode;

import rx.c_2;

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
         * Returns a c_2 stream that yields the CouponCode matching the given code string.
         */
        c_2<CouponCode> fetchCouponCode(String couponCode);
    }
}
