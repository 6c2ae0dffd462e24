/*
 * Declares the view side of the book list, which receives the loaded books and the server's total
 * count from BookListPresenter.
 */
package com.nd.android.lesson.course.book.all;

import com.nd.android.lesson.model.CourseRecommended;
import com.nd.hy.android.hermes.assist.base.LoadCallback;

import java.util.List;

/**
 * 教材列表契约类
 */

public interface BookListContract {

    public interface BookListView extends LoadCallback<BookListPresenter> {

        void showBooks(List<CourseRecommended> books);

        void setTotalCount(int pageSize);
    }

}
