/*
 * Loads the courses of one course package for the current user, adds join status and
 * share-discount state to each, saves the list locally and emits it. fetchCourses starts from the
 * getSpecialWithCourses observable. Inside its flatMap it makes two more blocking calls on the
 * emitting thread: getJoinedStatus on the edu API and, through applyShareDiscounts,
 * checkDiscountShare on the lesson API. Other code reads the statu values set here;
 * RefreshServiceImpl attaches buy info only for statu 4.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.base.BaseEntry;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CourseJoinedStatus;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.hy.up91.android.edu.service.model.race.HasJoinBody;
import com.nd.android.lesson.model.ShareResult;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class CourseServiceImpl extends BaseServiceImpl implements ApiServiceHolder.CourseListApi {

    @Override
    public Observable<List<Course>> fetchCourses(final int postion) {
        return getEduApi().getSpecialWithCourses(postion, true, true, AppConfig.productId).flatMap(new Func1<BaseEntry<CourseSpecial>, Observable<List<Course>>>() {
            @Override
            public Observable<List<Course>> call(BaseEntry<CourseSpecial> courseSpecialBaseEntry) {
                CourseSpecial courseSpecial = courseSpecialBaseEntry.getDataOrError();

                // The user id is kept as a string so it can be stored on each course and used as
                // the local where-argument. It is parsed back to a Long for the join-status
                // request body.
                String userId = String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());

                if (courseSpecial != null) {
                    List<Course> courseList = new ArrayList<>();
                    List<Integer> courseIds = new ArrayList<>();
                    List<Long> userIds = new ArrayList<>();
                    userIds.add(Long.valueOf(userId));
                    courseList.addAll(courseSpecial.getCourses());
                    if (courseList.size() > 0) {
                        List<Integer> discountIds = new ArrayList<>();
                        for (Course course : courseList) {
                            course.setUserId(userId);
                            int courseId = course.getCourseId();
                            courseIds.add(courseId);
                            // Each course records the package position it was fetched for.
                            course.setPackageId(postion);
                            if (course.isDiscountSupport()) {
                                discountIds.add(courseId);
                            }
                        }
                        // One request covers every course id in the package for the single current
                        // user.
                        BaseEntry<ArrayList<CourseJoinedStatus>> joinStatus = getEduApi().getJoinedStatus(new HasJoinBody(userIds, courseIds));
                        ArrayList<CourseJoinedStatus> statusArrayList = joinStatus.getDataOrError();
                        for (CourseJoinedStatus joinedStatus : statusArrayList) {
                            int courseId = joinedStatus.getCourseId();
                            for (Course course : courseList) {
                                if (course.getCourseId() == courseId) {
                                    // map the server's join status to the course's display status
                                    int joinStatus1 = joinedStatus.getJoinStatus();
                                    // The order of the tests decides the result: 6 or 7 first,
                                    // then 1, 8 or a zero discounted price, then 9. For example,
                                    // join status 9 with disPrice 0 gives statu 1, not 3, because
                                    // the zero-price test comes first. Join status 6 with disPrice
                                    // 0 gives statu 0.
                                    if (6 == joinStatus1 || 7 == joinStatus1) {
                                        if (course.getDisPrice() > 0) {
                                            course.setStatu(4);
                                        } else {
                                            course.setStatu(0);
                                        }
                                    } else if (1 == joinStatus1 || 8 == joinStatus1 || course.getDisPrice() == 0) {
                                        course.setStatu(1);
                                    } else {
                                        if (9 == joinStatus1) {
                                            course.setStatu(3);
                                        } else {
                                            course.setStatu(2);
                                        }
                                    }
                                    course.setUpdateTime(System.currentTimeMillis());
                                    // Only the first course with a matching id gets the status;
                                    // later duplicates keep their previous status.
                                    break;
                                }
                            }
                        }
                        // This runs after the status mapping, so statu was chosen from the
                        // undiscounted price. If it fails, the exception is printed and the list
                        // is still saved and emitted, without share flags.
                        try {
                            applyShareDiscounts(courseList, discountIds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        QueryCondition condition = new QueryCondition("userId", userId);
                        // The list goes to ModelReplacer with a where-clause limited to rows whose
                        // userId is the current user.
                        new ModelReplacer<>(Course.class, condition.getWhere(), condition.getWhereArgs()).replace(courseList);
                    } else {
                        // An empty package ends the observable with onError, because an exception
                        // thrown inside the flatMap function is delivered as an error.
                        throw new RuntimeException("course list is isEmpty");
                    }
                    return Observable.just(courseList);
                }
                return null;
            }
        });
    }

    /**
     * Only ids whose course reported discount support are checked, and an empty id list skips the
     * network call entirely. For each result with discountShared 1, every course with that id is
     * marked as shared. A buyFlag of 1 then turns off discount support; otherwise disPrice is
     * halved, so 100 becomes 50.
     */
    private void applyShareDiscounts(List<Course> courseList, List<Integer> discountIds) {
        if (!discountIds.isEmpty()) {
            // The ids are copied into an int[] because checkDiscountShare takes a primitive array.
            int[] courseIds = new int[discountIds.size()];
            for (int i = 0; i < discountIds.size(); i++) {
                courseIds[i] = discountIds.get(i);
            }
            List<ShareResult> shareResults = getLessonApi().checkDiscountShare(courseIds);
            for (ShareResult result : shareResults) {
                if (result.getDiscountShared() == 1) {
                    for (Course c : courseList) {
                        if (result.getCourseId() == c.getCourseId()) {
                            c.setHasShared(true);
                            if (result.getBuyFlag() == 1) {
                                c.setDiscountSupport(false);
                            } else {
                                c.setDisPrice(c.getDisPrice() / 2);
                            }
                        }
                    }
                }
            }
        }
    }
}
