/*
 * Holds the two ApiService clients taken from AppClient.INSTANCE when an instance is created, and
 * exposes rxApi to subclasses through getRxApi().
 */
package com.nd.android.lesson.coupon;

import com.nd.android.lesson.service.api.ApiService;
import com.nd.android.lesson.service.api.AppClient;

public class CouponApiHolder {
    ApiService rxApi = AppClient.INSTANCE.getRxApi();
    ApiService rxNetApi = AppClient.INSTANCE.getRxNetApi();

    public ApiService getRxApi() {
        return rxApi;
    }
}
