/*
 * Wraps four coupon queries on the shared client, each returning a Coupons page synchronously. The
 * wrappers take page before pageSize, and some client calls expect the two the other way round, so
 * the argument order is adjusted per call.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.base.BizException;

/**
 * 类描述 : 优惠券接口
 */
public class CouponApi {
    public static Coupons getCoupons(int couponType, int page, int pageSize) throws BizException {
        Coupons coupons;
        // The client takes pageSize before page, the reverse of this method's parameter order.
        coupons = AppClient.INSTANCE.getApi().listUsableCoupons(pageSize, page, couponType);
        return coupons;
    }

    public static Coupons getCouponsByCourse(int couponType, int couponStatus, long courseId, int pageSize) throws BizException {
        Coupons coupons;
        // Only the coupon type, status, course id and pageSize come from the caller; the fourth
        // argument is fixed at 0 and the last at true.
        coupons = AppClient.INSTANCE.getApi().listCouponsForPayment(couponType, couponStatus, courseId, 0, pageSize, true);
        return coupons;
    }

    public static Coupons getCouponList(final int page, final int pageSize) {
        // As in getCoupons, pageSize goes first here.
        return AppClient.INSTANCE.getApi().listCoupons(pageSize, page);
    }

    public static Coupons getCouponsForOrder(final int orderType, final int page, final int pageSize, final int priceInfo) {
        // This call keeps the caller's order: orderType, page, pageSize, then priceInfo.
        return AppClient.INSTANCE.getApi().listCouponsByStatus(orderType, page, pageSize, priceInfo);
    }

}
