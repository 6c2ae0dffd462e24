/*
 * Drives the course study screen: it fetches course info and then chapters, the course evaluation,
 * the order's gift bundle and the course agreement, and pushes each result to the view. Each
 * request runs on the io scheduler, delivers on the Android main thread, and is added to one
 * CompositeSubscription so that release() can cancel all of them together. onRefreshRequested is
 * the combined entry point and starts the chapter, evaluation and gift loads in that order.
 * relationId selects the gift bundle and can be replaced by loadCourse. courseInfo is shared
 * between the chapter chain and its success handler.
 */
package com.nd.android.lesson.view.study;

import android.content.Context;
import android.text.TextUtils;

import com.gensee.utils.StringUtil;
import com.nd.android.lesson.model.Agreement;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.OrderRelationGift;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.service.api.facade.CourseEvaluatesApi;
import com.nd.android.lesson.view.evaluate.CommentEditActivity;
import com.nd.hy.android.commons.util.ExceptionLogger;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscription;

/**
 * 课程学习 Presenter
 */

public class StudyPresenter implements CourseStudyContract.StudyPresenter {
    private final CourseStudyContract.StudyView view;
    private final int courseId;
    private Chapter chapter;
    /**
     * When true, a failed gift request clears the gift area by passing null to the view; when
     * false the view keeps whatever it last showed.
     */
    private boolean clearGiftOnError;
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Order relation id used for the gift lookup; when it is null or empty, no gift request is
     * made and the gift area is cleared instead.
     */
    private String relationId;
    /**
     * Time in ms of the last successful agreement response; 0 means none yet, and a failed request
     * leaves it unchanged so the next call is not throttled.
     */
    private long lastAgreementTime;
    /**
     * Written inside the chapter chain before the chapter request and read when the chapter is
     * shown, so the view receives the latest course info, which may be null.
     */
    private CourseInfo courseInfo;

    public StudyPresenter(CourseStudyContract.StudyView view, int courseId, boolean isClearGiftOnError, String relationId) {
        this.view = view;
        this.courseId = courseId;
        this.clearGiftOnError = isClearGiftOnError;
        this.relationId = relationId;
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // Registers this presenter with the view as soon as it is built, before any data has been
        // requested.
        this.view.accept(this);
    }

    @Override
    public void onRefreshRequested() {
        refresh();
        // 加载点评
        loadEvaluate();
        // With a relation id, onStart runs the gift request; without one the gift area is cleared
        // directly.
        if (!StringUtil.isEmpty(relationId)) {
            onStart();
        } else {
            view.showGift(null);
        }
    }

    /**
     * 加载点评相关数据
     */
    private void loadEvaluate() {
        // Evaluation loading is independent of the chapter chain, so its result and the chapter
        // list can arrive in either order.
        Subscription subscription = CourseEvaluatesApi.getCourseEvaluatesRx(courseId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                showCommentTipIfUnread(((CourseEvaluate) o));
                            }

                            public void showCommentTipIfUnread(CourseEvaluate courseEvaluate) {
                                // The dot appears only for a reply that is still unread (read
                                // status 0) and has non-empty text; null or anything else leaves
                                // the view unchanged.
                                if (courseEvaluate != null
                                        && courseEvaluate.getExplainReadStatus() == 0
                                        && !TextUtils.isEmpty(courseEvaluate.getExplainContent())) {
                                    view.showCommentDot();
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                showEvaluateError(o);
                            }

                            public void showEvaluateError(Throwable throwable) {
                                // Evaluation errors only surface as a message; they change neither
                                // the loading state nor the chapter list.
                                view.showMessage(throwable.getMessage());
                            }
                        }
                );
        subscriptions.add(subscription);
    }


    /**
     * 刷新数据,显示课程目录
     */
    @Override
    public void refresh() {
        // Whichever handler runs switches loading off again, unless the view is no longer ready,
        // in which case loading stays as it is.
        view.setLoading(true);
        final Subscription subscription =
                // 首先获取课程信息
                CourseApi.getCourseInfoRx(courseId).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        // 然后获取课程的章节数据
                        .flatMap(new Func1<Object, Observable<Chapter>>() {
                            @Override
                            public Observable<Chapter> call(Object o) {
                                return fetchChapter(((CourseInfo) o));
                            }
                            public Observable<Chapter> fetchChapter(CourseInfo courseInfo) {
                                // Stored before the null check so that a null course info still
                                // reaches showChapter; in that case the chapter request is skipped
                                // and a null chapter is emitted.
                                StudyPresenter.this.courseInfo = courseInfo;
                                if (courseInfo == null) {
                                    return Observable.just((Chapter) null);
                                }
                                return CourseApi.getChapterRx(courseId);
                            }
                        })
                        .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                showChapter(((Chapter) o));
                            }

                            public void showChapter(Chapter chapter) {
                                // Results that arrive after the view stops being ready are logged
                                // and dropped, so no UI call reaches it.
                                if (!view.isReady()) {
                                    ExceptionLogger.log("fragment isn't add!");
                                    return;
                                }
                                view.setLoading(false);
                                // A null chapter is only logged, then stored and passed on, so the
                                // view must handle a null chapter together with a possibly null
                                // course info.
                                if (chapter == null) {
                                    ExceptionLogger.log("chapter is null!");
                                }
                                StudyPresenter.this.chapter = chapter;
                                view.showChapter(courseInfo, StudyPresenter.this.chapter);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                showChapterError(o);
                            }

                            public void showChapterError(Throwable e) {
                                if (!view.isReady()) {
                                    ExceptionLogger.log("fragment isn't add!");
                                    return;
                                }
                                view.setLoading(false);
                                // Chapter errors go to the title rather than through showMessage
                                // as evaluation errors do.
                                view.showTitle(e.getMessage());
                            }
                        });
        subscriptions.add(subscription);
    }

    @Override
    public void onStart() {
        // Same guard as in onRefreshRequested, so onStart can also be called on its own.
        if (StringUtil.isEmpty(relationId)) {
            view.showGift(null);
            return;
        }
        // 加载课程相关礼包
        final Subscription subscription =
                CourseApi.getOrderRelationGifts(relationId).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                showGift(((OrderRelationGift) o));
                            }

                            public void showGift(OrderRelationGift orderRelationGift) {
                                view.showGift(orderRelationGift);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                showGiftError(o);
                            }

                            public void showGiftError(Throwable throwable) {
                                if (clearGiftOnError)
                                    view.showGift(null);
                            }
                        });
        subscriptions.add(subscription);
    }

    /**
     * Throttle for the rule above: with the last success at 10000 ms, a call at 10600 returns
     * early (600 < 1000) while a call at 11000 goes ahead; 0 means no success yet, so the first
     * call always runs.
     */
    @Override
    public void onStop() {
        // 一秒内不重复请求
        if (lastAgreementTime != 0 && System.currentTimeMillis() - lastAgreementTime < 1000l)
            return;

        final Subscription subscription =
                CourseApi.getAgreement(courseId).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                showAgreement(((Agreement) o));
                            }

                            public void showAgreement(Agreement agreement) {
                                lastAgreementTime = System.currentTimeMillis();
                                // The view's refreshing flag is set true only when an agreement
                                // exists and reports a course; a null agreement sets it false.
                                view.setRefreshing(agreement != null && agreement.hasCourse());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable o) {
                                showAgreementError(o);
                            }

                            public void showAgreementError(Throwable throwable) {
                                // On failure the flag is set true, the same as for a positive
                                // agreement.
                                view.setRefreshing(true);
                            }
                        });
        subscriptions.add(subscription);
    }

    @Override
    public void loadCourse(String relationId) {
        // Only stores the id; nothing loads until onStart or onRefreshRequested runs.
        this.relationId = relationId;
    }

    @Override
    public void attachContext(Context context) {
        // Opens the comment editor for this course with a null third argument; nothing is loaded
        // here.
        CommentEditActivity.start(context, courseId, null);
    }

    @Override
    public void loadChapters() {
        // Same as refresh, so it also sets the loading state and reloads course info before the
        // chapters.
        refresh();
    }

    @Override
    public void release() {
        // After this, RxJava unsubscribes any subscription added to the composite immediately, so
        // the presenter cannot start new requests.
        subscriptions.unsubscribe();
    }
}
