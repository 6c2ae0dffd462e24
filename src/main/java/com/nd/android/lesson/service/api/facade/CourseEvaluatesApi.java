/*
 * Reactive and blocking calls for course evaluations: looking up the current user's own
 * evaluation, deleting one, marking a reply read, and listing a page of evaluations. CourseApi
 * uses the own-evaluation lookup and the list call when it builds its merged results.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.model.CourseEvaluates;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BizException;

import rx.Observable;

public class CourseEvaluatesApi {

    public static Observable<CourseEvaluate> getCourseEvaluatesRx(final int courseId) {
        // The user key sent is the session's start time value. CourseApi compares each
        // evaluation's user id against this same value when it filters lists.
        return AppClient.INSTANCE.getRxApi().findByUser(courseId, AssistSession.getInstance().getStartTime());
    }

    public static Observable<Void> deleteCourseEvaluate(final int id) {
        // The returned Observable is cold until subscribed, so no delete request goes out unless a
        // caller subscribes.
        return AppClient.INSTANCE.getRxApi().deleteCourseEvaluate(id);
    }

    /**
     * Marks the admin reply to the evaluation as read; the Observable carries no value.
     */
    public static Observable<Void> readExplain(final int id) {
        return AppClient.INSTANCE.getRxApi().readExplain(id);
    }

    /**
     * 获取课程点评列表
     */
    public static CourseEvaluates getCourseEvaluates(final long courseId, final int courseType, final int page, final boolean isPage)
            throws BizException {
        // Arguments pass through in order. The second one is the course type, not a page size.
        return AppClient.INSTANCE.getApi().listCourseEvaluates(courseId, courseType, page, isPage);
    }


}
