/*
 * Shows a paged list of the user's courses or books, chosen by the entry type read from saved
 * state or arguments. onBaseCreate finds the views, reads preferences, builds the adapter and
 * listeners, then loads page 1. fetchPage sends the course or book request by entryType, and its
 * callbacks write into the items list that the adapter also holds. Scrolling near the end of the
 * list requests the next page, and isLoading keeps requests from overlapping. If the first load
 * fails, an error layout offers a retry; in course mode it also offers courses cached in the local
 * database.
 */
package com.nd.android.lesson.course.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.BookDetailActivity;
import com.nd.android.lesson.course.detail.EvaluationItem;
import com.nd.android.lesson.model.BookOrderWapper;
import com.nd.android.lesson.model.MyBook;
import com.nd.android.lesson.model.MyCourseItem;
import com.nd.android.lesson.model.MyCoursesWithLiveInfo;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.support.DownloadDbHelper;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class MyCoursesFragment extends TrackAssistFragment {
    /**
     * Key for the entry type in intent extras, fragment arguments and saved state; the activity
     * also builds its fragment tag from it.
     */
    public static final String ENTRY_TYPE = "entry_type";

    /**
     * COURSE selects the course request and type-2 items; BOOK selects the book request, type-3
     * items and the book title, button and empty-state texts.
     */
    public static final int COURSE = 0;
    public static final int BOOK = 1;

    /**
     * Items requested per page, and the divisor when the next page number is worked out from the
     * item count.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * How many items from the end the last visible row must reach to start the next load: with 20
     * items, reaching position 15 triggers it.
     */
    private static final int TRIGGER_PAGE = 5;
    /**
     * Set in onBaseCreate; Bundle.getInt gives 0 (COURSE) when the key is absent.
     */
    @Restore
    private int entryType;
    private RelativeLayout networkFailLayout;
    private RelativeLayout noSignUpLayout;
    private RelativeLayout addCourseLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayoutManager layoutManager;
    private MyCourseAdapter adapter;
    /**
     * The adapter receives this same list and later re-receives it, so items are changed in place.
     * Entries are type 2 (course), 3 (book) or 4 (end footer).
     */
    private List<EvaluationItem> items = new ArrayList<>();

    private TextView checkOfflineText;
    /**
     * 1-based page number; a response for page 1 replaces the list, while any other page is
     * appended.
     */
    private int pageIndex = 1;
    /**
     * Total reported by the server; more pages are requested only while it exceeds items.size().
     */
    private int totalCount;
    /**
     * Set by the scroll listener before a page load and cleared in both callbacks of the request,
     * so one load runs at a time.
     */
    private boolean isLoading;

    private SharedPreferences counselPrefs;
    private boolean newFeatureShown;
    /**
     * Built from the user id and session status, so each user and status combination has its own
     * flag.
     */
    private String counselKey;

    private ImageView noPaperImage;
    private TextView noResultText;
    private TextView buyTipText;
    private TextView addCourseText;

    private SharedPreferences unreadMsgPrefs;
    private String unreadMsgKey;
    private TextView unreadMsgCountView;
    private ImageView redDotView;
    /**
     * Holds only the most recent network request, which onDestroy cancels.
     */
    private Subscription subscription;

    public static MyCoursesFragment newInstance() {
        return new MyCoursesFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_course;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // After recreation the saved state wins over the original arguments.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        entryType = bundle.getInt(ENTRY_TYPE);
        // Order matters: views must exist before they are used, and setupRecyclerView must run
        // before bindListeners, which uses adapter and layoutManager.
        initViews();
        initCounselPrefs();
        initUnreadPrefs();
        initPlaceholder();
        setupRecyclerView();
        bindListeners();
        refresh();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.btn_back);
        titleView = (TextView) findView(R.id.tv_header_title);
        unreadMsgCountView = (TextView) findView(R.id.tv_unreadmsg_count);
        redDotView = (ImageView) findView(R.id.iv_red_dot);
        recyclerView = (RecyclerView) findView(R.id.rv_my_course);
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.srl_my_course);

        networkFailLayout = (RelativeLayout) findView(R.id.rl_network_connet_fail);
        noSignUpLayout = (RelativeLayout) findView(R.id.rl_no_has_sign_up_lesson);
        addCourseLayout = (RelativeLayout) findView(R.id.rl_add_course);
        checkOfflineText = (TextView) findView(R.id.tv_check_off_line_course);
        noPaperImage = (ImageView) findView(R.id.iv_no_paper);
        noResultText = (TextView) findView(R.id.tv_paper_select_no_result);
        buyTipText = (TextView) findView(R.id.tv_buy_tip);

        // Book mode swaps the title and button text, and hides the add button while the session is
        // enabled but not shown.
        if (entryType == BOOK) {
            titleView.setText(R.string.my_books);
            addCourseText = (TextView) findView(R.id.tv_add_course);
            addCourseText.setText(R.string.buy_books);
            if (AssistSession.getInstance().isEnabled() && !AssistSession.getInstance().isShown()) {
                addCourseLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response clear the list before adding.
                resetAndFetch();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int loadPosition = adapter.getItemCount() - TRIGGER_PAGE;
                // Loads only while scrolling down (dy > 0), past the trigger position, with no
                // load running and more items left on the server.
                if (dy > 0 && lastPosition >= loadPosition && !isLoading && totalCount > items.size()) {
                    // Set before the call so further scroll events during the request do not start
                    // another load.
                    isLoading = true;
                    loadNextPage();
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opening an item needs the network, so the tap stops here without it.
                if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
                    showToast(getString(R.string.no_net_and_no_course));
                    return;
                }
                EvaluationItem evaluationItem = items.get(position);
                // Type 2 opens course study with the id narrowed to int; type 3 opens book
                // details; footer type 4 does nothing.
                if (evaluationItem.getType() == 2) {
                    MyCourseItem myCourseItem = (MyCourseItem) evaluationItem.getData();
                    CourseStudyActivity.launch(getActivity(), (int) myCourseItem.getCourseId(), false);
                } else if (evaluationItem.getType() == 3) {
                    MyBook myBook = (MyBook) evaluationItem.getData();
                    BookDetailActivity.start(getActivity(), myBook.getCoursId(), myBook.getCourseTitle());
                }
            }
        });
        addCourseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the event before closing, so whatever listens for it can show more
                // courses.
                EventBus2.post("ADD_MORE_COURSE");
                getActivity().finish();
            }
        });
        networkFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkFailLayout.setVisibility(View.GONE);
                // Retries from page 1 after hiding the error layout.
                refresh();
            }
        });
        checkOfflineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkFailLayout.setVisibility(View.GONE);
                // Falls back to courses stored in the local database instead of the network.
                loadOwnCourses();
            }
        });
    }

    /**
     * Loads the user's courses cached in the local database and marks those with downloaded resources.
     */
    private void loadOwnCourses() {
        // Restricts the local query to rows whose uid is the current user's id.
        final QueryCondition condition = new QueryCondition("uid",
                AssistModule.INSTANCE.getUserState().getUserId());
        // defer postpones the query until subscription, so with subscribeOn(io) it runs off the
        // main thread.
        Observable.defer(new Func0() {
            @Override
            public Observable<List<MyCourseItem>> call() {
                return Observable.just(new Select().from(MyCourseItem.class)
                        .where(condition.getWhereClause(), condition.getWhereArgs())
                        .execute());
            }
        }).doOnNext(new Action1<List<MyCourseItem>>() {
            @Override
            public void call(List<MyCourseItem> myCourseItems) {
                // Still on the io thread, marks every cached course whose id is among the
                // downloaded course ids before results reach the UI.
                List<Long> downloadedCourseIds = DownloadDbHelper.getDownloadedCourseIds();
                if (downloadedCourseIds != null && downloadedCourseIds.size() > 0) {
                    for (MyCourseItem item : myCourseItems) {
                        if (downloadedCourseIds.contains(item.getCourseId())) {
                            item.setHasDownResource(true);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MyCourseItem>>() {
            @Override
            public void call(List<MyCourseItem> result) {
                // Nothing cached for this user shows the empty layout.
                if (result == null || result.isEmpty()) {
                    showEmptyState();
                } else {
                    // Cached courses are appended to items as type-2 entries.
                    for (MyCourseItem item : result) {
                        items.add(new EvaluationItem(2, item));
                    }
                    adapter.setCourseItems(items);
                    adapter.notifyDataSetChanged();
                    showListState();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed query only shows the error message as a toast.
                showToast(throwable.getMessage());
            }
        });
    }

    private void loadNextPage() {
        // The next page follows from the items shown: 20 items gives 20 / 10 + 1 = 3.
        pageIndex = adapter.getItemCount() / PAGE_SIZE + 1;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        fetchPage();
    }

    private void initCounselPrefs() {
        counselPrefs = getActivity().getSharedPreferences("IS_COUNSEL_IS_NEW_FEATURES", Context.MODE_PRIVATE);
        counselKey = "IS_COUNSEL_IS_NEW_FEATURES" + AssistModule.INSTANCE.getUserState().getUserId()
                + AssistSession.getInstance().getStatus();
        newFeatureShown = counselPrefs.getBoolean(counselKey, false);
    }

    private void initUnreadPrefs() {
        unreadMsgPrefs = getActivity().getSharedPreferences("CACHE_XN_UNREAD_MSG", Context.MODE_PRIVATE);
        unreadMsgKey = "CACHE_XN_UNREAD_MSG" + AssistModule.INSTANCE.getUserState().getUserId();
    }

    private void initPlaceholder() {
    }

    private void setupRecyclerView() {
        swipeRefresh.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        swipeRefresh.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyCourseAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    private void refresh() {
        // Skips when a refresh is already running. Posting to the view delays the fetch until the
        // UI thread handles its queued messages.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    fetchPage();
                }
            });
        }
    }

    private void fetchPage() {
        // Any entryType other than COURSE takes the book path.
        showRefreshing();
        if (entryType == COURSE) {
            fetchCoursePage();
        } else {
            fetchBookPage();
        }
    }

    private void fetchBookPage() {
        // Requests page pageIndex of PAGE_SIZE book orders on the io thread and handles the reply
        // on the main thread.
        subscription = CourseApi.getBookOrders(pageIndex, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BookOrderWapper>() {
                    @Override
                    public void call(BookOrderWapper wapper) {
                        // Both callbacks clear the loading flag and spinner, so later scrolls can
                        // request again.
                        isLoading = false;
                        hideRefreshing();
                        if (pageIndex == 1) {
                            items.clear();
                        }
                        totalCount = wapper.getCount();
                        // A count of 0 shows the empty layout, even when it arrives for a later
                        // page.
                        if (totalCount == 0) {
                            showEmptyState();
                        } else {
                            for (MyBook item : wapper.getItems()) {
                                items.add(new EvaluationItem(3, item));
                            }
                            showItems();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isLoading = false;
                        hideRefreshing();
                        // A failure after items were loaded leaves the current list on screen;
                        // only an empty list shows the error layout.
                        if (items.isEmpty()) {
                            showErrorState();
                        }
                    }
                });
    }

    private void fetchCoursePage() {
        // Same paging flow as the book request, with course items added as type 2.
        subscription = CourseApi.getMyCoursesWithLive(pageIndex, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MyCoursesWithLiveInfo>() {
                    @Override
                    public void call(MyCoursesWithLiveInfo courses) {
                        isLoading = false;
                        hideRefreshing();
                        if (pageIndex == 1) {
                            items.clear();
                        }
                        totalCount = courses.getTotalCount();
                        if (totalCount == 0) {
                            showEmptyState();
                        } else {
                            for (MyCourseItem item : courses.getItems()) {
                                items.add(new EvaluationItem(2, item));
                            }
                            showItems();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isLoading = false;
                        hideRefreshing();
                        if (items.isEmpty()) {
                            showErrorState();
                            // Only course mode offers the link to cached offline courses.
                            checkOfflineText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Hands the list to the adapter, adds the end footer when due, and switches to the list view.
     */
    protected void showItems() {
        // Append a footer item once everything has been loaded
        if (items.size() >= totalCount && totalCount > 3) {
            // With totalCount 12, the footer goes in once 12 items are loaded, making 13;
            // totalCount is then below items.size(), so scrolling stops loading.
            items.add(new EvaluationItem(4, 1));
        }
        // The whole list is redrawn, not just the rows that were added.
        adapter.setCourseItems(items);
        adapter.notifyDataSetChanged();
        showListState();
    }

    private void showRefreshing() {
        // Posted to the view so the spinner changes on the UI thread, in the order the calls were
        // queued.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void hideRefreshing() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void resetAndFetch() {
        // Page 1 makes the response clear the list before adding.
        pageIndex = 1;
        fetchPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request so its callbacks do not update views after the fragment is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Each of these three methods shows exactly one of the list, the empty layout and the error
     * layout.
     */
    private void showListState() {
        noSignUpLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        networkFailLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        // Only book mode replaces the image and texts; course mode keeps the layout's own content.
        if (entryType == BOOK) {
            noPaperImage.setImageResource(R.drawable.ic_no_book_data);
            noResultText.setText(R.string.has_no_buy_book);
            buyTipText.setText(R.string.can_choise_book_in_book_list);
        }
        noSignUpLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        networkFailLayout.setVisibility(View.GONE);
    }

    private void showErrorState() {
        noSignUpLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        networkFailLayout.setVisibility(View.VISIBLE);
    }
}
