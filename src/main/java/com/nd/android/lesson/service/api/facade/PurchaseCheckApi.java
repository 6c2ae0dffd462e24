/*
 * Asks the server, through a blocking call, whether the course is open for the user, and returns
 * the boxed Boolean as received.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.base.BizException;

/**
 * 类描述 : 检查时候购买过该课程的接口
 */
public class PurchaseCheckApi {

    public static Boolean isPurchased(final long courseId) throws BizException {
        return AppClient.INSTANCE.getApi().isCourseOpen(courseId);
    }
}
