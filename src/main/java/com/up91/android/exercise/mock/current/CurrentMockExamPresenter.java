/*
 * Loads mock exams for the user's current course through the shared API client. Requests are
 * subscribed on the io scheduler and observed on the main thread, and the presenter keeps the list
 * it hands to the view. loadPage fetches one history page: page 1 replaces the list and later
 * pages append to it. loadCurrent replaces the list with the current exams. On error both loads
 * stop the spinner, show the message and call onCancel.
 */
package com.up91.android.exercise.mock.current;

import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.model.SimulateExam;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前模考presenter
 */

public class CurrentMockExamPresenter implements com.up91.android.exercise.mock.current.CurrentMockExamContract.Presenter {
    private CurrentMockExamContract.ExamListView view;
    private List<SimulateExam> exams = new ArrayList<>();
    private boolean loading = false;

    public CurrentMockExamPresenter(CurrentMockExamContract.ExamListView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadPage(int pageIndex, int pageSize) {
        view.onLoadStart();
        // Only follow-up pages set the flag, and the fragment's scroll check reads it to avoid a
        // second request. Page 1 loads leave it false.
        if (pageIndex != 1) {
            loading = true;
        }
        AppClient.INSTANCE.getApi().getUserSimulateListAsync((long) AssistModule.INSTANCE.getUserState().getCourseId(), pageIndex, pageSize)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io()).subscribe(pagerSimulateExam -> {
            loading = false;
            view.onFinish();
            // A null result or a zero count goes to onRetry, which shows the empty view and leaves
            // the held list as it was.
            if (pagerSimulateExam != null && pagerSimulateExam.getCount() != 0) {
                view.setTotalCount(pagerSimulateExam.getCount());
                if (pageIndex == 1) {
                    exams.clear();
                }
                exams.addAll(pagerSimulateExam.getExamList());
                view.showExams(exams);
            } else {
                view.onRetry();
            }
        }, throwable -> {
            loading = false;
            view.onFinish();
            view.onError(throwable.getMessage());
            view.onCancel();
        });
    }

    @Override
    public void loadCurrent() {
        view.onLoadStart();
        AppClient.INSTANCE.getApi().getSimulateExam((long) AssistModule.INSTANCE.getUserState().getCourseId())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(simulateExams -> {
                    view.onFinish();
                    if (simulateExams == null || simulateExams.isEmpty()) {
                        view.onRetry();
                    } else {
                        // The current set replaces every entry held before, including any history
                        // pages.
                        exams.clear();
                        exams.addAll(simulateExams);
                        view.showExams(exams);
                    }

                }, throwable -> {
                    view.onFinish();
                    view.onError(throwable.getMessage());
                    view.onCancel();
                });
    }

    public boolean isLoading() {
        return loading;
    }
}
