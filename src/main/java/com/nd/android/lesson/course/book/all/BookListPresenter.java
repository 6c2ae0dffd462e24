/*
 * Loads one page of recommended courses through CourseApi on the io scheduler and delivers the
 * result to the view on the Android main thread. The constructor registers the presenter with its
 * view. Each load calls onLoadStart first. On success it then calls onFinish, setTotalCount and
 * showBooks in that order; on failure it calls onFinish, onError and then onCancel.
 */
package com.nd.android.lesson.course.book.all;

import com.nd.android.lesson.model.CourseRecommended;
import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.android.lesson.service.api.facade.CourseApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材列表Presenter
 */

public class BookListPresenter {

    private BookListContract.BookListView view;

    public BookListPresenter(BookListContract.BookListView view) {
        this.view = view;
        view.setPresenter(this);
    }

    public void loadBooks(int currentPage, int pageSize, int sorted) {
        view.onLoadStart();
        CourseApi.getRecommendedCourseListRx(currentPage, pageSize, sorted)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onBooksLoaded((CourseRecommendedList) o);
                    }

                    public void onBooksLoaded(CourseRecommendedList list){
                        view.onFinish();
                        view.setTotalCount(list == null ? 0 : list.getTotalCount());
                        // A null response or a total of zero gives a new empty list, which
                        // showBooks turns into the empty state on a first load.
                        List<CourseRecommended> books = list != null && list.getTotalCount() > 0 ? list.getItems() : new ArrayList<CourseRecommended>();
                        view.showBooks(books);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onLoadError((Throwable) o);
                    }

                    public void onLoadError(Throwable ex){
                        view.onFinish();
                        view.onError(ex.getMessage());
                        // onCancel runs after the message, ending load-more and showing the
                        // network error page when no rows exist.
                        view.onCancel();
                    }
                });
    }

}
