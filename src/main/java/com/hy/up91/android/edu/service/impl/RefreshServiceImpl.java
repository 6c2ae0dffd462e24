/*
 * Fetches refresh-question data for a course, adds optional buy info and progress, then emits it.
 * fetchRefreshQuestion works out the course id, reads the installed app's versionCode and calls
 * observeRefreshQuestion on the exercise API. Its flatMap then makes blocking calls for buy info
 * and progress on the emitting thread. fetchCourseInfo forwards directly to the lesson API.
 */
package com.hy.up91.android.edu.service.impl;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.hy.up91.android.edu.service.model.Course;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.smart.RefreshProcessInfo;

import rx.Observable;
import rx.functions.Func1;

public class RefreshServiceImpl extends BaseServiceImpl implements ApiServiceHolder.CourseQuestionApi {
    @Override
    public Observable<RefreshQuestion> fetchRefreshQuestion(final Course course, final int page, final int pageSize, final int forgetCount) {
        // A null course means the id comes from the current user state instead.
        int theCourseId = 0;
        if (course == null) {
            theCourseId = AssistModule.INSTANCE.getUserState().getCourseId();
        } else {
            theCourseId = course.getCourseId();
        }
        final int finalCourseId = theCourseId;

        PackageManager manager = AppContextHolder.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // page == 0 is sent as a flag that is true only for the first page. The installed
        // versionCode goes out with every request.
        return exerciseApi.observeRefreshQuestion(finalCourseId, page, pageSize, forgetCount, page == 0, info.versionCode).flatMap(new Func1<BaseEntry<RefreshQuestion>, Observable<RefreshQuestion>>() {
            @Override
            public Observable<RefreshQuestion> call(BaseEntry<RefreshQuestion> refreshQuestionBaseEntry) {
                // This BaseEntry is the hermes one, not the edu BaseEntry the other services use.
                // So the error check is throwRuntimeExceptionIfError followed by getData.
                refreshQuestionBaseEntry.throwRuntimeExceptionIfError();
                RefreshQuestion refreshQuestion = refreshQuestionBaseEntry.getData();

                // CourseServiceImpl assigns statu 4 for join status 6 or 7 with a positive
                // discounted price. Buy info is fetched only in that case, and only when a Course
                // object was passed.
                if (course != null && course.getStatu() == 4) {
                    refreshQuestion.setCourseBuyInfo(CourseApi.getCourseBuyInfo((long) finalCourseId));
                }

                // Progress is optional: any failure is logged at debug level and the question data
                // is still emitted without it.
                try {
                    BaseEntry<RefreshProcessInfo> rpi = AppClient.INSTANCE.getApi().getProgressInfo(finalCourseId);
                    rpi.throwRuntimeExceptionIfError();
                    refreshQuestion.setRefreshProcess(rpi.getData());
                } catch (Exception e) {
                    Log.d(RefreshServiceImpl.class.getSimpleName(), e.getMessage());
                }
                return Observable.just(refreshQuestion);
            }
        });
    }

    @Override
    public Observable<CourseInfo> fetchCourseInfo(int courseId) {
        // Passes the course id together with a fixed second argument of 2.
        return lessonApi.getCourseDetailsAsync(courseId, 2);
    }
}
