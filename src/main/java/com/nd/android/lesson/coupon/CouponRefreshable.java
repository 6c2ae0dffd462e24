/*
 * Declares a single no-argument refresh() callback for implementing types.
 */
package com.nd.android.lesson.coupon;

public interface CouponRefreshable {

    void refresh();

}
