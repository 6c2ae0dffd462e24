/*
 * Routes a user from a course id, and optionally a resource id, to the right screen: a live
 * resource, the course study page or the course detail page. Each public entry point fetches
 * course info through CourseApi on an io thread and decides on the main thread. It reports back
 * through LiveEnterListener, with onFinish once the flow ends without error or onError with the
 * failure message. openLiveRoom only enters resources in chapters already bought.
 * buyAndEnterLiveRoom can first place zero-amount orders for free content, caches chapter trees in
 * LessonStorage, and marks the chosen resource as bought before opening it.
 */
package com.nd.android.lesson.live;

import android.support.v4.app.FragmentActivity;

import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.service.api.facade.OrderApi;
import com.nd.android.lesson.support.LessonNavigator;
import com.nd.android.lesson.view.adapter.Up91UserRecordPolicy;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * <p>
 * Description: 帮助类，可进入直播间，购买并预览
 * </p>
 */
public class LiveEnterHelper {

    private static String joinTag = "JoinLivingRoomBragie";

    /**
     * Exception message used by buyAndEnterLiveRoom when course info is null, when a closed course
     * is not free, or when the resource's chapter cannot be taken for free; the error handler
     * there picks the page from isOpen and never reads this text.
     */
    private static String detailKey = "go_detail";

    /**
     * Thrown by buyAndEnterLiveRoom for an unbought chapter with a non-zero price in an open
     * course; the stream just ends, and the error handler opens the study page because the course
     * is open.
     */
    private static String studyKey = "go_study";

    /**
     * 进入直播间
     */
    public static void openLiveRoom(final FragmentActivity activity, final int courseId, final long resourceId,
                                    final LiveEnterListener listener) {
        // Course info is loaded on an io thread and delivered on the main thread, where the
        // success branch starts activities.
        CourseApi.getCourseInfoRx(courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CourseInfo>() {

                    @Override
                    public void call(CourseInfo info) {
                        // Open courses go on to the chapter lookup. For any other course, the
                        // listener finishes first and then the detail page opens with the course
                        // title.
                        if (info.isOpen()) {
                            enterWithInfo(activity, courseId, resourceId, listener, info);
                        }
                        else {
                            // 跳转详情页
                            if (listener != null) {
                                listener.onFinish();
                            }
                            CourseDetailActivityV2.start(activity, courseId, info.getTitle());
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable t) {
                        // Any failure of the course info request ends here: the listener gets only
                        // the message text and no screen opens.
                        if (listener != null) {
                            listener.onError(t.getMessage());
                        }
                    }
                });

    }

    /**
     * 不指定资源，进入课程中任一正在直播的直播间
     */
    public static void openLiveRoomDefault(final FragmentActivity activity, final int courseId,
                                           final LiveEnterListener listener) {
        // -1 is the wildcard resource id: enterWithInfo then accepts the first living resource of
        // type 101 in any bought chapter instead of one exact id.
        openLiveRoom(activity, courseId, -1, listener);
    }

    /**
     * 打开课程中已购买且正在直播的资源，没有则进入学习界面
     */
    private static void enterWithInfo(final FragmentActivity activity, final int courseId, final long resourceId,
                                      final LiveEnterListener listener, final CourseInfo info) {
        // Loads the chapter tree on an io thread. The outer Chapter carries the course price, and
        // its getChapters() list holds the sub-chapters that own the resources.
        CourseApi.getChapterRx(courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Chapter>() {

                    @Override
                    public void call(Chapter chapter) {
                        // If there is no chapter data, it reports finish to the listener and
                        // returns.
                        if (chapter == null || chapter.getChapters() == null) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            return;
                        }
                        for (Chapter c : chapter.getChapters()) {
                            // Only bought sub-chapters are searched, so a living resource in an
                            // unbought chapter is skipped and the user lands on the study page.
                            if (c.getHasBuy() == 1) {
                                for (LessonResource r : c.getLessonResources()) {
                                    // A resource matches when its type is 101, its live status is
                                    // LIVING, and either resourceId is -1 or the ids are equal;
                                    // the first match in chapter order wins. Example: with
                                    // resourceId 42, a living resource 17 is passed over and only
                                    // 42 opens.
                                    if (r.getResourceType() == 101
                                            && r.getLiveStatus().equals(LessonResource.LiveStatus.LIVING)
                                            && (resourceId == -1 || resourceId == r.getResourceId())) {
                                        // The resource takes its preview and bought flags from its
                                        // chapter, and counts as free when the whole course price
                                        // is 0, before LessonNavigator opens it.
                                        r.setAllowPreview(c.isAllowPreview());
                                        r.setHasBuy(c.getHasBuy() == 1);
                                        r.setFree(chapter.getPrice() == 0);
                                        LessonNavigator.openResource(activity, info, r);
                                        if (listener != null) {
                                            listener.onFinish();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when no bought chapter holds a matching living resource,
                        // including when every chapter is unbought.
                        if (listener != null) {
                            listener.onFinish();
                        }
                        // 没有正在直播的资源，跳转到学习界面
                        CourseStudyActivity.launch(activity, courseId, false);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable t) {
                        if (listener != null) {
                            listener.onError(t.getMessage());
                        }
                    }
                });
    }

    /**
     * 购买并进入直播间
     */
    public static void buyAndEnterLiveRoom(final FragmentActivity activity, final int courseId,
                                           final long resourceId, final LiveEnterListener listener) {
        // One-element array so the Func1, which runs on the io thread, can hand the fetched
        // CourseInfo to both subscriber callbacks; it stays null if the request fails or returns
        // null. Unlike openLiveRoom, this method calls listener without a null check, so callers
        // must pass one.
        final CourseInfo[] holder = new CourseInfo[1];
        // subscribeOn(io) covers the whole flatMap, so the blocking getChapter and createOrder
        // calls inside it run off the main thread; results are observed on the main thread.
        CourseApi.getCourseInfoRx(courseId).flatMap(new Func1<CourseInfo, Observable<LessonResource>>() {

            @Override
            public Observable<LessonResource> call(CourseInfo info) {
                if (info == null) {
                    throw new RuntimeException(detailKey);
                }
                holder[0] = info;
                PriceStrategy pri = info.getPriceStrategy();
                boolean isOpen = info.isOpen();
                // A closed course goes on only when it has a price strategy whose sale type is not
                // 3 and whose minimum price is 0. This also guarantees that pri is non-null in the
                // later non-open branches.
                if (!isOpen
                        && (pri == null || pri.getSaleType() == 3 || pri.getMinPrice() > 0)) {
                    throw new RuntimeException(detailKey);
                }
                Chapter chapter = null;
                try {
                    // Synchronous fetch: a BizException is printed and leaves chapter null.
                    chapter = CourseApi.getChapter((long) courseId);
                }
                catch (BizException e) {
                    e.printStackTrace();
                }
                if (chapter == null) {
                    return null;
                }
                // The fetched tree is cached before any order is placed, and cached again after
                // the free-chapter order below.
                LessonStorage.saveChapter(chapter, courseId);
                List<Chapter> cList = chapter.getChapters();
                if (cList == null || cList.isEmpty()) {
                    return null;
                }
                for (Chapter c : cList) {
                    List<LessonResource> resources = c.getLessonResources();
                    if (resources == null || resources.isEmpty()) {
                        continue;
                    }
                    for (LessonResource r : resources) {
                        // The resource is found by id alone, across all chapters and whatever its
                        // type or live status; the first chapter holding that id decides the
                        // outcome.
                        if (r.getResourceId() == resourceId) {
                            // Rules for an unbought chapter: an open course allows only zero-price
                            // chapters. A closed course with maximum price 0 is free as a whole
                            // and gets a course order. A mixed course allows a zero-price chapter
                            // only when free chapters exist, and orders all of them at once.
                            // Anything else goes to the detail page.
                            if (c.getHasBuy() == 0) {
                                if (isOpen) {
                                    // 开放式课程
                                    if (c.getPrice() != 0) {
                                        throw new RuntimeException(studyKey);
                                    }
                                }
                                else {
                                    // 免费课程
                                    if (pri.getMaxPrice() == 0) {
                                        // Type 1 with no sub-ids: a zero-amount order for the
                                        // whole course id.
                                        submitFreeOrder(null, courseId, 1);
                                    }
                                    else {
                                        // 付费+免费
                                        List<Chapter> freeList = chapter.getFreeChapterList();
                                        if (c.getPrice() == 0 && freeList != null && !freeList.isEmpty()) {
                                            // Type 0 with the catalog ids of every free chapter,
                                            // not just the one holding the resource. The tree is
                                            // then reloaded and re-cached; if the reload fails,
                                            // the earlier cached tree stays.
                                            submitFreeOrder(freeList, courseId, 0);
                                            try {
                                                Chapter nChapter = CourseApi.getChapter((long) courseId);
                                                if (nChapter != null) {
                                                    LessonStorage.saveChapter(nChapter, courseId);
                                                }
                                            }
                                            catch (BizException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else {
                                            throw new RuntimeException(detailKey);
                                        }
                                    }
                                }
                            }
                            // Every path that reaches here marks the in-memory chapter and
                            // resource as bought, previewable and free before the resource is
                            // emitted.
                            c.setHasBuy(1);
                            r.setAllowPreview(true);
                            r.setHasBuy(true);
                            r.setFree(true);
                            return Observable.just(r);
                        }
                    }
                }
                // No chapter holds the resource id, so null is emitted and the subscriber falls
                // back to the study or detail page.
                return Observable.just((LessonResource) null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LessonResource>() {

            @Override
            public void call(LessonResource resource) {
                CourseInfo info = holder[0];
                info.setHot(true);
                // No resource: open courses go to the study page, others to the detail page, and
                // then the listener finishes.
                if (resource == null) {
                    if (info != null) {
                        openStudyOrDetail(activity, courseId, info.isOpen());
                    }
                    listener.onFinish();
                }
                else {
                    // Only resources for which isGenseeResource() is true are opened directly,
                    // after the download helper is set up from Up91UserRecordPolicy's task filter
                    // and document type. Any other matched resource sends the user to the study
                    // page.
                    if (resource.isGenseeResource()) {
                        Up91UserRecordPolicy policy = new Up91UserRecordPolicy(courseId);
                        CourseDownloadHelper.setExtraData(policy.getTaskFilter());
                        CourseDownloadHelper.setDocumentType(policy.getDocType());
                        LessonNavigator.openResource(activity, info, resource);
                    }
                    else {
                        CourseStudyActivity.launch(activity, courseId, false);
                    }
                    // A non-null resource reports finish here. The null-resource branch reports
                    // finish after opening its page.
                    listener.onFinish();
                }
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable t) {
                // Once course info was stored, every exception, including the detailKey and
                // studyKey ones, routes by isOpen and finishes. The message reaches onError only
                // when no info was captured, for example when the info request failed or returned
                // null.
                CourseInfo info = holder[0];
                if (info != null) {
                    openStudyOrDetail(activity, courseId, info.isOpen());
                    listener.onFinish();
                }
                else {
                    listener.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Fallback page: the study page for open courses, and the detail page with an empty title for
     * the rest.
     */
    private static void openStudyOrDetail(FragmentActivity activity, int courseId,
            boolean isOpen) {
        if (isOpen) {
            CourseStudyActivity.launch(activity, courseId, false);
        }
        else {
            CourseDetailActivityV2.start(activity, courseId, "");
        }
    }

    /**
     * 免费资源提交订单
     */
    private static void submitFreeOrder(List<Chapter> chapters, int courseId, int type) {
        // Builds a zero-amount order for courseId. ids stays empty when chapters is null, which is
        // how the whole-course order is placed. The result of createOrder is not read, and the
        // call runs on the caller's thread, here the io thread.
        OrderInfoRequest request = new OrderInfoRequest();
        List<Long> ids = new ArrayList<Long>();
        if (chapters != null) {
            for (Chapter c : chapters) {
                ids.add(Long.valueOf(c.getCatalogId()));
            }
        }

        request.setResSubIds(ids);
        request.setResId(courseId);
        request.setResType(type);
        request.setAmount(0);
        OrderApi.createOrder(request);
    }

    /**
     * Callback for the entry helpers: onFinish when a flow ends without error, whether or not it
     * navigated, and onError with the failure's message text.
     */
    public static interface LiveEnterListener {

        /**
         * 直播间进入完成
         */
        void onFinish();

        /**
         * 进入过程中出错
         */
        void onError(String info);
    }

}
