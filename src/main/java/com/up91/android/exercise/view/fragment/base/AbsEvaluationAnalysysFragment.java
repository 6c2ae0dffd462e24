/*
 * Base analysis tab for a paper result. onBaseCreate finds and wires the views, then
 * loadStatistics starts a load through the requestStatistics hook. An override of that hook
 * reports back through showStatistics on success or showErrorMessage on failure. A failure shows
 * the fail view, and tapping it hides the view and loads again. The two explanation buttons route
 * through openAllExplain and openWrongExplain to the showAllAnalysis and showWrongAnalysis hooks,
 * which are empty here.
 */
package com.up91.android.exercise.view.fragment.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.view.adapter.PaperEvaluationAdapter;

/**
 * Analysis tab of a paper or mock-exam result: loads the statistics, shows them in a list
 * (PaperEvaluationAdapter) and opens the all / wrong explanations from the two bottom buttons.
 * A failed load shows the fail view; tapping it loads again.
 */
public abstract class AbsEvaluationAnalysysFragment extends TrackAssistFragment implements View.OnClickListener {

    protected ProgressBarCircularIndeterminate loadingView;
    protected RecyclerView knowledgeList;
    protected View allAnalysisLayout;
    protected View errorAnalysisLayout;
    protected View bottomButtonLayout;
    protected View loadFailLayout;
    private PaperEvaluationAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_evaluation_analysys;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Every lookup goes through getView(), so the layout from getLayoutId must already be
        // inflated when this runs, or the first call throws NullPointerException.
        loadingView = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loading);
        knowledgeList = (RecyclerView) getView().findViewById(R.id.rv_knowledge_analysys);
        allAnalysisLayout = getView().findViewById(R.id.rl_all_analysis);
        errorAnalysisLayout = getView().findViewById(R.id.rl_errow_analysis);
        bottomButtonLayout = getView().findViewById(R.id.rl_bottom_button);
        loadFailLayout = getView().findViewById(R.id.rl_load_fail);
        knowledgeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // All three click targets share this fragment's onClick, which tells them apart by
        // comparing view identity.
        allAnalysisLayout.setOnClickListener(this);
        errorAnalysisLayout.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);
        // The bottom row is hidden only here and never shown again, so a subclass returning false
        // never offers the explanation buttons.
        if (!isShowAnalysis()) {
            bottomButtonLayout.setVisibility(View.GONE);
        }
        // The listeners are set before the first load, so a fail view shown by an early failure
        // already responds to taps.
        loadStatistics();
    }

    @Override
    public void onClick(View v) {
        if (v == allAnalysisLayout) {
            openAllExplain();
        } else if (v == errorAnalysisLayout) {
            openWrongExplain();
        } else if (v == loadFailLayout) {
            // The fail view is hidden before the reload; a second failure shows it again through
            // showErrorMessage.
            loadFailLayout.setVisibility(View.GONE);
            loadStatistics();
        }
    }

    /** Whether the explanation buttons are offered. */
    protected boolean isShowAnalysis() {
        return true;
    }

    protected void loadStatistics() {
        // Both the first load and the retry from the fail view come through here, so overriding
        // this method changes both.
        requestStatistics();
    }

    /**
     * Empty by default: unless a subclass overrides it, nothing is fetched and neither
     * showStatistics nor showErrorMessage is ever called, so the tab stays blank.
     */
    protected void requestStatistics() {
    }

    protected void openAllExplain() {
        showAllAnalysis();
    }

    protected void openWrongExplain() {
        showWrongAnalysis();
    }

    /**
     * Empty hooks, so the two buttons do nothing until a subclass fills these in.
     */
    protected void showAllAnalysis() {
    }

    protected void showWrongAnalysis() {
    }

    /** Offers answering the paper again. */
    protected void showRetryDialog() {
    }

    protected void showContent() {
        // Hides a fail view left over from an earlier failed attempt before the list is shown.
        loadFailLayout.setVisibility(View.GONE);
        knowledgeList.setVisibility(View.VISIBLE);
    }

    protected void showStatistics(PaperStatistics statistics) {
        showContent();
        bindStatistics(statistics);
    }

    /** Fills the list. */
    protected void bindStatistics(PaperStatistics statistics) {
        // The adapter is created once and reused. Later results replace its statistics and
        // notifyDataSetChanged redraws the list, so a retry never attaches a second adapter.
        if (adapter == null) {
            adapter = new PaperEvaluationAdapter(getActivity());
            adapter.setStatistics(statistics);
            knowledgeList.setAdapter(adapter);
        } else {
            adapter.setStatistics(statistics);
            adapter.notifyDataSetChanged();
        }
    }

    protected void showErrorMessage(RequestCallback.MessageProvider provider) {
        loadFailLayout.setVisibility(View.VISIBLE);
        // A null provider still gets the fail view, just without a toast.
        if (provider != null) {
            showToast(provider.getMessage());
        }
    }
}
