/*
 * Fetches coupons for a user and course, picking one of three CouponApi calls by which optional
 * filters were set. execute returns loadCoupons directly.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.service.api.facade.CouponApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class CouponsFilterQuery implements Action {

    private int userId;

    private int courseId;

    /**
     * -1 means no status filter; only the five-argument constructor changes it.
     */
    private int couponStatus = -1;

    private long sinceTime;

    private int limit;

    @Override
    public Serializable execute() throws Exception {
        return loadCoupons();
    }

    public CouponsFilterQuery() {
        super();
    }

    public CouponsFilterQuery(int userId, int courseId) {
        super();
        this.userId = userId;
        this.courseId = courseId;
    }

    public CouponsFilterQuery(int userId, int courseId, int couponStatus, long sinceTime,
            int limit) {
        super();
        this.userId = userId;
        this.courseId = courseId;
        this.couponStatus = couponStatus;
        this.sinceTime = sinceTime;
        this.limit = limit;
    }

    public Coupons loadCoupons() throws Exception {
        // Time-based paging is used only when both sinceTime and limit are nonzero; for example,
        // sinceTime 1000 with limit 0 falls through to the status-based calls.
        if (sinceTime == 0 || limit == 0) {
            // With the default status of -1 the unfiltered list is requested; any other value is
            // passed on as a filter.
            if (couponStatus == -1) {
                return CouponApi.getCouponList(userId, courseId);
            }
            return CouponApi.getCoupons(userId, courseId, couponStatus);
        }
        return CouponApi.getCouponsByCourse(userId, courseId, sinceTime, limit);
    }

}
