/*
 * Pairs a detail view with a presenter that receives it through accept and refreshes.
 */
package com.nd.android.lesson.course.detail;

public class DetailContract {

    interface DetailView extends BaseDetailView {

    }

    interface DetailPresenter extends ValueCallback2<DetailView> {
        void refresh();
    }
}
