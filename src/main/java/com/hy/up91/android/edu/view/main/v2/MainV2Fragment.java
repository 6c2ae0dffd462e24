/*
 * Home-page fragment that shows the current course and reacts to each course being shown. It
 * starts three background requests, with results handled on the main thread: the module entries
 * built by HomeEntryUtils, the banners for both ad positions, and the knowledge-point tree of the
 * question refresh. Course changes come from the CourseSelector singleton, and the two bus events
 * reload only the refresh data. Adapter rows call back here to expand a point, which fetches its
 * children, or to open brush practice. RefreshProcessUtils reports status and errors back as
 * toasts. Both listeners added in initialize are removed in onDestroy.
 */
package com.hy.up91.android.edu.view.main.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.CourseSelectListener;
import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.service.model.CourseSpecial;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.hy.up91.android.edu.view.callback.SpreadDataCallback;
import com.hy.up91.android.edu.view.fragment.LeftDrawerFragment;
import com.hy.up91.android.edu.view.main.v2.entry.HomeEntry;
import com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion.AnswerSpreadItemView;
import com.hy.up91.android.edu.view.main.v2.itemview.refreshquestion.RefreshQuestionAdapter;
import com.hy.up91.android.edu.view.widget.ModleEntryView;
import com.nd.android.lesson.support.AdvertisementApi;
import com.nd.hy.android.commons.bus.BusEventListener;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.up591.android.R;
import com.up91.android.exercise.service.model.AnswerSpreadData;
import com.up91.android.exercise.service.model.ErrowQuestionKnowledge;
import com.up91.android.exercise.service.model.RefreshQuestion;
import com.up91.android.exercise.service.model.smart.RefreshProcessInfo;
import com.up91.android.exercise.util.RefreshProcessUtils;
import com.up91.android.exercise.view.activity.BrushExerciseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home page under the home header: shows the current course and follows the course
 * selection; below it the entries of the special's modules (HomeEntryUtils), the ad banners and
 * the knowledge-point list of the question refresh, whose rows open brush practice, and the line
 * 继续上次 that resumes the user's saved study progress.
 */
public class MainV2Fragment extends EduBaseFragment implements CourseSelectListener,
        SpreadDataCallback, AnswerSpreadItemView.ExpandStateListener, RefreshProcessUtils.RefreshCallback,
        BusEventListener<Object> {

    private TextView courseTitleView;
    private LinearLayout entryLayout;
    private TextView processView;
    private AdView topAdView;
    private AdView middleAdView;
    private RefreshQuestionAdapter refreshAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_v2;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        courseTitleView = findView(R.id.tv_current_course);
        // the current course opens the switcher of the special's courses
        courseTitleView.setOnClickListener(v -> DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                LeftDrawerFragment::new, "special_list_dialog"));
        entryLayout = findView(R.id.ll_home_entries);
        processView = findView(R.id.tv_refresh_process);
        processView.setOnClickListener(v -> RefreshProcessUtils.resumeRefreshProcess(getActivity(), this));
        // Both event types lead to the same reload, because onEvent ignores the type.
        EventBus2.registerListener(this, "UPDATE_REFRESH_PROCESS", "SAVE_BRUSH_QUESTION_ANSWER");
        topAdView = findView(R.id.ad_home_top);
        middleAdView = findView(R.id.ad_home_middle);
        RecyclerView refreshList = findView(R.id.rv_refresh_question);
        refreshList.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshAdapter = new RefreshQuestionAdapter(getActivity());
        refreshAdapter.setRightButtonListener(this);
        refreshAdapter.setExpandStateListener(this);
        refreshList.setAdapter(refreshAdapter);
        CourseSelector.INSTANCE.addListener(this);
        // The stored course is shown straight away instead of waiting for a selection. With no
        // stored course the title is blank and nothing is loaded.
        showCourse(UserStudyRecord.getCurrentCourse());
    }

    @Override
    public void onCourseSelected(Course course) {
        showCourse(course);
    }

    /**
     * The null checks cover a call that arrives before initialize has found the views. A null
     * course only clears the title, because every load needs a course.
     */
    private void showCourse(Course course) {
        if (courseTitleView != null) {
            courseTitleView.setText(course == null ? "" : course.getTitle());
        }
        if (course != null && entryLayout != null) {
            loadEntries(course);
            loadAdvertisements();
            loadRefreshQuestion();
        }
    }

    private void loadEntries(final Course course) {
        // Success and failure both end in showEntries, with a null special on failure, so the
        // entry row is still rebuilt from the course type.
        AppClient.getRxApi().getSpecialWithCourses(AssistSession.getInstance().getStatus(), false, true, AppConfig.productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> showEntries(entry.getDataOrError(), course.getCourseType()),
                        throwable -> showEntries(null, course.getCourseType()));
    }

    private void showEntries(CourseSpecial courseSpecial, int featureType) {
        // The request can finish after the fragment has left its activity. Without this check, the
        // getActivity() calls below would pass null.
        if (getActivity() == null) {
            return;
        }
        // Old entries are cleared first, so selecting another course replaces the row instead of
        // appending to it.
        entryLayout.removeAllViews();
        for (final HomeEntry entry : HomeEntryUtils.createEntries(getActivity(), courseSpecial, featureType)) {
            ModleEntryView entryView = new ModleEntryView(getActivity());
            entryView.setEntryTitle(entry.getTitle());
            entryView.setEntryIconRes(entry.getIconResId());
            entryView.setEntryColorRes(entry.getTitleColorResId());
            entryView.setOnEntryClickListener(v -> HomeEntryUtils.openEntry(getActivity(), entry.getType()));
            // A width of 0 with weight 1 gives every entry an equal share of the row.
            entryLayout.addView(entryView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void loadAdvertisements() {
        AdvertisementApi.fetchAdvertisements(AdvertisementPosition.POSITIONS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(advertisements -> {
                    if (getActivity() == null || advertisements == null) {
                        return;
                    }
                    for (Advertisement advertisement : advertisements) {
                        // Any ad not at POSITIONS[0] (2) goes to the middle banner. For example,
                        // an ad at position 7 is bound to middleAdView.
                        AdView adView = advertisement.getPosition() == AdvertisementPosition.POSITIONS[0] ? topAdView : middleAdView;
                        HomeEntryUtils.bindAdvertisement(getActivity(), advertisement, adView);
                    }
                }, throwable -> {
                });
    }

    /**
     * This also runs on every bus event, so it rebuilds the header and all adapter rows each time.
     */
    private void loadRefreshQuestion() {
        // the course in use's spread with the user's study progress in it
        getService().getCourseQuestionApi().fetchRefreshQuestion(null, 0, 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshQuestion -> {
                    if (getActivity() == null) {
                        return;
                    }
                    RefreshProcessInfo process = refreshQuestion.getRefreshProcess();
                    String title = process == null ? null : process.getTitle();
                    processView.setText(getString(R.string.refresh_process_resume, title));
                    // The resume line is hidden when there is no saved progress or it has no
                    // title. For example, a null process gives a null title, which gives GONE.
                    processView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                    // With no spread data the adapter keeps its previous rows, although the resume
                    // line above has already been updated.
                    if (refreshQuestion.getAnswerSpreadData() == null) {
                        return;
                    }
                    refreshAdapter.setRefreshQuestion(refreshQuestion);
                    // Top-level points are tagged level 1, and each expansion adds one level below
                    // its parent.
                    refreshAdapter.setItems(rows(refreshQuestion.getAnswerSpreadData().getChildren(), 1));
                    refreshAdapter.notifyDataSetChanged();
                }, throwable -> showToast(throwable.getMessage()));
    }

    /** The header placeholder and the knowledge points of the first level. */
    private static List<AnswerSpreadData> rows(List<AnswerSpreadData> points, int level) {
        // Index 0 is always an empty placeholder for the header. For example, three points give a
        // list of four, and null points give the placeholder alone. setLevel changes the passed
        // objects themselves.
        List<AnswerSpreadData> items = new ArrayList<>();
        items.add(new AnswerSpreadData());
        if (points != null) {
            for (AnswerSpreadData point : points) {
                point.setLevel(level);
                items.add(point);
            }
        }
        return items;
    }

    @Override
    public void onExpandStateChanged(final AnswerSpreadData data) {
        // Tapping an expanded point collapses it without a request.
        if (data.isExpanded()) {
            refreshAdapter.collapseItem(data);
            return;
        }
        RefreshProcessUtils.fetchRefreshQuestion(data.getBankId(), data.getCatalogId(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(question -> {
                    List<AnswerSpreadData> children = rows(question.getAnswerSpreadData() == null ? null
                            : question.getAnswerSpreadData().getChildren(), data.getLevel() + 1);
                    // rows always puts the placeholder first, so it is removed here. The children
                    // of a level-1 point arrive tagged level 2.
                    children.remove(0);
                    refreshAdapter.expandItem(data, children);
                }, throwable -> showToast(throwable.getMessage()));
    }

    @Override
    public void onAnswerSpread(AnswerSpreadData spreadData) {
        AnswerSpreadData copy = refreshAdapter.copyWithChildren(spreadData);
        // as the resumed chapter practice: continue while questions are left, else start again
        copy.setAnswerModle(copy.getTotalCount() > copy.getAnswerCount() ? 1 : 2);
        Intent intent = new Intent(getActivity(), BrushExerciseActivity.class);
        // putExtra only accepts this object because AnswerSpreadData is Parcelable or
        // Serializable.
        intent.putExtra("ANSWER_SPREAD_DATA", copy);
        startActivity(intent);
    }

    @Override
    public void onErrorKnowledge(ErrowQuestionKnowledge knowledge) {
    }

    /** A progress saved (a chapter, race or paper opened), a brush practice's answers sent (完成): 继续上次, the rows and the header read again. */
    @Override
    public void onEvent(String eventType, Object param) {
        loadRefreshQuestion();
    }

    @Override
    public void onStatus(int status) {
        // Only statuses 1 (the race-closed text) and 2 (the mock-exam-closed text) produce a
        // toast. All other statuses pass silently.
        if (status == 1 || status == 2) {
            showToast(getString(status == 1 ? R.string.refresh_process_race_closed : R.string.refresh_process_simulate_closed));
        }
    }

    @Override
    public void onError(String error) {
        showToast(error);
    }

    @Override
    public void onDestroy() {
        // Both removals stop the singleton selector and the bus from calling into a destroyed
        // fragment.
        CourseSelector.INSTANCE.removeListener(this);
        EventBus2.unregisterListener(this);
        super.onDestroy();
    }
}
