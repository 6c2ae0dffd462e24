/*
 * Pairs the presenter and view interfaces of the course study screen: the presenter loads the
 * course, its chapters and refreshes, and the view shows the title, the loading and refreshing
 * state, messages, chapters, gifts and the comment dot.
 */
package com.nd.android.lesson.view.study;

import android.content.Context;

import com.nd.android.lesson.course.detail.BaseDetailView;
import com.nd.android.lesson.course.detail.ValueCallback2;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.OrderRelationGift;

public class CourseStudyContract {

    interface StudyPresenter extends BaseDetailView {

        void attachContext(Context context);

        /**
         * Takes the order id that CourseStudyActivity passes along, which may be null when the
         * activity was started through launch.
         */
        void loadCourse(String orderId);

        void loadChapters();

        void refresh();

        void onStop();

        void onStart();

        /** Drops the requests still running, so none reaches the view once it is gone. */
        void release();
    }

    //视图契约
    interface StudyView extends ValueCallback2<StudyPresenter> {

        void showTitle(String title);

        void setRefreshing(boolean visible);

        void setLoading(boolean loading);

        boolean isReady();

        void showMessage(String msg);

        void showChapter(CourseInfo courseInfo, Chapter chapter);

        void showGift(OrderRelationGift giftsResult);

        void showCommentDot();
    }
}
