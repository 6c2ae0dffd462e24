/*
 * Fetches a page of the user's enrolled courses and mirrors it into the local database. A
 * non-empty page also records the total count in TotalCache and stamps every course with the user
 * id, which then serves as the key for replacing the user's cached rows: the whole set for page 1,
 * or that page's slot for later pages.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.EnrolmentsCourse;
import com.nd.android.lesson.model.EnrolmentsCourses;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.assist.cache.TotalCache;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.List;

/**
 * 类描述 : 选课接口
 *
 */
public class EnrolmentsApi {

    /**
     * 获取已报名课程
     */
    public static EnrolmentsCourses getEnrolledCourses(final int pageSize, final int page) throws BizException {

        EnrolmentsCourses eCourse = AppClient.INSTANCE.getApi().listEnrolmentCourses(pageSize, page);
        List<EnrolmentsCourse> enrolCourses = null;


        // The total and the uid stamping happen only for a non-empty page. Otherwise enrolCourses
        // stays null and is still handed to the replacer.
        if (eCourse != null && eCourse.getItems() != null && eCourse.getItems().size() > 0) {
            // The cache key is the user id joined to a fixed suffix, so each user's total is kept
            // apart from the others.
            TotalCache.saveTotal(AssistModule.INSTANCE.getUserState().getUserId() + "_has_sign_up_fragment",
                    eCourse.getTotalCount());
            enrolCourses = eCourse.getItems();

            //添加uid,方便查询
            for (EnrolmentsCourse course : enrolCourses) {
                course.setUid(AssistModule.INSTANCE.getUserState().getUserId());
            }
        }

        // 更新DB
        QueryCondition condition = new QueryCondition();
        // Both database operations below are scoped to rows whose uid matches the current user.
        condition.addCondition("uid", AssistModule.INSTANCE.getUserState().getUserId());
        ModelReplacer replacer =
                new ModelReplacer<>(EnrolmentsCourse.class, condition.getWhereClause(),
                        condition.getWhereArgs());
        // Example: page 3 with pageSize 20 gives reqIndex 2, so replaceLimited is called with
        // limit 20 and offset 40. Page 1 gives reqIndex 0 and uses replace instead.
        final int reqIndex = page - 1;
        if (reqIndex == 0) {// 第一页
            replacer.replace(enrolCourses);
        } else {// 非第一页
            replacer.replaceLimited(enrolCourses, pageSize, reqIndex * pageSize);
        }

        // The server response is returned as received, whether or not it had items.
        return eCourse;
    }
}
