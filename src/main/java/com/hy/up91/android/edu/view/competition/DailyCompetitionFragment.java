/*
 * Shows a course's daily competitions as one scrolling list with a live count-down, and opens a
 * race dialog or a result screen when a row is tapped. loadData pulls races, finished races and
 * honor stats through RaceService on an IO thread. Meanwhile three loaders, restarted by
 * reloadLoaders, read Race, FinishRace and RaceHonor rows filtered by the current user and course.
 * The loader results fill races and finishedRaces, and rebuildItems merges both into the shared
 * items list that the adapter draws. A MyCountDownTimer reports back through onMessage and
 * onCancel, and event-bus receivers handle pushed race ids and race joins.
 */
package com.hy.up91.android.edu.view.competition;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.hy.up91.android.edu.action.ExerciseCountAction;
import com.hy.up91.android.edu.action.RemoveRecordAction;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.model.RaceRecord;
import com.hy.up91.android.edu.service.db.ModelQuery;
import com.hy.up91.android.edu.service.remote.RaceService;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.RaceHonor;
import com.hy.up91.android.edu.view.adapter.DailyCompetitionAdapter;
import com.hy.up91.android.edu.view.listener.ChatListener;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.callback.OnMessageListener;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MyCountDownTimer;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.loader.ModelLoader;
import com.nd.hy.android.hermes.frame.loader.ResultCallback;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;
import com.nd.hy.android.hermes.frame.sql.WhereBuilder;
import com.up591.android.R;
import com.up91.android.exercise.action.UserRaceStateAction;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.activity.EvaluationResultActivity;
import com.up91.android.exercise.view.fragment.RaceFragmentDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the refresh listener, the adapter's click listener (passed in refreshAdapter), the
 * timer's listener (registered in initViews) and the race dialog's dismiss listener, so all
 * callbacks share the list and state fields below on this one instance.
 */
public class DailyCompetitionFragment extends TrackAssistFragment implements SwipeRefreshLayout.OnRefreshListener, ChatListener, OnMessageListener, RaceFragmentDialog.DismissListener {

    RecyclerView recyclerView;

    TextView correctRateText;
    TextView joinCountText;
    ProgressBarCircularIndeterminate loadingProgress;
    ViewGroup backLayer;
    ViewGroup competitionBack;

    SwipeRefreshLayout refreshLayout;
    TextView noRaceDataText;
    RelativeLayout whiteLayer;

    private RecyclerView.LayoutManager layoutManager;
    private String beginDate;
    private String endDate;
    private DailyCompetitionAdapter adapter;
    /**
     * Mixed row list: an Integer placeholder first, then String section headers, RaceRecord, Race
     * and FinishRace rows. The adapter keeps this same instance, so it must only be changed in
     * place, never reassigned.
     */
    private List<Object> items;
    private List<Race> races;
    /**
     * Races that have not started yet, refilled by every rebuildItems; onItemClick takes the rows
     * hidden behind "display all" from here.
     */
    private final List<Race> upcomingRaces = new ArrayList<>();
    private List<FinishRace> finishedRaces;
    /**
     * One loader id per data set, so restarting one loader does not replace the others.
     */
    private int raceLoaderId;
    private int finishedLoaderId;
    private int honorLoaderId;
    /**
     * Set to true only by the "display all" click and not reset in this class, so later rebuilds
     * keep the full upcoming list.
     */
    private boolean showAllRaces;
    /**
     * Page of finished races requested next; each page holds 20 rows.
     */
    private int pageIndex = 0;
    /**
     * Number of upcoming races shown before the "display all" row.
     */
    private static int previewCount = 2;
    /**
     * True while a RaceFragmentDialog built here is open; onCancel skips its rebuild while it is
     * set.
     */
    private boolean dialogShowing = false;
    /**
     * Countdown of outstanding loads for onLoadDone(false); the spinner stops when it reaches
     * zero.
     */
    private int pendingLoads = 3;
    /**
     * Accumulated vertical scroll in pixels, clamped at zero, driving the layered backgrounds.
     */
    private int scrollOffset = 0;
    private final String dialogTag = "race_dialog";
    private boolean onlyJoined = false;
    private boolean includeHidden = false;
    /**
     * Time of the last full sync, used by loadData to throttle repeat syncs to one per 10 minutes.
     */
    private long lastLoadTime;
    private int courseId;
    /**
     * Total finished-race count reported by the server, used by loadMore to find the last page.
     */
    private int totalCount;
    private MyCountDownTimer countDownTimer;
    //待打开比赛id
    private int pendingRaceId = -1;

    public DailyCompetitionFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daily_competition;
    }

    /**
     * Every scroll event moves the background layers; loading more only happens when the user
     * scrolls down near the list's end.
     */
    private void setupScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs before the refreshing check, so the parallax keeps following the list
                // during a refresh.
                scrollBy(dy);

                //正在刷新
                if (refreshLayout.isRefreshing()) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = DailyCompetitionFragment.this.recyclerView.getLayoutManager();
                // The cast holds because initViews installs a LinearLayoutManager.
                LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;

                int lastVisibleItemPosition = linearLayout.findLastVisibleItemPosition();
                // With 50 rows, scrolling down while row 40 or later is visible triggers loadMore;
                // loadMore's own page check stops repeated requests past the last page.
                if (lastVisibleItemPosition >= layoutManager.getItemCount() - 10 && dy > 0) {
                    // 加载更多
                    loadMore();
                }

            }
        });
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.daily_recycler_view);
        correctRateText = (TextView) findView(R.id.tv_correct_rate);
        joinCountText = (TextView) findView(R.id.tv_join_race_count);
        loadingProgress = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
        backLayer = (ViewGroup) findView(R.id.vg_back_layer_container);
        competitionBack = (ViewGroup) findView(R.id.sv_competition_back);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.sr_competition_daily);
        noRaceDataText = (TextView) findView(R.id.tv_no_race_data);
        whiteLayer = (RelativeLayout) findView(R.id.rl_white_layer);

        // Three ids are taken before any loader is restarted, since reloadLoaders and onRefresh
        // pass them to restartLoader.
        raceLoaderId = genLoaderId();
        finishedLoaderId = genLoaderId();
        honorLoaderId = genLoaderId();
        courseId = UserStudyRecord.getCourseId();

        //初始化SwipeRefreshLayout
        refreshLayout.setColorSchemeResources(R.color.gg_blue, R.color.gg_green, R.color.gg_yellow);
        // This call replaces the three colors set just above with the theme's arrow color.
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColorSchemeResource(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        refreshLayout.setOnRefreshListener(this);

        initViews();
        setupTypeface();
        setupScrollListener();
        // Without a course, a select-course event is posted and nothing is loaded; onRefresh
        // re-reads the course id later.
        if (courseId <= 0) {
            EventBus2.post("eShowSelectCourseDialog");
        } else {
            scrollOffset = 0;
            reloadLoaders();
            loadData(false);
        }
    }

    /**
     * 加载字体
     */
    public void setupTypeface() {
        // Loads the "time.otf" asset font for the two statistic numbers.
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "time.otf");
        joinCountText.setTypeface(typeface);
        correctRateText.setTypeface(typeface);
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Creates the lists and the timer before any loader or sync can deliver data into them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<Object>();
        races = new ArrayList<Race>();
        finishedRaces = new ArrayList<>();
        countDownTimer = new MyCountDownTimer();
        countDownTimer.setiCountDownTimeListener(this);

        // The sync window is the server's current day: at 15:30 server time, beginDate is that
        // day's midnight and endDate the next midnight, 86,400,000 ms later.
        try {
            long serverTime = AssistSession.getInstance().getServerTime();
            String serverTimeStr = TimeUtil.longToString(serverTime, "yyyy-MM-dd 00:00:00");
            beginDate = serverTimeStr;
            String endDateStr = TimeUtil.longToString(serverTime + 24 * 60 * 60 * 1000, "yyyy-MM-dd 00:00:00");
            endDate = endDateStr;
        } catch (ParseException e) {
            // On a parse failure both dates stay null and are passed to syncRaces as they are.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Syncs only when forced, when the list is empty, or when 600,000 ms (10 minutes) have passed;
     * a call 5 minutes after the last sync with rows present does nothing.
     */
    private void loadData(final boolean isSelectAll) {
        long curTime = Calendar.getInstance().getTimeInMillis();
        if (isSelectAll || curTime >= lastLoadTime + 10 * 60 * 1000 || items.size() == 0) {
            // A new sync resets the outstanding-load count and shows the spinner before any work
            // starts.
            pendingLoads = 3;
            lastLoadTime = curTime;
            showRefresh();
            // defer runs the three blocking sync calls when subscribed, on the IO scheduler, and
            // the result is delivered on the main thread.
            Observable.defer((rx.functions.Func0<Observable<Integer>>) () -> {
                try {
                    RaceService.syncRaces(courseId, beginDate, endDate, includeHidden);
                    // Finished races are always synced from pageIndex with 20 rows; the returned
                    // count becomes totalCount for paging.
                    Integer result = RaceService.syncFinishRaces(courseId, "", "", pageIndex, 20, onlyJoined, includeHidden);
                    RaceService.syncRaceHonor(courseId);
                    return Observable.just(result);
                } catch (BizException e) {
                    // The BizException is rethrown unchecked with its message, so the error
                    // callback below can show it as a toast.
                    throw new RuntimeException(e.getMessage());
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(integer -> {
                totalCount = integer;
                onLoadDone(true);
            }, throwable -> {
                showToast(throwable.getMessage());
                onLoadDone(true);
            });
        }
    }

    /**
     * Restarts the race, finished-race and honor loaders with the current course id.
     */
    private void reloadLoaders() {
        loadRaceList();
        loadFinishedList();
        loadRaceHonor();
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        // The empty text shows when items is empty or holds only the Integer placeholder that
        // rebuildItems always adds first.
        if (items == null || items.size() <= 0 || (items.size() == 1 && (items.get(0) instanceof Integer))) {
            noRaceDataText.setVisibility(View.VISIBLE);
        } else {
            noRaceDataText.setVisibility(View.GONE);
        }

        // The adapter is built once over the shared items list; later calls only notify it of
        // changes.
        if (adapter == null) {
            adapter = new DailyCompetitionAdapter(getActivity(), items, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 重置并加载数据
     */
    private void resetAndLoad() {
        // Without a course the select-course event is posted and the spinner is stopped at once.
        if (courseId <= 0) {
            EventBus2.post("eShowSelectCourseDialog");
            onLoadDone(true);
            return;
        }
        // Scrolls the list and the background layers back to the top before reloading from page 0.
        scrollOffset = 0;
        recyclerView.scrollToPosition(0);
        scrollBy(0);

        pageIndex = 0;
        // loadData(true) bypasses the 10-minute throttle; the time is stored so the next unforced
        // call waits again.
        lastLoadTime = System.currentTimeMillis();
        loadData(true);
    }


    private void loadMore() {
        // Last page index from the total: 45 races give (45 - 1) / 20 = 2. With 20 or fewer races
        // the result is 0 and nothing more is loaded.
        int protestLogCount = (totalCount - 1) / 20;
        if (protestLogCount <= 0 || pageIndex >= protestLogCount) {
            return;
        }
        //使用finishedRaces列表大小来计算pageIndex
        pageIndex = finishedRaces.size() / 20;
        showRefresh();
        // The same paging and filter flags as loadData are sent; a non-null result updates
        // totalCount.
        executeRequest(new ExerciseCountAction(courseId, "", "", pageIndex, 20, onlyJoined, includeHidden), new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (result != null) {
                    totalCount = result;
                }
                onLoadDone(true);
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                onLoadDone(true);
                showToast(messageProvider.getMessage());
            }
        });
    }

    /**
     * 加载比赛列表
     */
    private void loadRaceList() {
        // Races are filtered by user id and course id, both passed as strings.
        String whereClause = WhereBuilder.buildWhereClause("uid", "courseId");
        String[] whereValue = {AssistModule.INSTANCE.getUserState().getUserId() + "", courseId + ""};
        getLoaderManager().restartLoader(raceLoaderId, null, new ModelLoader<>(Race.class, new ResultCallback<List<Race>>() {
            @Override
            public void onResult(List<Race> data) {
                races.clear();
                if (data != null && data.size() > 0) {
                    races.addAll(data);
                    //打开待打开比赛
                    if (pendingRaceId > 0) {
                        for (Race race : data) {
                            //找到指定比赛
                            if (pendingRaceId == race.getRaceId()) {
                                // Server time minus begin time is positive once the race has
                                // started: a 10:00 start seen at 10:05 gives 300,000 ms, and the
                                // race opens as running.
                                long remainedTime = AssistSession.getInstance().getServerTime() - TimeUtil.parseServerTime(race.getBeginTime()).getTime();
                                //比赛已开始
                                if (remainedTime > 0L) {
                                    openBeginningRace(new RaceRecord(remainedTime, race));
                                } else {
                                    openRace(race);
                                }
                                // Clearing the id makes the pushed race open only once.
                                pendingRaceId = -1;
                                break;
                            }
                        }
                    }
                }
                // Rows are rebuilt on every result, including an empty one, so removed races
                // disappear.
                rebuildItems();
            }
        }).setSelection(whereClause, whereValue));
    }

    /**
     * 加载已结束比赛列表
     */
    private void loadFinishedList() {
        // Only rows stored with dataType "finish" for this user and course are read.
        String whereClause = WhereBuilder.buildWhereClause("uid", "dataType", "courseId");
        String[] whereValue = {AssistModule.INSTANCE.getUserState().getUserId() + "", "finish", courseId + ""};
        getLoaderManager().restartLoader(finishedLoaderId, null, new ModelLoader<>(FinishRace.class, new ResultCallback<List<FinishRace>>() {
            @Override
            public void onResult(List<FinishRace> data) {
                finishedRaces.clear();
                if (data != null && data.size() > 0) {
                    finishedRaces.addAll(data);
                    //打开待打开比赛
                    if (pendingRaceId > 0) {
                        for (FinishRace race : finishedRaces) {
                            //找到指定比赛
                            if (pendingRaceId == race.getRaceId()) {
                                openFinishedRace(race);
                                pendingRaceId = -1;
                                break;
                            }
                        }
                    }
                    // With finished rows present, the rebuild waits for a fresh Race query;
                    // otherwise it rebuilds straight away.
                    loadRacesAsync();
                } else {
                    rebuildItems();
                }

            }
        }).setSelection(whereClause, whereValue));
    }

    /**
     * 异步加载比赛列表
     */
    private void loadRacesAsync() {
        // call() queries Race rows for the user and course, and onSuccess passes the list to
        // updateRaces, which refills races and rebuilds the rows.
        new SafeAsyncTask2() {
            @Override
            public Object call() throws Exception {
                return queryRaces();
            }

            @Override
            protected void onSuccess(Object races) throws Exception {
                updateRaces((List) races);
            }

            public List<Race> queryRaces() throws Exception {
                QueryCondition condition = new QueryCondition();
                condition.add("uid", AssistModule.INSTANCE.getUserState().getUserId())
                        .add("courseId", courseId);
                return ModelQuery.getInstance().findAll(Race.class, condition);
            }

            // If races is null it is recreated before the query result is added.
            protected void updateRaces(List<Race> list) throws Exception {
                super.onSuccess(list);
                if (races != null) {
                    races.clear();
                } else {
                    races = new ArrayList<>();
                }
                races.addAll(list);
                rebuildItems();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads races and rebuilds the rows each time the fragment resumes.
        loadRacesAsync();
    }

    /**
     * 加载参赛次数和正确率
     */
    private void loadRaceHonor() {
        String whereClause = WhereBuilder.buildWhereClause("uid", "courseId");
        String[] whereValue = {AssistModule.INSTANCE.getUserState().getUserId() + "", courseId + ""};
        getLoaderManager().restartLoader(honorLoaderId, null, new ModelLoader<>(RaceHonor.class, new ResultCallback<List<RaceHonor>>() {
            @Override
            public void onResult(List<RaceHonor> data) {
                // Only the first honor row is shown; the rate is formatted with 0 decimals.
                if (data != null && data.size() > 0) {
                    if (data != null && data.size() > 0) {
                        joinCountText.setText(data.get(0).getJoinedRaceCount() + "");
                        String correctRate = CommonUtils.formatPercentNumber(data.get(0).getCorrectRate(), 0);
                        correctRateText.setText(correctRate);
                    }
                }
            }
        }).setSelection(whereClause, whereValue));
    }

    @Override
    public void onItemClick(int position) {
        // The casts rely on the adapter's view types: 0 is a Race row, 1 the "display all" row, 2
        // a FinishRace row and 3 a running RaceRecord row.
        switch (adapter.getItemViewType(position)) {
            case 0:
                openRace((Race) items.get(position));
                break;
            case 1:
                showAllRaces = true;

                // With 5 upcoming races, the "display all" string is replaced in place by races 2
                // to 4 of upcomingRaces, after the two already shown.
                int getIndex = items.indexOf(getResources().getString(R.string.display_all_item));
                items.remove(getResources().getString(R.string.display_all_item));
                items.addAll(getIndex, upcomingRaces.subList(previewCount, upcomingRaces.size()));
                refreshAdapter();
                break;
            case 2:
                openFinishedRace((FinishRace) items.get(position));
                break;
            case 3:
                openBeginningRace((RaceRecord) items.get(position));
                break;
        }
    }

    //打开比赛
    private void openRace(final Race race) {
        // Opens the dialog only while server time is before the race's end time; otherwise a toast
        // asks for an update.
        if (AssistSession.getInstance().getServerTime() - TimeUtil.parseServerTime(race.getEndTime()).getTime() < 0L) {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    RaceFragmentDialog dia = new RaceFragmentDialog();
                    // The flag is set when the dialog is built and cleared in onDismiss.
                    dialogShowing = true;
                    dia.setDismissListener(DailyCompetitionFragment.this);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("race", race);
                    dia.setArguments(bundle);
                    return dia;
                }
            }, dialogTag);
        } else {
            showToast(getString(R.string.race_is_end_please_update));
        }
    }

    @ReceiveEvents(name = "message_push_raceid")
    private void showRaceDialog(int raceId) {
        // Only stores the pushed id; the next race or finished-race loader result opens it.
        pendingRaceId = raceId;
    }

    //打开进行中的比赛
    private void openBeginningRace(final RaceRecord raceBegin) {
        // Asks the server for the user's state in the running race before deciding what to open,
        // with the progress shown meanwhile.
        loadingProgress.showLoading();
        executeRequest(new UserRaceStateAction(courseId, raceBegin.getRace().getRaceId()), new RequestCallback<UserRaceState>() {
            @Override
            public void onSuccess(UserRaceState userState) {
                loadingProgress.hideLoading();
                if (userState == null) {
                    android.widget.Toast.makeText(getActivity(), getResources().getString(R.string.no_net_link), android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // Status 4 goes to the result screen with the race and state, status 9 shows the
                // race-ended toast, and any other status opens the race dialog.
                if (4 == userState.getStatus()) {
                    //到结果页
                    Intent intent = new Intent(getActivity(), EvaluationResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("race", raceBegin.getRace());
                    bundle.putSerializable("race_state", userState);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (9 == userState.getStatus()) {
                    showToast(getString(R.string.race_is_end_please_update));
                } else {
                    // Marks the race object with status 2 before handing it to the dialog.
                    raceBegin.getRace().setStatus(2);
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                        @Override
                        public DialogFragment build() {
                            RaceFragmentDialog dia = new RaceFragmentDialog();
                            dialogShowing = true;
                            dia.setDismissListener(DailyCompetitionFragment.this);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("race", raceBegin.getRace());
                            dia.setArguments(bundle);
                            return dia;
                        }
                    }, dialogTag);
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                loadingProgress.hideLoading();
                showToast(messageProvider.getMessage());
            }
        });

    }

    //打开已结束的比赛
    private void openFinishedRace(final FinishRace finishRace) {
        // Races the user joined go straight to the result screen; others first need the user's
        // state from the server.
        if (finishRace.isUserJoined()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("finish_race", finishRace);
            Intent intent = new Intent(getActivity(), EvaluationResultActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            loadingProgress.showLoading();
            executeRequest(new UserRaceStateAction(courseId, finishRace.getRaceId()), new RequestCallback<UserRaceState>() {
                @Override
                public void onSuccess(final UserRaceState userState) {
                    loadingProgress.hideLoading();
                    if (userState == null) {
                        android.widget.Toast.makeText(getActivity(), getResources().getString(R.string.no_net_link), android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Status 11 or 12 goes to the result screen with the state; any other status
                    // opens the dialog with both race and state.
                    if ((11 == userState.getStatus()) || (12 == userState.getStatus())) {
                        //到结果页
                        Intent intent = new Intent(getActivity(), EvaluationResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("finish_race", finishRace);
                        bundle.putSerializable("race_state", userState);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } else {
                        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                            @Override
                            public DialogFragment build() {
                                RaceFragmentDialog dia = new RaceFragmentDialog();
                                dialogShowing = true;
                                dia.setDismissListener(DailyCompetitionFragment.this);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("race", finishRace);
                                bundle.putSerializable("race_state", userState);
                                dia.setArguments(bundle);
                                return dia;
                            }
                        }, dialogTag);
                    }

                }

                @Override
                public void onFail(MessageProvider messageProvider) {
                    showToast(messageProvider.getMessage());
                    loadingProgress.hideLoading();
                }
            });
        }

    }

    /**
     * Background layer moves at half the scroll speed, the white layer at full speed: dy 30 from 0
     * gives offset 30 and background 15. Upward scrolls past the top clamp at 0.
     */
    private void scrollBy(int dy) {
        scrollOffset += dy;
        if (scrollOffset <= 0) {
            scrollOffset = 0;
        }
        int backOffset = (int) (scrollOffset * 0.5f);
        competitionBack.scrollTo(0, backOffset);
        whiteLayer.scrollTo(0, scrollOffset);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is paused while the fragment is stopped; rebuildItems restarts it.
        if (countDownTimer != null) {
            countDownTimer.pauseTimer();
        }
    }


    /**
     * 重建列表数据
     */
    private void rebuildItems() {
        // Rebuilds all rows from races and finishedRaces: placeholder, running race, upcoming
        // section, then finished races under day headers.
        items.clear();
        // Always present as row 0, so refreshAdapter treats a list holding only it as empty.
        items.add(Integer.valueOf(1));
        upcomingRaces.clear();
        if (races != null && races.size() > 0) {
            upcomingRaces.addAll(races);
            // Only the first race decides the timer: a positive value means it has already begun.
            long remainedTime = AssistSession.getInstance().getServerTime() - TimeUtil.parseServerTime(races.get(0).getBeginTime()).getTime();
            if (remainedTime > 0L) {
                // For a started race the timer gets the elapsed time in mode 1 and the full race
                // length as its maximum: a 10:00 to 10:30 race gives 1,800,000 ms.
                long maxTime = TimeUtil.parseServerTime(races.get(0).getEndTime()).getTime() - TimeUtil.parseServerTime(races.get(0).getBeginTime()).getTime();
                countDownTimer.setTimeMode(1);
                countDownTimer.setMillisInFuture(remainedTime);
                countDownTimer.setMaxTime(maxTime);
                items.add(new RaceRecord(remainedTime, races.get(0)));
                // The running race moves out of the upcoming list into a RaceRecord row, so the
                // "soon begin" section below lists only races that have not started.
                upcomingRaces.remove(0);
            } else {
                // For a future race the sign is flipped to time until start, stored on the race
                // and set on the timer in mode 0.
                remainedTime = TimeUtil.parseServerTime(races.get(0).getBeginTime()).getTime() - AssistSession.getInstance().getServerTime();
                races.get(0).setTime(remainedTime);
                countDownTimer.setMillisInFuture(remainedTime);
                countDownTimer.setTimeMode(0);
            }
            if (upcomingRaces.size() > 0) {
                items.add(AppContextHolder.getString(R.string.soon_begin));
                // With 5 upcoming races and the list not expanded, two are shown followed by the
                // "display all" row; with 2 or fewer all are shown.
                if (upcomingRaces.size() > previewCount && !showAllRaces) {
                    items.addAll(upcomingRaces.subList(0, previewCount));
                    items.add(AppContextHolder.getString(R.string.display_all_item));
                } else {
                    items.addAll(upcomingRaces);
                }
            }
        }
        if (finishedRaces != null && finishedRaces.size() > 0) {
            // Starts with "-1" so the first finished race always gets a header; later races add
            // one only when the "MM-dd" day changes.
            String lastTime = "-1";
            for (FinishRace race : finishedRaces) {
                //判断是否需要添加时间头
                if (!lastTime.equals(TimeUtil.getRaceTime(race.getBeginTime(), "MM-dd"))) {
                    lastTime = TimeUtil.getRaceTime(race.getBeginTime(), "MM-dd");
                    try {
                        String today = TimeUtil.dateToString(TimeUtil.longToDate(AssistSession.getInstance().getServerTime(), "yyyy-MM-dd HH:mm"), "MM-dd");
                        // Yesterday is server time minus 86,400,000 ms, formatted as "MM-dd".
                        String yesterday = TimeUtil.longToString(AssistSession.getInstance().getServerTime() - 24 * 60 * 60 * 1000, "MM-dd");

                        if (today.equals(TimeUtil.getRaceTime(race.getBeginTime(), "MM-dd"))) {
                            items.add(AppContextHolder.getString(R.string.today));
                        } else if (yesterday.equals(TimeUtil.getRaceTime(race.getBeginTime(), "MM-dd"))) {
                            items.add(AppContextHolder.getString(R.string.yesterday));
                        } else {
                            // Days other than today and yesterday use the "MM-dd" text itself as
                            // the header.
                            items.add(lastTime);
                        }
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                items.add(race);
            }
        }

        // Pause then start restarts the timer with the values just set.
        if (countDownTimer != null) {
            countDownTimer.pauseTimer();
            countDownTimer.startTimer();
        }

        refreshAdapter();
    }

    @Override
    public void onMessage(String message) {
        // Writes the timer's text into whichever visible view carries the count-down tag; if that
        // row is scrolled away nothing is shown.
        TextView tvCountDown = (TextView) recyclerView.findViewWithTag(DailyCompetitionAdapter.TAG_COUNT_DOWN);
        if (tvCountDown != null) {
            tvCountDown.setText(message);
        }
    }

    @Override
    public void onCancel() {
        // When a mode-0 count-down (waiting for a start) ends and no dialog is open, rows are
        // rebuilt so the race moves to the running section. When a mode-1 count-down ends, data is
        // re-synced, the timer stopped with max time -1, and the display set to zero.
        if (races != null && races.size() > 0 && !dialogShowing) {
            Race race = races.get(0);
            //剩余时间到了
            if (countDownTimer.getTimeMode() == 0) {
                rebuildItems();
            }
        }
        //已达到比赛最大时间
        if (1 == countDownTimer.getTimeMode()) {
            //比赛结束，刷新数据
            loadData(true);
            if (countDownTimer != null) {
                countDownTimer.pauseTimer();
                countDownTimer.setMaxTime(-1L);
            }
            onMessage("00:00:00");
        }
    }

    @Override
    public void onRefresh() {
        //courseID 在onBaseCreate没有对于的数值
        if (courseId == 0) {
            // A course chosen after onBaseCreate is picked up here, and the loaders skipped at
            // creation are started.
            courseId = UserStudyRecord.getCourseId();
            reloadLoaders();
        }
        // Pull to refresh always does a forced reload from the top.
        resetAndLoad();
    }

    public void showRefresh() {
        // Shows the refresh spinner through the 50 ms delayed post below.
        setRefreshing(true);
    }

    /**
     * true stops the spinner at once; false counts down pendingLoads and stops it only when the
     * count reaches zero.
     */
    public void onLoadDone(boolean refreshAllData) {
        if (refreshAllData) {
            setRefreshing(false);
        } else {
            pendingLoads--;
            if (pendingLoads == 0) {
                setRefreshing(false);
            }
        }
    }

    public void setRefreshing(final boolean refreshing) {
        // Posted 50 ms later; the null check covers a layout cleared before the post runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout == null) {
                    return;
                }
                refreshLayout.setRefreshing(refreshing);
            }
        }, 50);
    }


    @ReceiveEvents(name = "USER_JOIN_RACE")
    private void userJoinRace(RaceParam raceParam) {

        // Handles a join event: only a locally stored finished race that the user had not yet
        // joined is updated.
        final int courseIdForFinish = raceParam.getCourseId();
        int raceIdForFinish = raceParam.getRaceId();
        if (raceParam.isJoin()) {
            //判断比赛是否已存在,存在则更新，不存在则不更新
            QueryCondition condition = new QueryCondition();
            condition.add("uid", AssistModule.INSTANCE.getUserState().getUserId())
                    .add("courseId", courseIdForFinish)
                    .add("raceId", raceIdForFinish)
                    .add("dataType", "finish");

            FinishRace finishedRace = ModelQuery.getInstance().findOne(FinishRace.class, condition);
            // Marks it joined, adds one to its join count, saves it, tells other lists to update,
            // and bumps the honor count.
            if (finishedRace != null && !finishedRace.isUserJoined()) {
                int curJoinCount = finishedRace.getJoinCount();
                finishedRace.setUserJoined(true);
                finishedRace.setJoinCount(curJoinCount + 1);
                finishedRace.save();
                EventBus2.post("eUpdateMyRaceList");

                onRaceJoined();
            }
            // The sticky event is cleared for every join event, so it is not delivered again.
            EventBus2.clearStickyEvents(new String[]{"USER_JOIN_RACE"});
        }
    }

    /**
     * Adds one to the stored joined-race count for the fragment's courseId, which may differ from
     * the event's course, then sends a RemoveRecordAction for that course.
     */
    private void onRaceJoined() {
        QueryCondition condition = new QueryCondition();
        condition.add("uid", AssistModule.INSTANCE.getUserState().getUserId())
                .add("courseId", courseId);
        RaceHonor honor = ModelQuery.getInstance().findOne(RaceHonor.class, condition);
        if (honor != null) {
            honor.setJoinedRaceCount(honor.getJoinedRaceCount() + 1);
            honor.save();
        }

        // Both results count down pendingLoads through onLoadDone(false).
        executeRequest(new RemoveRecordAction(courseId), new RequestCallback<None>() {
            @Override
            public void onSuccess(None result) {
                onLoadDone(false);
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
                onLoadDone(false);
            }
        });
    }

    @Override
    public void onDismiss() {
        // Lets onCancel rebuild rows again once the race dialog is gone.
        dialogShowing = false;
    }
}
