/*
 * Fetches a page of recommended courses through a single blocking call. Page, pageSize and the
 * item cap pass straight through to the coupon-course endpoint, and its result is returned
 * unchanged.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.base.BizException;

/**
 * 类描述 : 推荐课程，如【猜你喜欢】
 *
 */
public class RecommendedCourseApi {

    /**
     * 获取推荐课程 如【猜你喜欢】
     *
     * @param maxItemQty 最大的课程数
     */
    public static CourseRecommendedList getRecommendedCourses(final int page, final int pageSize, final int maxItemQty)
            throws BizException {

        CourseRecommendedList courseRecommendedList = AppClient.INSTANCE.getApi().getCouponCourses(page,pageSize,maxItemQty);

        return courseRecommendedList;
    }
}
