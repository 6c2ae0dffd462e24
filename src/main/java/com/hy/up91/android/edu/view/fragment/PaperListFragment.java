/*
 * Lists the papers of the signed-in user's current course under a filter condition read from an
 * ObjectCache. initialize wires the views and calls loadPapers. loadPapers reads the condition,
 * labels the filter button, requests the papers on an io thread and passes the result to
 * showPapers on the main thread. loadPapers runs again whenever the
 * "paper_select_condition_change" event arrives. The filter button opens the filter dialog for the
 * first module of the paper type.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.up91.android.edu.model.PaperSelectionCondition;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.module.Simulate;
import com.hy.up91.android.edu.service.remote.SimulateService;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;
import com.up91.android.exercise.service.model.paper.Paper;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The papers of the current course (tab 1 of MainActivity), filtered by the condition that
 * FilterPaperFragmentDialog keeps (bank, year, area, answer status); a row opens the paper.
 */
public class PaperListFragment extends EduBaseFragment {

    /** The course module that holds the papers and their filters. */
    private static final int PAPER_MODULE_TYPE = 2;

    private ListView paperList;
    private TextView emptyView;
    private TextView filterView;
    /**
     * Kept in the same order as the titles on screen, so entry i here is row i in the list.
     */
    private final List<Paper> papers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_paper_list;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        paperList = findView(R.id.lv_papers);
        emptyView = findView(R.id.tv_paper_empty);
        filterView = findView(R.id.tv_paper_filter);
        filterView.setOnClickListener(v -> openFilter());
        // The tapped position indexes papers directly, which is correct only because showPapers
        // fills papers and the titles together.
        paperList.setOnItemClickListener((parent, view, position, id) ->
                ExerciseNavigator.startPaperExercise(getActivity(), papers.get(position), ExerciseType.RACE_NORMAL_RESPONSE));
        loadPapers();
    }

    @ReceiveEvents(name = "paper_select_condition_change")
    private void loadPapers() {
        // A user and course with no saved condition get a fresh default one. The key from cacheKey
        // gives each user and course its own filter.
        PaperSelectionCondition condition = new ObjectCache<String, PaperSelectionCondition>(AppContextHolder.getContext(),
                "PAPER_SELECTION_CONDITION_", PaperSelectionCondition.class).get(cacheKey(), new PaperSelectionCondition());
        // Without a paper type name the button shows only the filter word. Otherwise it adds the
        // type and the area, in the form "filter: type / area".
        filterView.setText(condition.getPaperTypeName() == null ? getString(R.string.filter)
                : getString(R.string.filter) + ": " + condition.getPaperTypeName() + " / " + condition.getAreaName());
        // A null data value from the response becomes a null list, which showPapers treats as no
        // papers. A failed request only shows a toast and leaves the old list on screen.
        AppClient.getRxApi().getPapers(AssistModule.INSTANCE.getUserState().getCourseId(), condition.getAreaId(),
                condition.getYear(), condition.getPaperType(), 0, 50, true, condition.getStatus())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> showPapers(entry.getDataOrError() == null ? null : entry.getDataOrError().getItems()),
                        throwable -> showToast(throwable.getMessage()));
    }

    private void showPapers(List<Paper> items) {
        // A result can arrive after the fragment has left its activity. In that case nothing is
        // touched.
        if (getActivity() == null) {
            return;
        }
        papers.clear();
        List<String> titles = new ArrayList<>();
        if (items != null) {
            // Papers and titles are added in one pass, which keeps both lists the same length and
            // order.
            papers.addAll(items);
            for (Paper paper : items) {
                titles.add(paper.getTitle());
            }
        }
        // Each load builds a new adapter from the titles alone.
        paperList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        // The empty text appears whenever no papers came back, including when the result was null.
        emptyView.setVisibility(papers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openFilter() {
        // The module list is read off the main thread and then searched on the main thread.
        Observable.fromCallable(SimulateService::getSimulates)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(simulates -> {
                    // If the fragment is detached or the list is null, no dialog opens.
                    if (getActivity() == null || simulates == null) {
                        return;
                    }
                    for (final Simulate simulate : simulates) {
                        // Only the first module of this type opens the dialog. The return ends the
                        // loop, so at most one dialog is shown, and when nothing matches nothing
                        // happens.
                        if (simulate.getType() == PAPER_MODULE_TYPE) {
                            // The dialog is built inside a factory and shown under
                            // FilterPaperFragmentDialog.TAG.
                            DialogHelper.show(getActivity(), () -> {
                                FilterPaperFragmentDialog dialog = new FilterPaperFragmentDialog();
                                Bundle args = new Bundle();
                                // The matched module is passed to the dialog as a serializable
                                // argument named "simulate".
                                args.putSerializable("simulate", simulate);
                                dialog.setArguments(args);
                                return dialog;
                            }, FilterPaperFragmentDialog.TAG);
                            return;
                        }
                    }
                }, throwable -> showToast(throwable.getMessage()));
    }

    private static String cacheKey() {
        // For example, user id 7 and course id 12 give "PAPER_SELECTION_CONDITION_7_12".
        return "PAPER_SELECTION_CONDITION_" + AssistModule.INSTANCE.getUserState().getUserId()
                + "_" + AssistModule.INSTANCE.getUserState().getCourseId();
    }
}
