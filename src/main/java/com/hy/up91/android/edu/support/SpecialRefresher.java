/*
 * The request runs on the io scheduler and its result is handled on the main thread, so the course
 * selection and the event post both happen on the main thread. Nothing is selected or posted when
 * no special is set, when the special comes back without courses, or when the request fails,
 * because the error handler is empty.
 */
package com.hy.up91.android.edu.support;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.AssistSession;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * After the current special changed: loads the special's courses and, when the current course is
 * not one of them, makes the special's first course the current one; then tells home
 * ("course_init_success") that the current course is set.
 */
public final class SpecialRefresher {

    private SpecialRefresher() {
    }

    public static void refresh() {
        // getStatus is read as the current special id; 0 means none is set, so there is nothing to
        // load.
        int specialId = AssistSession.getInstance().getStatus();
        if (specialId == 0) {
            return;
        }
        AppClient.getRxApi().getSpecialWithCourses(specialId, true, true, AppConfig.productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    // A null special, or one with no courses, ends the handler without posting the
                    // event.
                    CourseSpecial special = entry.getDataOrError();
                    List<Course> courses = special == null ? null : special.getCourses();
                    if (courses == null || courses.isEmpty()) {
                        return;
                    }
                    Course current = UserStudyRecord.getCurrentCourse();
                    // Courses are matched by id. When the current course is among the special's
                    // courses it stays current and only the event is posted.
                    if (current != null) {
                        for (Course course : courses) {
                            if (course.getCourseId() == current.getCourseId()) {
                                EventBus2.postEvent("course_init_success");
                                return;
                            }
                        }
                    }
                    // Reached when no course is current or the current one is not in the special,
                    // e.g. current course 12 against courses 5 and 7 selects course 5.
                    CourseSelector.INSTANCE.selectCourse(courses.get(0), false);
                    EventBus2.postEvent("course_init_success");
                }, throwable -> {
                });
    }
}
