/*
 * Builds and submits order requests, and assembles the account info shown before payment. Both
 * create methods stamp the request in place with platform 3 and the configured plat code; the Rx
 * variant also adds the user's app id and the device IP, and goes through the v2 reactive API.
 * getAccountInfo combines the first usable coupon for a priced course with the account balance.
 */
package com.nd.android.lesson.service.api.facade;

import com.mob.tools.utils.DeviceHelper;
import com.nd.android.lesson.model.Coupon;
import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.OrderInfoResponse;
import com.nd.android.lesson.model.UserAccountInfo;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import rx.Observable;

/**
 * 类描述 : 订单信息接口
 *
 */
public class OrderApi {

    /**
     * The caller's request object is modified before it is sent, so these fields stay set if the
     * object is reused later.
     */
    public static OrderInfoResponse createOrder(OrderInfoRequest orderInfoRequest) {

        orderInfoRequest.setPlatForm(3); // platForm
        orderInfoRequest.setPlatCode(BaseConfig.platCode);
        return AppClient.INSTANCE.getApi().createOrder(orderInfoRequest);
    }

    public static Observable<OrderInfoResponse> createOrderRx(OrderInfoRequest orderInfoRequest) {

        orderInfoRequest.setPlatForm(3); // platForm
        orderInfoRequest.setPlatCode(BaseConfig.platCode);
        orderInfoRequest.setAppId(AssistModule.INSTANCE.getUserState().getAppId()); // APPID
        // DeviceHelper reads the client IP using the application context.
        orderInfoRequest.setClientIp(DeviceHelper.getInstance(AppContextHolder.getContext()).getIPAddress());

        return AppClient.INSTANCE.getRxV2Api().createOrderAsync(orderInfoRequest);
    }


    public static UserAccountInfo getAccountInfo(long courseId, int price) throws BizException{

        Coupons couponList = null;
        Coupon userCouponId = null;
        // A price of 0 or below skips the coupon lookup, so the result carries only the balance.
        if (price > 0) {
            // The three leading arguments are fixed at 1; the course id and price come from the
            // caller.
            couponList = AppClient.INSTANCE.getApi().listUsableCouponsForCourse(
                    1, 1,
                    1, courseId, price);
        }
        if (couponList != null && couponList.getItems() != null && couponList.getItems().size() > 0) {
            // Only the first coupon returned is used. Its userCouponId and price go into the
            // result.
            userCouponId = couponList.getItems().get(0);
        }
        // The balance is fetched in every case, after the coupon step, and a BizException here
        // propagates to the caller.
        int balance = AppClient.INSTANCE.getApi().getAccountBalance();
        UserAccountInfo userAccountInfo = new UserAccountInfo();
        userAccountInfo.setBalance(balance);
        if (userCouponId != null) {
            userAccountInfo.setUserCouponId(userCouponId.getUserCouponId());
            userAccountInfo.setCouponPrice(userCouponId.getPrice());
        }
        // Without a coupon, the coupon fields keep whatever defaults UserAccountInfo gives them.
        return userAccountInfo;
    }
}
