/*
 * Detail view that registers itself with its presenter on construction and forwards each refresh
 * request to presenter.refresh.
 */
package com.nd.android.lesson.course.detail;

public class DetailViewImpl implements DetailContract.DetailView {

    private final DetailContract.DetailPresenter presenter;

    public DetailViewImpl(DetailContract.DetailPresenter presenter) {
        this.presenter = presenter;
        this.presenter.accept(this);
    }

    @Override
    public void onRefreshRequested() {
        presenter.refresh();
    }
}
