/*
 * Gathers course-related server calls behind static methods: plain blocking calls, Rx Observables,
 * and composite fetches that merge several responses into one result. getCourseDetail and
 * getCourseEvaluatesDetail combine course info, chapters, the total rating and the user's own
 * evaluation, and raise the evaluation count by one when that evaluation has visible 0. The Rx
 * course-info and chapter fetches write each non-null result into LessonStorage before emitting
 * it. The live-schedule fetch rewrites each schedule's display date and time in place before
 * subscribers see the list.
 */
package com.nd.android.lesson.service.api.facade;

import com.nd.android.bk.qa.view.model.PagerEvaluate;
import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.course.detail.EvaluationsResult;
import com.nd.android.lesson.model.Agreement;
import com.nd.android.lesson.model.BookOrderWapper;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseBuyInfo;
import com.nd.android.lesson.model.CourseDetail;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.model.CourseEvaluates;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePackageElementVo;
import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.android.lesson.model.CourseTotalEvaluate;
import com.nd.android.lesson.model.CourseVo;
import com.nd.android.lesson.model.KValue;
import com.nd.android.lesson.model.LiveCourseDetail;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.model.MyCoursesWithLiveInfo;
import com.nd.android.lesson.model.OrderRelationGift;
import com.nd.android.lesson.model.PagerCard;
import com.nd.android.lesson.model.PersonalInfo;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.android.lesson.model.SimpleCourseRecommendedList;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CourseApi {

    /**
     * 获取课程信息API
     *
     * @param courseId long int
     * @return CourseInfo
     */
    public static CourseInfo getCourseInfo(final long courseId) throws BizException {
        // The trailing 2 is passed unchanged, as in the chapter and buy-info calls. Unlike
        // getCourseInfoRx, this blocking variant does not write anything to LessonStorage.
        return AppClient.INSTANCE.getApi().getCourseDetails(courseId, 2);
    }

    public static CourseBuyInfo getCourseBuyInfo(long courseId) {
        return AppClient.INSTANCE.getApi().getCourseBuyInfo(courseId, 2);
    }

    public static Observable<CourseInfo> getCourseInfoRx(final int courseId) {
        // flatMap takes a raw Func1 here, so each emitted value arrives as Object and is cast to
        // CourseInfo before it is cached.
        return AppClient.INSTANCE.getRxApi().getCourseDetailsAsync(courseId, 2).flatMap(new Func1() {

            @Override
            public Object call(Object value) {
                return cacheCourseInfo((CourseInfo) value);
            }

            // Saves a non-null result to LessonStorage, then re-emits it as a single item. A null
            // result is emitted without being stored.
            public Observable<CourseInfo> cacheCourseInfo(CourseInfo courseInfo) {
                if (courseInfo != null) {
                    LessonStorage.saveCourseInfo(courseInfo);
                }
                return Observable.just(courseInfo);
            }
        });
    }

    /**
     * 获取章目录API
     *
     * @param courseId long int
     * @return Chapter
     */
    public static Chapter getChapter(final long courseId) throws BizException {
        // Blocking counterpart of getChapterRx. It returns the chapters without caching them
        // locally.
        return AppClient.INSTANCE.getApi().getCourseChapters(courseId, 2);
    }

    public static Observable<Chapter> getChapterRx(final int courseId) {
        return AppClient.INSTANCE.getRxApi().getCourseChaptersAsync(courseId, 2).flatMap(new Func1() {

            @Override
            public Object call(Object value) {
                return cacheChapter((Chapter) value);
            }

            public Observable<Chapter> cacheChapter(Chapter chapter) {
                if (chapter != null) {
                    // The chapter is stored under the requested courseId, which the anonymous
                    // class captures from the enclosing method's final parameter.
                    LessonStorage.saveChapter(chapter, courseId);
                }

                return Observable.just(chapter);
            }

        });
    }

    /**
     * 取得课程详细信息
     */
    public static CourseDetail getCourseDetail(final long courseId) throws BizException {

        // Each step below is a blocking call made in turn. A BizException from any of them stops
        // the assembly and propagates, so no partial CourseDetail is returned.
        CourseInfo courseInfo = CourseApi.getCourseInfo(courseId);
        PagerEvaluate question = null;
        // Questions are fetched only when the course has them enabled. Otherwise question stays
        // null and is never attached.
        if (courseInfo.isQuesiotnEnable()) {
            // This uses the QA module's own client rather than this package's AppClient, and
            // narrows the course id to int.
            question = com.nd.android.bk.qa.view.service.AppClient.INSTANCE.getApi().getCourseEvaluatesNow((int) courseId, 1, 2,
                    false, 1);
        }
        Chapter chapter = CourseApi.getChapter(courseId);
        CourseTotalEvaluate courseTotalEvaluate = CourseTotalEvaluateApi.getCourseTotalEvaluate(courseId);
        // toBlocking().firstOrDefault(null) waits for the user's own evaluation and yields null if
        // the Observable completes without emitting.
        CourseEvaluate myEvaluate = CourseEvaluatesApi.getCourseEvaluatesRx((int) courseId).toBlocking().firstOrDefault(null);
        CourseEvaluates courseEvaluates = null;
        if (myEvaluate != null) {
            courseEvaluates = new CourseEvaluates();
            List<CourseEvaluate> items = new ArrayList<>();
            items.add(myEvaluate);
            courseEvaluates.setItems(items);
            // Example: with a total of 12 and the user's evaluation at visible 0, count becomes
            // 13. That value goes to both the list count and the total, so the two agree.
            int count = courseTotalEvaluate.getEvaluateCount();
            if (myEvaluate.getVisible() == 0) {
                count++;
            }
            courseEvaluates.setCount(count);
            courseTotalEvaluate.setEvaluateCount(count);
        } else {
            // Without an own evaluation, the public list is requested instead, with 1 in both the
            // courseType and page arguments and paging on.
            courseEvaluates = CourseEvaluatesApi.getCourseEvaluates(courseId, 1, 1, true);
        }

        CourseDetail courseDetail = new CourseDetail(courseInfo, chapter, courseTotalEvaluate, courseEvaluates);

        // The question pager is attached only when it exists and holds at least one entry.
        if (question != null && question.getCount() > 0) {

            courseDetail.setPagerEvaluate(question);
        }

        return courseDetail;
    }

    /**
     * 获取标签API
     *
     * @param courseId long int
     * @return List<String>
     */
    public static Observable<BaseEntry<List<String>>> getCourseLabels(final int courseId) {
        // Returns the labels still wrapped in BaseEntry. The caller has to unwrap the data and
        // check the entry for errors itself.
        return AppClient.INSTANCE.getNetApi().getExamTypeForSpecial(courseId);
    }

    /**
     * 取得课程详细信息
     */
    public static LiveCourseDetail getLiveCourseDetail(final String courseId, boolean needNickName) throws BizException {
        // A null detail is returned as is. The nickname and k-value steps run only on a non-null
        // result.
        LiveCourseDetail liveCourseDetail = AppClient.INSTANCE.getApi().getLiveCourseDetail(courseId);
        if (liveCourseDetail != null) {
            if (needNickName) {
                BaseEntry<PersonalInfo> personalInfo;
                try {
                    personalInfo = AppClient.INSTANCE.getNetApi().getPersonalInfo();
                    // The entry's error check and the fetch share one try block, so a BizException
                    // from either leads to the fallback in the catch.
                    personalInfo.throwExceptionIfError();
                    if (personalInfo != null && personalInfo.getData() != null) {
                        liveCourseDetail.setNickName(personalInfo.getData().getNickName());
                    }
                } catch (BizException e) {
                    // As a fallback, the user id converted to text stands in for the nickname, and
                    // the method still goes on to the k-value step.
                    liveCourseDetail.setNickName(AssistModule.INSTANCE.getUserState().getUserId() + "");
                    e.printStackTrace();
                }
            }
            // The k-value lookup is a further blocking call, keyed by the detail's own id rather
            // than the courseId argument. A null result leaves kValues unset.
            KValue kvalue = AppClient.INSTANCE.getApi().getKValue(liveCourseDetail.getId());
            if(kvalue!=null){
                liveCourseDetail.setkValues(kvalue.getValue());
            }
        }
        return liveCourseDetail;
    }

    /**
     * 获取已订课程列表
     */
    public static Observable<MyCoursesWithLiveInfo> getMyCoursesWithLive(final int apiVersion, final int courseCategory) {
        return AppClient.INSTANCE.getApi().getMyCoursesWithLiveInfo(apiVersion, courseCategory, true, true);
    }

    public static Observable<BookOrderWapper> getBookOrders(final int page, final int pageSize) {
        // The first argument is fixed at 7; page and pageSize pass through unchanged.
        return AppClient.INSTANCE.getRxApi().getEnrolmentListWithCourseType(7, page, pageSize);
    }

    public static Observable<List<LiveCourseSchedules>> getLiveSchedules(int courseId, final boolean haveStatus, final boolean includeWait,
                                                                  final int apiVersion, final int orderBy, final boolean isAsc) {

        // doOnNext mutates each schedule in the emitted list before it reaches subscribers. The
        // list keeps its size and order.
        return AppClient.INSTANCE.getRxApi().getSpecialLiveCourseSchedules(courseId, haveStatus, includeWait, apiVersion, orderBy, isAsc, true).doOnNext(new Action1<List<LiveCourseSchedules>>() {
            @Override
            public void call(List<LiveCourseSchedules> liveCourseSchedules) {
                updateLiveDates(liveCourseSchedules);
            }

            // Labels each schedule's date relative to the server time: today, tomorrow, the day
            // after, or else its own MM-dd text. Every schedule also gets its HH:mm start time.
            // Example: a schedule that begins one calendar day after the server date gets the
            // tomorrow string, plus its start time such as 19:30.
            void updateLiveDates(List<LiveCourseSchedules> liveCourseSchedules) {
                if (liveCourseSchedules != null && liveCourseSchedules.size() > 0) {
                    // Dates are matched on their MM-dd text only, so the year plays no part in
                    // choosing a label.
                    String currentDay = null, tomorrow = null, postTomorrow = null;
                    try {
                        // Today's key comes from the server time turned into a minute-precision
                        // date. Tomorrow's and the next day's keys add 24 and 48 hours in
                        // milliseconds to that same server time.
                        currentDay = TimeUtil.dateToString(TimeUtil.longToDate(AssistSession
                                .getInstance().getServerTime(), "yyyy-MM-dd HH:mm"), "MM-dd");
                        tomorrow = TimeUtil.longToString(AssistSession
                                .getInstance().getServerTime() + 24 * 60 * 60 * 1000, "MM-dd");
                        postTomorrow = TimeUtil.longToString(AssistSession
                                .getInstance().getServerTime() + 48 * 60 * 60 * 1000, "MM-dd");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    List<LiveCourseSchedules> liveCourseNeedRemove = new ArrayList<>();
                    for (LiveCourseSchedules live : liveCourseSchedules) {
                        if (currentDay.equals(TimeUtil.dateToString(DateUtil.format(live.getBeginTime()), "MM-dd"))) {
                            live.setLiveDate(AppContextHolder.getString(R.string.today));
                            liveCourseNeedRemove.add(live);
                        } else {
                            if (tomorrow.equals(TimeUtil.dateToString(DateUtil.format(live.getBeginTime()), "MM-dd"))) {
                                live.setLiveDate(AppContextHolder.getString(R.string.tomorrow));
                            } else if (postTomorrow.equals(TimeUtil.dateToString(DateUtil.format(live.getBeginTime()), "MM-dd"))) {
                                live.setLiveDate(AppContextHolder.getString(R.string.after_tomorrow));
                            } else {
                                live.setLiveDate(TimeUtil.dateToString(DateUtil.format(live.getBeginTime()), "MM-dd"));
                            }
                        }
                        // This runs for every schedule, whichever date branch applied.
                        live.setLiveTime(TimeUtil.dateToString(DateUtil.format(live.getBeginTime()), "HH:mm"));
                    }
                }
            }
        });
    }

    public static Observable<SimpleCourseRecommendedList> getRecommendedCourseList(final int contentType, final int apiVersion,
                                                                            final int maxItemQty, final int orgType, final int tags) {
        return AppClient.INSTANCE.getApi().getCards(contentType, apiVersion,
                maxItemQty, orgType, tags).flatMap(new Func1<PagerCard, Observable<SimpleCourseRecommendedList>>() {

            @Override
            public Observable<SimpleCourseRecommendedList> call(PagerCard courseRecommendedList) {
                // genInstance converts the card pager into the simplified recommendation list,
                // which is emitted as a single item.
                return Observable.just(SimpleCourseRecommendedList.genInstance(courseRecommendedList));
            }
        });
    }

    public static List<CoursePackageElementVo> getCoursePackageElements(final int courseId, final String courseCode, final int courseType){
        // Blocking call that returns the package elements related to the given course id, code and
        // type, each passed as given.
        return AppClient.INSTANCE.getApi().getRelatedElement(courseId,courseCode,courseType);
    }

    public static Observable<List<SimpleCourseRecommended>> getSimpleRecommendedCourses(final int maxItemQty) {
        return AppClient.INSTANCE.getApi().getPackageElements(maxItemQty).flatMap(new Func1<List<CourseVo>, Observable<List<SimpleCourseRecommended>>>() {
            @Override
            public Observable<List<SimpleCourseRecommended>> call(List<CourseVo> courseVos) {
                // A null or empty response yields an empty list rather than null, so subscribers
                // can iterate over the result directly.
                final List<SimpleCourseRecommended> courses = new ArrayList<>();
                if (null != courseVos && !courseVos.isEmpty()) {
                    for (CourseVo course : courseVos) {
                        courses.add(SimpleCourseRecommended.fromCourseVo(course));
                    }
                }
                return Observable.just(courses);
            }
        });
    }

    /**
     * 获取推荐课程API
     */
    public static Observable<CourseRecommendedList> getRecommendedCourseListRx(final int apiVersion, final int courseCategory, final int tags) {
        // Sends the session's current status together with the caller's version, category and
        // tags; the last two arguments are fixed at 7 and true.
        return AppClient.INSTANCE.getRxApi().getRecommendCourse(AssistSession.getInstance().getStatus(), apiVersion, courseCategory, tags, 7, true);
    }


    public static EvaluationsResult getCourseEvaluatesDetail(final long courseId, int page, final int maxItemQty)
            throws BizException {

        // Fetches the requested page first. The entries are then filtered, and on page 1 the
        // user's own evaluation is merged in.
        CourseEvaluates courseEvaluates = CourseEvaluatesApi.getCourseEvaluates(courseId, maxItemQty, page, true);

        List<CourseEvaluate> evaluates = courseEvaluates.getItems();
        // The loop walks backwards so that removing by index never shifts entries it has yet to
        // check. It removes every evaluation whose user id equals the session's start time value,
        // the same value getCourseEvaluatesRx sends as the user key.
        for (int i = evaluates.size() - 1; i >= 0; i--) {
            if (evaluates.get(i).getUserId() == AssistSession.getInstance().getStartTime()) {
                evaluates.remove(i);
            }
        }
        CourseTotalEvaluate courseTotalEvaluate = null;
        // Only page 1 carries the total and the user's own evaluation. For any later page the
        // total in the result is null.
        if (page == 1) {

            courseTotalEvaluate = CourseTotalEvaluateApi.getCourseTotalEvaluate(courseId);
            CourseEvaluate myEvaluate = CourseEvaluatesApi.getCourseEvaluatesRx((int) courseId).toBlocking().firstOrDefault(null);
            if (myEvaluate != null) {
                // The count adjustment matches getCourseDetail: one is added when the user's
                // evaluation has visible 0.
                int count = courseTotalEvaluate.getEvaluateCount();
                if (myEvaluate.getVisible() == 0) {
                    count++;
                }
                courseTotalEvaluate.setEvaluateCount(count);
                // The user's own evaluation goes in at index 0, ahead of the filtered entries.
                courseEvaluates.getItems().add(0, myEvaluate);
            }
        }
        return new EvaluationsResult(courseTotalEvaluate, courseEvaluates);
    }

    public static Observable<OrderRelationGift> getOrderRelationGifts(final String courseId) {
        // The gift lookup takes the course id as a String, while getAgreement below takes an int.
        return AppClient.INSTANCE.getApi().getOrderRelationGift(courseId);
    }
    public static Observable<Agreement> getAgreement(int courseId){
        return AppClient.INSTANCE.getApi().getCourseInclude(courseId);
    }

}
