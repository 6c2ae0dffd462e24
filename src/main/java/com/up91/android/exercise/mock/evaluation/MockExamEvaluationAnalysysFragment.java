/*
 * Fills the inherited evaluation-analysis screen for one simulated exam. The restored exam
 * supplies the id for the race statistics request and the course id and id for opening
 * explanations. loadStatistics shows the loading view and runs a RaceStatisticsAction. It converts
 * a non-null result into PaperStatistics and passes it to the base class's showStatistics. The two
 * explanation launchers build the same RaceParam and differ only in the ExerciseType they pass.
 */
package com.up91.android.exercise.mock.evaluation;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.action.RaceStatisticsAction;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.race.RaceStatistics;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.fragment.base.AbsEvaluationAnalysysFragment;

/**
 * 场次测评分析fragment
 */
public class MockExamEvaluationAnalysysFragment extends AbsEvaluationAnalysysFragment {
    /**
     * Restored under the key "SIMULATE_EXAM"; every method below dereferences it without a null
     * check, so it must be restored before any of them runs.
     */
    @Restore("SIMULATE_EXAM") private SimulateExam mSimulateExam;
    @Override
    protected boolean isShowAnalysis() {
        return true;
    }

    @Override
    protected void loadStatistics() {
        loadingView.show();
        executeRequest(new RaceStatisticsAction(mSimulateExam.getId()), new RequestCallback<RaceStatistics>() {
            @Override
            public void onSuccess(RaceStatistics response) {
                loadingView.dismiss();

                if (response != null) {
                    // The second conversion argument is an empty string here, while the rank
                    // screen passes an avatar host; the paper id is then overwritten with the exam
                    // id.
                    PaperStatistics q = PaperStatistics.transPaperStatisticsFromRaceStatistics(response, "");
                    q.setPaperId(mSimulateExam.getId());
                    showStatistics(q);
                } else {
                    // A null response is not an error: it only shows a toast. The loading view has
                    // already been dismissed on both branches.
                    ToastUtils.showToast("暂无测评结果");
                }
            }
            @Override
            public void onFail(RequestCallback.MessageProvider response) {
                loadingView.dismiss();
                showErrorMessage(response);
            }
        });
    }

    @Override
    protected void openAllExplain() {
        RaceParam p = new RaceParam(mSimulateExam.getCourseId(),mSimulateExam.getId());
        ExerciseNavigator.startExercise(getActivity(), ExerciseType.RACE_ALL_EXPLAIN,p);
    }

    @Override
    protected void openWrongExplain() {
        RaceParam p = new RaceParam(mSimulateExam.getCourseId(),mSimulateExam.getId());
        ExerciseNavigator.startExercise(getActivity(), ExerciseType.RACE_WRONG_EXPLAIN,p);
    }
}
