/*
 * Shows the evaluation analysis for a finished paper, restored through @Restore under
 * "paper_has_finish". requestStatistics fetches statistics for this single paper and binds the
 * first result, while the review hooks open the paper in full or wrong-only review mode. The retry
 * dialog registers this fragment as its positive listener, so confirming it starts a re-answer
 * exercise and closes the current activity.
 */
package com.up91.android.exercise.view.fragment;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.action.RequestCallback.MessageProvider;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.PaperStatisticsListAction;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.view.common.CommonNotifyDialogFragment;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.fragment.base.AbsEvaluationAnalysysFragment;

import java.util.ArrayList;

/**
 * Description：测评分析
 */
public class PaperEvaluationAnalysysFragment extends AbsEvaluationAnalysysFragment implements
    CommonNotifyDialogFragment.OnPositiveClickListener {

    /**
     * Must be restored before requestStatistics, which reads its id and course id.
     */
    @Restore("paper_has_finish")
    private Paper paper;

    @Override
    protected void requestStatistics() {
        loadingView.show();
        ArrayList<Integer> paperIds = new ArrayList<>();
        paperIds.add(paper.getPaperId());
        PaperStatisticsListAction paperStatisticsListAction = new PaperStatisticsListAction(paperIds, paper.getCourseId());
        executeRequest(paperStatisticsListAction, new RequestCallback<ArrayList<PaperStatistics>>() {
            @Override
            public void onSuccess(ArrayList<PaperStatistics> data) {
                loadingView.dismiss();
                showContent();
                // Only the first statistics entry is bound; a null or empty result shows a toast
                // instead of statistics.
                if (data != null && data.size() > 0) {
                    PaperStatistics ps = data.get(0);
                    bindStatistics(ps);
                } else {
                    showToast("暂无测评结果");
                }
            }

            @Override
            public void onFail(MessageProvider p) {
                loadingView.dismiss();
                showErrorMessage(p);
            }
        });
    }

    @Override
    public void onPositiveClick() {
        // Reached from the dialog built in showRetryDialog; the activity is finished after the
        // re-answer exercise is started.
        ExerciseNavigator.startPaperReanswerExercise(getActivity(), paper,
            ExerciseType.RACE_NORMAL_RESPONSE, true);
        getActivity().finish();
    }

    @Override
    protected void showAllAnalysis() {
        ExerciseNavigator.startPaperExercise(getActivity(), paper,
            ExerciseType.RACE_ALL_EXPLAIN);
    }

    @Override
    protected void showWrongAnalysis() {
        // In this mode the answer card lists only questions not answered right.
        ExerciseNavigator.startPaperExercise(getActivity(), paper,
            ExerciseType.RACE_WRONG_EXPLAIN);
    }

    @Override
    protected void showRetryDialog() {
        // The dialog is built lazily through the factory lambda and registered under the tag
        // "notify_dialog".
        DialogHelper.showDialog(getChildFragmentManager(), () -> {
            CommonNotifyDialogFragment fragment = CommonNotifyDialogFragment.newInstance(getResources().getString(R.string.tip)
                    , getResources().getString(R.string.paper_retry_tip));
            fragment.setOnPositiveClickListener(this);
            return fragment;
        }, "notify_dialog");
    }
}
