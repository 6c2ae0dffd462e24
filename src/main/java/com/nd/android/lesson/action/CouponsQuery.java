/*
 * Requests one page of coupons usable for an order, for a given user and course, through
 * CouponApi.getCouponsForOrder. execute forwards to loadCoupons.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.service.api.facade.CouponApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CouponsQuery implements Action {

    private int userId;

    private int courseId;

    /**
     * Page index and size go to the API as given, with no range checks; the no-argument
     * constructor leaves both at 0.
     */
    private int pageIndex;

    private int pageSize;

    @Override
    public Serializable execute() throws Exception {
        return loadCoupons();
    }

    public CouponsQuery(int userId, int courseId, int pageIndex, int pageSize) {
        super();
        this.userId = userId;
        this.courseId = courseId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public CouponsQuery() {
        super();
    }

    public Coupons loadCoupons() throws Exception {
        return CouponApi.getCouponsForOrder(userId, courseId, pageIndex,
                pageSize);
    }

}
