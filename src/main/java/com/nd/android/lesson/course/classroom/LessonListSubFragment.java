/*
 * Shows a paged list of recommended courses filtered by the type and sort indexes stored in
 * FilterOptions. The indexes are copied into fields before the base class sets up. Tapping the
 * filter label opens SelectCourseDialogFragment; a changed choice is stored, re-read and triggers
 * startRefresh. requestData fetches pages of 20, where page 1 replaces the list and later pages
 * append. Becoming visible to the user also reloads with the current filter.
 */
package com.nd.android.lesson.course.classroom;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.SubFragment;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.course.packages.PackagesListActivity;
import com.nd.android.lesson.course.util.FilterOptions;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.android.lesson.model.SimpleCourseRecommendedList;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistSession;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LessonListSubFragment extends SubFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Local copies of the FilterOptions type index and sort index, refreshed by readFilter.
     * subTypeId holds the sort index.
     */
    private int typeId;
    private int subTypeId;

    private TextView examTypeView;
    private List<SimpleCourseRecommended> recommendedCourses = new ArrayList<>();

    private CourseRecommendAdapter adapter;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Reading the filter before super.onBaseCreate means the indexes are already set when base
        // setup runs.
        readFilter();
        super.onBaseCreate(savedInstanceState);

        examTypeView = (TextView) findView(R.id.tv_exam_type);
        examTypeView.setVisibility(View.VISIBLE);
        showFilterLabel();

        // The adapter is built in initAdapter and must already exist at this point.
        setupRecyclerView(adapter);

        bindListeners();
    }

    @Override
    protected void initAdapter() {
        adapter = new CourseRecommendAdapter(getActivity(), recommendedCourses);
    }

    private void showFilterLabel() {
        examTypeView.setText(FilterOptions.getFilterLabel());
    }

    private void readFilter() {
        typeId = FilterOptions.getTypeIndex();
        subTypeId = FilterOptions.getSortIndex();
    }

    private void bindListeners() {
        examTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.show(getFragmentManager(), new DialogHelper.DialogBuilder() {
                    @Override
                    public DialogFragment build() {
                        return createSelectDialog();
                    }

                    private SelectCourseDialogFragment createSelectDialog() {
                        SelectCourseDialogFragment dialog = SelectCourseDialogFragment.newInstance();
                        dialog.setOnCourseSelectedListener(new SelectCourseDialogFragment.OnCourseSelectedListener() {
                            @Override
                            public void onSelected(int selectedType, int selectedSubType) {
                                // Confirming the stored choice unchanged does nothing. Only a
                                // change is saved and reloaded.
                                if (FilterOptions.hasFilterChanged(selectedType, selectedSubType)) {
                                    FilterOptions.setTypeIndex(selectedType);
                                    FilterOptions.setSortIndex(selectedSubType);
                                    // Re-reading after the save keeps typeId and subTypeId equal
                                    // to the stored values the reload will send.
                                    readFilter();

                                    reloadWithFilter();
                                }
                            }
                        });
                        return dialog;
                    }
                }, "SelectCourseDialogFragment");
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list are ignored, so a click on a stale row cannot
                // throw.
                if (position >= recommendedCourses.size() || position < 0) {
                    return;
                }
                SimpleCourseRecommended recommendedCourse = recommendedCourses.get(position);
                // Items of business type 8 open the packages list for their businessId, and all
                // others go to the base onCourseClick.
                if (recommendedCourse.getBusinessType() == 8) {
                    PackagesListActivity.start(getActivity(), recommendedCourse.getBusinessId(), recommendedCourse.getTitle());
                } else {
                    onCourseClick(recommendedCourse.getBusinessId(), recommendedCourse.getTitle());
                }
            }
        });
    }

    private void reloadWithFilter() {
        // setUserVisibleHint can arrive before onBaseCreate has looked up the label, so the reload
        // is skipped then.
        if (examTypeView == null) return;
        examTypeView.setText(FilterOptions.getFilterLabel());

        startRefresh();
    }

    @Override
    protected void requestData() {
        loadCourses();
    }

    @Override
    protected int getNextPage() {
        // Derived from the items already shown: 40 items give 40/20+1 = 3, and 45 items also give
        // 3.
        return adapter.getItemCount() / 20 + 1;
    }

    private void loadCourses() {
        if (loadingMore) {
            // pageSize holds the server's total count, so with a total of 45 and 45 items loaded,
            // a load-more just hides the loader and returns.
            if (pageSize <= recommendedCourses.size()) {
                hideLoading();
                return;
            }
            showLoading();
        }

        CourseApi.getRecommendedCourseList(AssistSession.getInstance().getStatus(), currentPage, 20, typeId, subTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpleCourseRecommendedList>() {
                    @Override
                    public void call(SimpleCourseRecommendedList courseRecommendedList) {
                        onCourseLoaded(courseRecommendedList);
                    }

                    private void onCourseLoaded(SimpleCourseRecommendedList list) {
                        recordAdResponse();

                        if (loadingMore) {
                            // The page number advances only for load-more results, and only after
                            // a response arrives.
                            ++currentPage;
                        }
                        hideLoading();

                        if (currentPage == 1) {
                            recommendedCourses.clear();
                        }

                        // Stores the total count across all pages, which the load-more check
                        // compares against.
                        pageSize = list.getTotalCount();

                        if (pageSize == 0) {
                            showEmptyState();
                        } else {
                            List<SimpleCourseRecommended> items = list.getItems();
                            int oldSize = recommendedCourses.size();
                            recommendedCourses.addAll(items);
                            adapter.setCourses(recommendedCourses);
                            // Notifies only the range of newly appended rows, starting at the old
                            // size. For example, 20 old items and 20 new ones give range (20, 20).
                            adapter.notifyItemRangeChanged(oldSize, items.size());

                            showContent();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onCourseLoadError(throwable);
                    }

                    private void onCourseLoadError(Throwable ex) {
                        recordAdResponse();
                        recordAdFailure();

                        loadingMore = false;
                        hideLoading();
                        showToast(ex.getMessage());
                        // The network error view appears only with no courses loaded, every ad
                        // response in and the ad empty, all judged by base-class helpers.
                        if (recommendedCourses.isEmpty() && isAllAdResponded() && isAdNoContent()) {
                            showNetworkError();
                        }
                    }
                });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the label is refreshed and the list restarts with
        // the stored filter.
        if (isVisibleToUser) {
            reloadWithFilter();
        }
    }
}
