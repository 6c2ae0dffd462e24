/*
 * Saves and edits course evaluations. Both save variants build a SaveCourseEvaluate from the
 * logged-in user's id, the course id, the text and the rating; one sends it through a blocking
 * call and the other returns an Observable. Editing wraps only the new text in an
 * AdditionalCourseEvaluate and sends it against the evaluation id.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.lesson.model.AdditionalCourseEvaluate;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.model.SaveCourseEvaluate;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BizException;

import rx.Observable;

public class CourseEvaluateApi {

    /**
     *  保存课程评价
     */
    public static CourseEvaluate saveCourseEvaluate(final int rate, final int courseId, final String content) throws BizException {
        // The user id is read from the user state at call time, so the evaluation is attributed to
        // whoever is logged in at that moment.
        SaveCourseEvaluate saveCourseEvaluate = new SaveCourseEvaluate(AssistModule.INSTANCE.getUserState().getUserId(), courseId, content,
                rate);
        return AppClient.INSTANCE.getApi().saveCourseEvaluate(saveCourseEvaluate);
    }

    public static Observable<CourseEvaluate> saveCourseEvaluateRx(final int rate, final int courseId, final String content) {
        SaveCourseEvaluate saveCourseEvaluate = new SaveCourseEvaluate(AssistModule.INSTANCE.getUserState().getUserId(), courseId, content,
                rate);
        return AppClient.INSTANCE.getRxApi().saveCourseEvaluateAsync(saveCourseEvaluate);
    }

    /**
     * 修改课程的评价
     */
    public static CourseEvaluate saveAdditionalEvaluate(final int id, final String content) throws BizException {
        // Only the content is sent, so an edit never changes the rating.
        AdditionalCourseEvaluate additionalCourseEvaluate=new AdditionalCourseEvaluate( content);
        return AppClient.INSTANCE.getApi().updateCourseEvaluate(id, additionalCourseEvaluate);
    }

}
