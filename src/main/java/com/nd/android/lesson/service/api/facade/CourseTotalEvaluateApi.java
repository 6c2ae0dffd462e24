/*
 * Fetches a course's overall evaluation summary through a blocking call. CourseApi reads and
 * adjusts its evaluation count when it merges in the user's own evaluation.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.CourseTotalEvaluate;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.base.BizException;

public class CourseTotalEvaluateApi {

	/**
	 * 获取课程的总体评价
	 */
	public static CourseTotalEvaluate getCourseTotalEvaluate(final long courseId) throws BizException {
		return AppClient.INSTANCE.getApi().getCourseTotalEvaluate(courseId);
	}
}
