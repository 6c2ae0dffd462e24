/*
 * Defines the view and presenter pair for mock exam lists. The presenter loads a history page or
 * the current exams. The view receives the list, the total count and LoadCallback state callbacks.
 */
package com.up91.android.exercise.mock.current;

import com.nd.hy.android.hermes.assist.base.LoadCallback;
import com.nd.hy.android.hermes.assist.model.SimulateExam;

import java.util.List;

/**
 * 当前模考contract
 */

public interface CurrentMockExamContract {

    interface ExamListView extends LoadCallback<com.up91.android.exercise.mock.current.CurrentMockExamPresenter> {

        void showExams(List<SimulateExam> exams);

        void setTotalCount(int totalCount);
    }

    interface Presenter {
        void loadPage(int pageIndex, int pageSize);

        void loadCurrent();

        boolean isLoading();
    }
}
