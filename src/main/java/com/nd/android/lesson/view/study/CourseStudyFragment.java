/*
 * Drives a course study screen: a header with the course title and validity date, a flattened
 * catalog of chapters and lessons in a RecyclerView, an "open more chapters" bar, and a bottom bar
 * that either resumes study or points to a live lesson. Cached course and chapter data are read
 * from LessonStorage on an IO thread, and the presenter delivers fresh data later; both paths end
 * in showChapter, which stores courseInfo and currentChapter, rebuilds catalogItems and then
 * restyles every view from that shared state. Purchases go through openChapter's buy dialog and
 * playback goes through openResource, and both stop early for an ended sale, an expired course or
 * an uncollected agreement. Event-bus handlers and the bridge-exported methods let other screens
 * refresh progress, queue a live lesson and read the catalog.
 */
package com.nd.android.lesson.view.study;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.model.TrailParams;

import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.android.bk.qa.view.create.CreateQuestionActivity;
import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.course.util.PriceUtils;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.NativeStudyProgress;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.OrderInfoResponse;
import com.nd.android.lesson.model.OrderRelationGift;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.service.api.facade.OrderApi;
import com.nd.android.lesson.support.DownloadDbHelper;
import com.nd.android.lesson.support.LessonNavigator;
import com.nd.android.lesson.view.activity.CourseDownloadActivity;
import com.nd.android.lesson.view.adapter.Up91UserRecordPolicy;
import com.nd.android.lesson.view.fragment.CourseBuyDialogFragment;
import com.nd.android.lesson.view.fragment.GiftNotifyDialog;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bridge.BridgeManager;
import com.nd.hy.android.commons.bridge.ann.ExportMethod;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.util.SafeAsyncTask2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.FragmentBuilder;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.util.QiYuUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.base.TrackBaseFragment;
import com.nd.hy.android.hermes.assist.view.fragment.CommenNotifyDialog;
import com.nd.hy.android.hermes.assist.view.fragment.ShareFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class CourseStudyFragment extends TrackBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CatalogAdapter.CatalogListener, CourseStudyContract.StudyView {

    private static final String KEY_COURSE_ID = "COURSE_ID";
    private static final String KEY_IS_AGREEMENT = "is_agreement";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_IS_FIRST = "IS_FIRST_OPEN";
    /**
     * Course id from the arguments; it keys the cache lookups, the download record policy, orders,
     * the share and consult data and the agreement URL.
     */
    @Restore(KEY_COURSE_ID)
    private int courseId;
    @Restore(KEY_ORDER_ID)
    private String orderId;
    /**
     * True when the screen opens right after the course was opened; showCourseOpenDialog shows its
     * success dialog only while this is true and clears it, and the gift dialog checks it before
     * showing the agreement page.
     */
    @Restore(KEY_IS_FIRST)
    private boolean isFirst;
    /**
     * Holds this default only until the arguments are restored; applyAgreementState later
     * overwrites it from the course's price strategy whenever one is present.
     */
    @Restore(KEY_IS_AGREEMENT)
    private boolean isAgreement = false;
    /**
     * Whether the agreement information has been collected; while isAgreement is true and this is
     * false, openResource shows the agreement page instead of playing. It is set by the
     * AGREEMENT_INFO_COLLECT_SUCCESS event and by the presenter through setRefreshing.
     */
    private boolean agreementCollected = false;

    //ui
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBarCircularIndeterminate loadingBar;
    private RelativeLayout networkFailLayout;
    private TextView liveTitleText;
    private TextView liveTimeText;
    private RelativeLayout liveBottomLayout;
    private LinearLayout openMoreLayout;
    private TextView noOpenChapterText;
    private TextView openNowText;
    private ImageView openMoreArrow;
    private ImageView openMoreIcon;
    private RelativeLayout infoLayout;
    private TextView courseNameText;
    private TextView effectiveDayText;
    private TextView effectToText;
    private TextView goDetailText;
    private TextView goDownloadText;
    private RelativeLayout goCommentLayout;
    private ImageView commentIcon;
    private TextView goCommentText;
    private TextView createQuestionText;
    private ImageView commentDot;
    private ImageView counselIcon;
    private RelativeLayout bottomStateLayout;
    private TextView lastStudyText;
    private TextView continueText;
    private ImageView bottomArrow;
    private ImageButton shareButton;
    private RelativeLayout headerLayout;
    private ImageView livingIcon;

    /**
     * Created on the first refreshCatalog call and reused afterwards.
     */
    private CatalogAdapter studyAdapter;
    /**
     * Flat list of Chapter and LessonResource objects in display order. It is shared by reference
     * with the adapter and with the exported GetCatalog method, and it is cleared and refilled in
     * place rather than replaced.
     */
    private List<Object> catalogItems = new ArrayList<>();
    /**
     * Assigned only through accept.
     */
    private CourseStudyContract.StudyPresenter presenter;

    //current data state
    private CourseInfo courseInfo;
    /**
     * Root of the chapter tree: its children are the top-level chapters, and it also supplies the
     * free and fee-collecting chapter lists.
     */
    private Chapter currentChapter;
    /**
     * Live lesson chosen by hasLiveResource: the one on air now, or else the earliest upcoming
     * one, or null when neither exists. continueStudy and updateLiveState read it.
     */
    private LessonResource liveResource;
    /**
     * Latest locally stored study progress, reloaded on each showLastStudyState call; when
     * present, continueStudy prefers it over the server's last-view record.
     */
    private NativeStudyProgress nativeProgress;

    /**
     * Packs the four values into the fragment's arguments under the KEY constants, so they survive
     * recreation and are restored into the annotated fields.
     */
    public static CourseStudyFragment newInstance(int id, boolean isFirst, String orderId, boolean isAgreement) {
        return FragmentBuilder.of(new CourseStudyFragment())
                .putInt2(KEY_COURSE_ID, id)
                .putBoolean2(KEY_IS_FIRST, isFirst)
                .putString2(KEY_ORDER_ID, orderId)
                .putBoolean2(KEY_IS_AGREEMENT, isAgreement)
                .build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_study;
    }

    /**
     * The setup order matters: views must exist before the presenter and the cached data touch
     * them, and presenter.onRefreshRequested needs the presenter that initPresenter attaches
     * through accept. The consult icon is hidden only when the online parameter
     * CourseDetailsHasOpenCounsel reads exactly "off"; any other value, including a missing one,
     * keeps it.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        BridgeManager.register(this);
        initViews();
        initPresenter();
        initRecordPolicy();
        loadCourseData();
        presenter.onRefreshRequested();
        if ("off".equals(OnlineParamUtils.getParamValueWithParamName("CourseDetailsHasOpenCounsel"))) {
            counselIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Places a zero-amount order for the chapters marked free, then asks the presenter to refresh.
     * Nothing is ordered when chapter data or free chapters are missing, when the fixed validity
     * date has passed, when there is no price strategy, or when the sale status id is 1, the
     * status openChapter reports as sale ended.
     */
    private void requestFreeChapterOrder() {
        if (currentChapter == null) {
            return;
        }

        List<Chapter> chapterList = currentChapter.getFreeChapterList();
        if (courseInfo == null || chapterList == null || chapterList.isEmpty()) {
            return;
        }
        if (courseInfo.getValidType() == 2 //2逻辑：如果是固定日期有效，则根据固定有效日期对比系统时间
                && DateUtil.formatLong(courseInfo.getValidDate()) - AssistSession.getInstance().getServerTime() < 0) {
            return;
        }

        OrderInfoRequest orderInfoRequest = new OrderInfoRequest();
        List<Long> resSubIds = new ArrayList<>();
        PriceStrategy priceStrategy = courseInfo.getPriceStrategy();
        if (priceStrategy == null || PriceUtils.getSaleStatus(priceStrategy).getId() == 1) {
            return;
        }

        // Sale type 1 orders the course as a whole: only a course whose max price is 0 qualifies,
        // and the single sub id 0 is sent. Any other sale type orders each free chapter by its
        // catalog id, so free chapters 11 and 12 give resSubIds [11, 12].
        if (priceStrategy.getSaleType() == 1) {
            if (priceStrategy.getMaxPrice() != 0) {
                return;
            }
            resSubIds.add(0L);
        } else {
            for (Chapter chapter : chapterList) {
                resSubIds.add(chapter.getCatalogId());
            }
        }

        orderInfoRequest.setResSubIds(resSubIds);
        orderInfoRequest.setResId(courseId);
        orderInfoRequest.setResType(courseInfo.getType());
        orderInfoRequest.setAmount(0);
        // The request runs on an IO thread and the refresh runs on the main thread; a failed order
        // is dropped silently, leaving the screen as it was.
        OrderApi.createOrderRx(orderInfoRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OrderInfoResponse>() {
            @Override
            public void call(OrderInfoResponse orderInfoResponse) {
                presenter.refresh();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });


    }

    /**
     * Reads the cached course and chapter tree on an IO thread, then shows them on the main
     * thread. The fields are replaced only when both rows exist, so a partial cache leaves them
     * null, showChapter returns at once, and the presenter's own load fills the screen.
     */
    private void loadCourseData() {
        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                CourseInfo courseInfo = LessonStorage.queryCourseInfo(courseId);
                Chapter chapter = LessonStorage.queryChapter(courseId);
                if (courseInfo != null && chapter != null) {
                    CourseStudyFragment.this.courseInfo = courseInfo;
                    CourseStudyFragment.this.currentChapter = chapter;
                }
                return Observable.just((Void) null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showChapter(courseInfo, currentChapter);
            }
        });
    }

    /**
     * Central render path, reached from the cache load, from the presenter and from offline
     * progress updates; null input changes nothing. refreshCatalog must run before refreshViews
     * because the live-lesson search and continueStudy read the rebuilt catalogItems.
     */
    @Override
    public void showChapter(final CourseInfo courseInfo, Chapter chapter) {
        if (courseInfo == null || chapter == null){
            return;
        }
        if (courseInfo.isQuesiotnEnable()){
            createQuestionText.setVisibility(View.VISIBLE);
        }
        applyAgreementState(courseInfo);
        this.courseInfo = courseInfo;
        this.currentChapter = chapter;
        requestFreeChapterOrder();
        setRefreshVisible(true);
        refreshCatalog();
        refreshViews();
    }

    /**
     * Copies the agreement flag from the price strategy and calls presenter.onStop when an
     * agreement is required but not yet collected. A null price strategy keeps the previous
     * isAgreement value.
     */
    private void applyAgreementState(CourseInfo courseInfo) {
        PriceStrategy priceStrategy = courseInfo.getPriceStrategy();
        if (priceStrategy == null) {
            return;
        }
        isAgreement = priceStrategy.isAgreement();
        if (isAgreement && !agreementCollected) {
            presenter.onStop();
        }
    }

    /**
     * A null gift, or one with no prize items, falls back to the course-opened dialog, which
     * itself appears only while isFirst is true.
     */
    @Override
    public void showGift(OrderRelationGift orderRelationGift) {
        if (orderRelationGift ==null || orderRelationGift.getPrizeItems().isEmpty()){
            showCourseOpenDialog();
        }else{
            showGiftDialog(orderRelationGift);
        }
    }

    /**
     * The presenter's flag is stored as agreementCollected, so it directly decides whether
     * openResource plays or shows the agreement page.
     */
    @Override
    public void setRefreshing(boolean refresh) {
        this.agreementCollected = refresh;
    }

    /**
     * Configures the shared download helper with this course's task filter and document type
     * before any download screen is launched from here.
     */
    private void initRecordPolicy() {
        Up91UserRecordPolicy policy = new Up91UserRecordPolicy(courseId);
        CourseDownloadHelper.setExtraData(policy.getTaskFilter());
        CourseDownloadHelper.setDocumentType(policy.getDocType());    //记录资源类型
    }

    private void initPresenter() {
        new StudyPresenter(this, courseId, isFirst, orderId);

    }


    /**
     * Looks up every view once; the click listeners are attached later, in refreshViews, after
     * course data is available.
     */
    private void initViews() {
        recyclerView = findView(R.id.rv_course_study);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        loadingBar = findView(R.id.pb_loading);
        networkFailLayout = findView(R.id.rl_network_connet_fail);
        swipeRefresh = findView(R.id.srl_course_study);
        swipeRefresh.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ThemeManager.getThemeResourceId(R.attr.color_common_bg));

        counselIcon = findView(R.id.iv_right_counsel);
        headerLayout = findView(R.id.header);
        livingIcon = findView(R.id.iv_living);
        liveTitleText = findView(R.id.tv_live_title);
        liveTimeText = findView(R.id.tv_live_time);
        liveBottomLayout = findView(R.id.rl_live_bottom);
        openMoreLayout = findView(R.id.ll_open_more);
        noOpenChapterText = findView(R.id.tv_no_open_chapter);
        openNowText = findView(R.id.tv_open_now);
        openMoreArrow = findView(R.id.iv_open_more_arrow);
        openMoreIcon = findView(R.id.iv_open_more);
        infoLayout = findView(R.id.rl_info);
        courseNameText = findView(R.id.tv_course_name);
        effectiveDayText = findView(R.id.tv_effective_day);
        effectToText = findView(R.id.tv_effect_to);
        goDetailText = findView(R.id.tv_go_detail);
        goDownloadText = findView(R.id.tv_go_download);
        goCommentLayout = findView(R.id.rl_go_comment);
        commentIcon = findView(R.id.iv_comment);
        goCommentText = findView(R.id.tv_go_comment);
        commentDot = findView(R.id.iv_comment_dot);
        createQuestionText = findView(R.id.tv_go_create_question);
        bottomStateLayout = findView(R.id.rl_bottom_state);
        lastStudyText = findView(R.id.tv_last_study);
        continueText = findView(R.id.tv_continue);
        bottomArrow = findView(R.id.iv_bottom_arrow);
        shareButton = findView(R.id.ib_share);
        // The share button is hidden when StringUtils.isEmpty returns true for SHARE_CONFIG.
        if (StringUtils.isEmpty(BaseConfig.SHARE_CONFIG)){
            shareButton.setVisibility(View.GONE);
        }


        // Pull-to-refresh is enabled only while the first item is fully visible.
        // findFirstCompletelyVisibleItemPosition returns -1 for an empty list, which the <= 0 test
        // also accepts, so an empty catalog can still be refreshed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });


    }

    /**
     * Called on every refreshViews, and setting the same listener again just replaces it. Because
     * binding waits for the first showChapter, click handlers that read courseInfo become
     * reachable only after it has been set.
     */
    private void bindClickListeners() {
        goDownloadText.setOnClickListener(this);
        goCommentLayout.setOnClickListener(this);
        counselIcon.setOnClickListener(this);
        goDetailText.setOnClickListener(this);
        bottomStateLayout.setOnClickListener(this);
        openMoreLayout.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        shareButton.setOnClickListener(this);
        createQuestionText.setOnClickListener(this);
    }


    @Override
    public void accept(CourseStudyContract.StudyPresenter presenter) {
        this.presenter = presenter;
    }



    /**
     * Rebuilds catalogItems from currentChapter. The adapter, layout manager and null item
     * animator are set up once on the first call; later calls only push the new list and course
     * and redraw every row.
     */
    public void refreshCatalog() {
        catalogItems.clear();
        collectCatalogItems(currentChapter);
        if (studyAdapter == null) {
            studyAdapter = new CatalogAdapter(getActivity(), getChildFragmentManager(), catalogItems, courseInfo, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(studyAdapter);
        }
        studyAdapter.updateData(catalogItems, courseInfo);
        studyAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses between two styles. The expired style (course opened but no longer valid) disables
     * download and comment, greys the header and shows a renew prompt. The normal style shows the
     * open-more bar only if some top-level chapter is unbought. When the bar is visible and the
     * sale status id is 1, it is then overridden with the sale-ended text and disabled, while
     * still showing the unbought count.
     */
    private void applyCourseStateStyle() {
        if (courseInfo.isOpen() && !courseInfo.isValid()) {
            goDownloadText.setEnabled(false);
            goCommentLayout.setClickable(false);
            commentIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_course_comment_unable));
            goCommentText.setEnabled(false);
            headerLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_course_unable));
            infoLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_course_unable));
            effectiveDayText.setTextColor(ThemeManager.getThemeColor(R.attr.color_course_unable));
            openMoreLayout.setVisibility(View.VISIBLE);
            openMoreLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.no_master));
            noOpenChapterText.setText(R.string.course_expired);
            openNowText.setText(R.string.renew);
            openNowText.setTextColor(ThemeManager.getThemeColor(R.attr.clr_header_font));
            openMoreArrow.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_arrow_solid_white_solid_black));
        } else {
            goDownloadText.setEnabled(true);
            goCommentLayout.setClickable(true);
            commentIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_course_comment));
            goCommentText.setEnabled(true);
            headerLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_primary_blue));
            infoLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_primary_blue));
            effectiveDayText.setTextColor(ThemeManager.getThemeColor(R.attr.color_primary_blue));
            int count = countUnpurchasedChapters();
            if (count == 0) {
                openMoreLayout.setVisibility(View.GONE);
            } else {
                openMoreLayout.setVisibility(View.VISIBLE);
                openMoreLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_question_page));
                openNowText.setText(R.string.open_more_now);
                openNowText.setTextColor(ThemeManager.getThemeColor(R.attr.primary_textcolor));
                openMoreArrow.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_open_more_arrow));
                noOpenChapterText.setText(buildUnpaidChapterText(count));
            }
        }
        // The bar is hidden only in the normal style with zero unbought chapters, and nothing
        // below applies then.
        if (openMoreLayout.getVisibility() == View.GONE) {
            return;
        }
        PriceStrategy priceStrategy = courseInfo.getPriceStrategy();
        if (priceStrategy != null && PriceUtils.getSaleStatus(priceStrategy).getId() == 1) {
            openMoreLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_question_page));
            openNowText.setText(R.string.course_has_sale_end);
            openNowText.setTextColor(AppContextHolder.getColor(R.color.red_fc0018));
            openMoreArrow.setVisibility(View.GONE);
            // The text view is disabled before buildUnpaidChapterText runs, so the count is bold
            // but keeps the default colour instead of the highlight.
            noOpenChapterText.setEnabled(false);
            openMoreLayout.setEnabled(false);
            openMoreIcon.setEnabled(false);
            noOpenChapterText.setText(buildUnpaidChapterText(countUnpurchasedChapters()));
        }

    }


    /**
     * Formats the unbought-chapter count and styles the part between the characters 有 and 个. With
     * count 3 the text is 您还有 3 个章节未开通: 有 is at index 2 and 个 at index 6, so the span covers
     * indices 3 to 6, the number with its surrounding spaces. The highlight colour switches for
     * the night theme and is applied only while noOpenChapterText is enabled; bold is always
     * applied.
     */
    private SpannableStringBuilder buildUnpaidChapterText(int count) {
        String str = String.format("您还有 %d 个章节未开通", count);
        final SpannableStringBuilder span = new SpannableStringBuilder(str);
        int start = str.indexOf("有") + 1;
        int end = str.indexOf("个");
        String CUSTOM_COLOR = "#ff9f38";
        if (ThemeManager.getThemeId() == R.style.Theme_App_Night) {
            CUSTOM_COLOR = "#c29341";
        }
        if (noOpenChapterText.isEnabled()) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor(CUSTOM_COLOR)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Counts only the direct children of currentChapter whose hasBuy is 0; nested chapters are not
     * visited. Children with hasBuy 1, 0, 0 give 2, and a null or empty list gives 0.
     */
    private int countUnpurchasedChapters() {
        if (currentChapter == null) {
            return 0;
        }
        List<Chapter> chapters = currentChapter.getChapters();
        if (chapters == null || chapters.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (Chapter chapter : chapters) {
            if (chapter.getHasBuy() == 0) {
                count++;
            }
        }
        return count;
    }


    /**
     * Recomputes liveResource from scratch on every call. It stops at the first lesson that is
     * live now and returns true. Otherwise it returns true if an upcoming live lesson was noted,
     * so the bottom bar shows live details in both cases.
     */
    private boolean hasLiveResource() {
        this.liveResource = null;
        if (catalogItems != null) {
            for (Object object : catalogItems) {
                if (object instanceof LessonResource) {
                    final LessonResource lr = (LessonResource) object;
                    if (isResourceLiveNow(lr)) {
                        return true;
                    }
                }
            }
        }
        return liveResource == null ? false : true;

    }

    /**
     * Only resource type 101 counts as a live lesson, and both offsets are in milliseconds of
     * server time. With server time 10:00, a lesson from 9:00 to 11:00 has both offsets at or
     * above zero, so it gets state 1 and is live. A lesson at 14:00 has a negative start offset
     * and gets state 2 if it begins earlier than the current candidate, so a 16:00 lesson seen
     * afterwards does not replace it. A lesson that has already ended matches neither branch.
     */
    private boolean isResourceLiveNow(LessonResource lr) {
        if (lr != null && lr.getResourceType() == 101) {
            long startLiveTime = AssistSession.getInstance().getServerTime() - DateUtil.formatLong(lr.getBeginTime());
            long endLiveTime = DateUtil.formatLong(lr.getEndTime()) - AssistSession.getInstance().getServerTime();
            if (startLiveTime >= 0 && endLiveTime >= 0) {
                lr.setLiveState(1);
                liveResource = lr;
                return true;
            } else if (startLiveTime < 0
                    && (liveResource == null || DateUtil.formatLong(liveResource.getBeginTime()) > DateUtil.formatLong(lr.getBeginTime()))) {
                lr.setLiveState(2);
                liveResource = lr;
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Several branches read courseInfo directly. They are reachable only after refreshViews
        // has bound the listeners, which happens after courseInfo is set.
        int i = view.getId();
        if (i == R.id.tv_go_download) {
            CourseDownloadActivity.launch(getActivity(), courseId, true);
            CloudAtlas.endPage("COURSE_STUDY_DOWNLOAD_CLICK");
        } else if (i == R.id.rl_go_comment) {
            if (commentDot.getVisibility() == View.VISIBLE) {
                commentDot.setVisibility(View.GONE);
            }
            // Hides the new-comment dot before handing over to the presenter, so it stays hidden
            // until showCommentDot is called again.
            presenter.attachContext(getActivity());
        } else if (i == R.id.tv_go_detail) {
            CourseDetailActivityV2.start(getActivity(), courseId, courseInfo.getTitle());
        } else if (i == R.id.ll_open_more) {
            // Catalog id 0 preselects no specific chapter in the buy dialog.
            openChapter(0);
        } else if (i == R.id.iv_right_counsel) {
            // When the customer-service SDK is initialized, the chat opens with a product card.
            // Otherwise the fallback chat gets a trail with the page title and course URL, the
            // course id is stored as the session's last-time value, and the click is logged to
            // both analytics services.
            if (QiYuUtils.isInit()) {
                startQiYuChat();
            } else {
                TrailParams trailParams = new TrailParams();
                trailParams.ttl = AppContextHolder.getString(R.string.course_study_page) + courseInfo.getTitle();
                trailParams.url = BaseConfig.WEB_HOST + "/course/" + courseId;
                AssistSession.getInstance().setChatSession(trailParams);
                AssistSession.getInstance().setLastTime((long) courseId);
                CounselChatUtils.toCounselChat(getActivity());
                HashMap<String, String> map = new HashMap<>();
                map.put("from", "courseStudyPage");
                MobclickAgent.onEvent(getActivity(), "COUNCEL_CLICK", map);
                CloudAtlas.trackEvent("COUNCEL_CLICK", map);
            }

        } else if (i == R.id.rl_bottom_state) {
            continueStudy();
        } else if (i == R.id.ib_share) {
            // Without course data a blank share fragment is shown; otherwise the title, subtitle
            // and course id fill it.
            ShareFragment shareFragment;
            if (courseInfo == null) {
                shareFragment = new ShareFragment();
            } else {
                shareFragment = ShareFragment.newInstance(courseInfo.getTitle(), courseInfo.getSubTitle(), String.valueOf(courseInfo.getCourseId()));
            }
            shareFragment.show(getChildFragmentManager(), ShareFragment.TAG);
        } else if (i == R.id.tv_go_create_question) {
            CreateQuestionActivity.start(getActivity(), (int) courseInfo.getCourseId(), 0);
        }
    }

    /**
     * Builds the consult source. Its base URL depends on whether the session is initialized, and
     * the course id is appended for both the source and the product card. The card picture is the
     * first non-null cover, and the card is marked to be always sent but not sent on the robot.
     */
    private void startQiYuChat() {
        String source;
        if (AssistSession.getInstance().isInitialized()) {
            source = "http://classroom.example/course/";
        } else {
            source = "http://course.example/course/";
        }
        String sourceTitle = AppContextHolder.getString(R.string.course_study_page) + courseInfo.getTitle();
        ConsultSource consultSource = new ConsultSource(source + courseInfo.getCourseId(), sourceTitle, "custom info string");
        ProductDetail.Builder b = new ProductDetail.Builder();
        b.setTitle(courseInfo.getTitle());
        b.setDesc(courseInfo.getSubTitle());

        List<Cover> covers = courseInfo.getCovers();
        if (covers != null && !covers.isEmpty()) {
            for (Cover cover : covers) {
                if (cover != null) {
                    b.setPicture(cover.getUrl());
                    break;
                }
            }
        }
        b.setUrl(source + courseInfo.getCourseId());
        b.setAlwaysSend(true);
        consultSource.productDetail = b.create();
        consultSource.isSendProductonRobot = false;
        QiYuUtils.startChat(getActivity(), consultSource);
    }



    /**
     * Decides what the bottom bar does, in priority order: nothing for an expired course; then the
     * live lesson, if any; then the locally stored progress; then the server's last-viewed
     * resource; and finally the first bought resource in the catalog, falling back to the buy
     * dialog.
     */
    private void continueStudy() {
        if (courseInfo.isOpen() && !courseInfo.isValid()) {
            return;
        }
        // A live lesson the user may watch (bought or previewable) is opened only while LIVING;
        // when it has not started or has ended, only a toast is shown. A live lesson the user may
        // not watch opens the buy dialog for its chapter.
        if (liveResource != null) {
            if (liveResource.isHasBuy() || liveResource.isAllowPreview()) {
                LessonResource.LiveStatus lstatus = liveResource.getLiveStatus();
                if (lstatus == LessonResource.LiveStatus.LIVING) {
                    openResource(liveResource);
                } else if (lstatus == LessonResource.LiveStatus.NO_START) {
                    showToast(AppContextHolder.getContext().getString(R.string.live_not_start));
                } else if (lstatus == LessonResource.LiveStatus.END) {
                    showToast(AppContextHolder.getContext().getString(R.string.live_finished));
                }
                return;
            }
            openChapter(liveResource.getCatalogId());
            return;
        }
        if (courseInfo == null) {
            return;
        }
        // Local progress is turned into a minimal LessonResource carrying only its title, id and
        // type.
        if (nativeProgress != null) {
            LessonResource resource = new LessonResource();
            resource.setTitle(nativeProgress.getProgress().getResourceName());
            resource.setResourceId(nativeProgress.getResourceId());
            resource.setResourceType(nativeProgress.getProgress().getResourceType());
            openResource(resource);
            return;
        }

        // The last view is matched by comparing each resource's main id with the last view's
        // resId. A bought match plays, an unbought match opens the buy dialog for its chapter, and
        // no match does nothing.
        if (courseInfo.getUserLastView() != null && courseInfo.getUserLastView().getResourceId() > 0) {
            if (catalogItems == null) {
                return;
            }
            for (Object object : catalogItems) {
                if (!(object instanceof LessonResource)) {
                    continue;
                }
                LessonResource resource = (LessonResource) object;
                if (resource != null && resource.getMainId() == courseInfo.getUserLastView().getResId()) {
                    if (resource.isHasBuy()) {
                        openResource(resource);
                    } else {
                        openChapter(resource.getCatalogId());
                    }
                    return;
                }
            }
        } else {
            if (catalogItems == null) {
                return;
            }
            if (catalogItems.isEmpty()) {
                showToast("无可播放资源");
                return;
            }
            // Plays the first bought resource in catalog order; a bought live lesson that
            // LessonNavigator reports unavailable ends the search without action. The "no playable
            // resource" toast fires when the loop reaches the last item and that item is a chapter
            // rather than a resource.
            for (Object object : catalogItems) {
                if (!(object instanceof LessonResource)) {
                    if (catalogItems.get(catalogItems.size() - 1).equals(object)) {
                        showToast("无可播放资源");
                        return;
                    }
                    continue;
                }
                LessonResource resource = (LessonResource) object;
                if (resource.isHasBuy()) {
                    if (resource.getResourceType() == 101 && !LessonNavigator.isLiveAvailable(resource)) {
                        return;
                    }
                    openResource(resource);
                    return;
                }
            }

            // No bought resource was found: for sale type 2 with a chapter at the head of the
            // catalog, the buy dialog preselects that chapter's catalog id, otherwise 0.
            PriceStrategy priceStrategy = courseInfo.getPriceStrategy();
            long catalogId = 0;
            if (priceStrategy != null && priceStrategy.getSaleType() == 2 && catalogItems.get(0) instanceof Chapter) {
                Chapter chapter = (Chapter) catalogItems.get(0);
                catalogId = chapter.getCatalogId();
            }
            openChapter(catalogId);
        }
    }

    /**
     * Depth-first flattening: each child chapter is added, then its lessons unless it is folded,
     * then its own sub-chapters, which are visited even when it is folded. Chapter A with lessons
     * a1 and a2 and sub-chapter A1 holding x yields A, a1, a2, A1, x.
     */
    private void collectCatalogItems(Chapter chapter) {
        if (chapter == null || chapter.getChapters() == null) {
            return;
        }
        List<Chapter> chapters = chapter.getChapters();
        for (Chapter c : chapters) {
            catalogItems.add(c);
            if (!c.isFold()) {
                List<LessonResource> resources = c.getLessonResources();
                if (resources != null) {
                    for (LessonResource lr : resources) {
                        catalogItems.add(lr);
                    }
                }
            }
            collectCatalogItems(c);
        }
    }


    /**
     * Exported through BridgeManager while the fragment is registered, between onBaseCreate and
     * onDestroy. It returns the live list, so callers see later rebuilds.
     */
    @ExportMethod(name = "com.nd.android.lesson.view.plugin.GetCatalog")
    public List getResourseList() {
        return catalogItems;
    }

    /**
     * Requires courseInfo to be loaded, and converts it to the platform model on each call.
     */
    @ExportMethod(name = "com.nd.android.lesson.view.plugin.GetCourseInfo")
    public PlatformCourseInfo getPlatformCourseInfo() {
        return courseInfo.convertCourseInfo();
    }


    /**
     * The presenter's loading flag drives the swipe-refresh spinner through the delayed setter.
     */
    @Override
    public void setLoading(boolean loading) {
        setRefreshingDelayed(loading);
    }

    /**
     * Applies the spinner state 50 ms later on the layout's message queue. Calls with the same
     * delay run in posting order, so the last one wins.
     */
    public void setRefreshingDelayed(final boolean refreshing) {
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refreshing);
            }
        }, 50);
    }

    /**
     * Reports readiness only while the fragment is attached to its activity.
     */
    @Override
    public boolean isReady() {
        return isAdded();
    }




    /**
     * Restyles the whole screen from courseInfo, currentChapter and catalogItems. A live lesson
     * queued by LIVING_RECOURSE_OPENED is opened at the end, once the rebuilt catalog can be
     * searched for it.
     */
    private void refreshViews() {
        bindClickListeners();
        updateCourseInfoViews();
        applyCourseStateStyle();
        updateBottomState();
        if (pendingLivingResource != null) {
            openPendingLivingResource();
        }
    }

    /**
     * Finds the catalog resource whose id equals the queued resource's id converted to a Long. The
     * queue is cleared only on a match, so an unmatched resource waits for the next refresh.
     */
    private void openPendingLivingResource() {
        if (catalogItems == null) {
            return;
        }
        for (Object object : catalogItems) {
            if (object instanceof LessonResource) {
                final LessonResource resource = (LessonResource) object;
                if (resource.getResourceId() == Long.valueOf(pendingLivingResource.getResourceId())) {
                    pendingLivingResource = null;
                    openResource(resource);
                    return;
                }
            }
        }
    }

    /**
     * Fills the bottom bar for liveResource, which must be non-null. State 1 shows the on-air
     * range as HH:mm-HH:mm. State 2 shows the start day as today, as tomorrow (server time plus
     * 86,400,000 ms), or as the full date with its first five characters, the year and 年, removed
     * to leave MM月dd日, followed by the time range. Any other state leaves the time text unchanged.
     */
    public void updateLiveState() {
        lastStudyText.setVisibility(View.GONE);
        liveBottomLayout.setVisibility(View.VISIBLE);
        liveTitleText.setText(liveResource.getTitle());
        if (liveResource.getLiveState() == 1) {
            livingIcon.setVisibility(View.VISIBLE);
            String liveTime = TimeUtil.parseDate(DateUtil.format(liveResource.getBeginTime()), "HH:mm");
            String endTime = TimeUtil.parseDate(DateUtil.format(liveResource.getEndTime()), "HH:mm");
            String str = liveTime + "-" + endTime;
            liveTimeText.setText(getString(R.string.teaching_now, str));
            continueText.setText(R.string.go_listen_now);
        } else if (liveResource.getLiveState() == 2) {
            livingIcon.setVisibility(View.GONE);
            String day = TimeUtil.parseDate(DateUtil.format(liveResource.getBeginTime()), "yyyy-MM-dd");
            String date = "";
            try {
                String today = TimeUtil.longToString(AssistSession.getInstance().getServerTime(), "yyyy-MM-dd");
                String tomorrow = TimeUtil.longToString(AssistSession.getInstance().getServerTime() + 86400000L, "yyyy-MM-dd");
                if (today.equals(day)) {
                    date = AppContextHolder.getContext().getString(R.string.today);
                } else if (tomorrow.equals(day)) {
                    date = AppContextHolder.getContext().getString(R.string.tomorrow);
                } else {
                    date = TimeUtil.parseDate(DateUtil.format(liveResource.getBeginTime()), "yyyy年MM月dd日");
                    date = date.substring(5);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            String startTime = TimeUtil.parseDate(DateUtil.format(liveResource.getBeginTime()), "HH:mm");
            String endTime = TimeUtil.parseDate(DateUtil.format(liveResource.getEndTime()), "HH:mm");
            String str = date + startTime + "-" + endTime;
            liveTimeText.setText(getString(R.string.waiting_live, str));
            continueText.setText(R.string.wait_start);
        }
        // Expired courses get a grey bar with no continue text or arrow, matching
        // showLastStudyState.
        if (!courseInfo.isValid() && courseInfo.isOpen()) {
            bottomStateLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_gray_afb7be_gray_2c3741));
            continueText.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);
        } else {
            bottomStateLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.price_orange));
            continueText.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the bar and picks live or last-study content; hasLiveResource also sets liveResource,
     * which updateLiveState then reads.
     */
    private void updateBottomState() {
        bottomStateLayout.setVisibility(View.VISIBLE);
        if (hasLiveResource()) {
            updateLiveState();
        } else {
            showLastStudyState();
        }
    }

    /**
     * The validity label and date are hidden together when the course has no valid date.
     */
    private void updateCourseInfoViews() {
        courseNameText.setText(courseInfo.getTitle());
        if (TextUtils.isEmpty(courseInfo.getValidDate())) {
            effectToText.setVisibility(View.GONE);
            effectiveDayText.setVisibility(View.GONE);
        } else {
            effectToText.setVisibility(View.VISIBLE);
            effectiveDayText.setVisibility(View.VISIBLE);
            effectiveDayText.setText(TimeUtil.parseDate(DateUtil.format(courseInfo.getValidDate()), "yyyy-MM-dd"));
        }
    }

    /**
     * Label precedence: local progress, then the server's last view, then a plain start prompt.
     * Local progress is also written back as the last view to both LessonStorage and the download
     * database.
     */
    private void showLastStudyState() {

        nativeProgress = LessonStorage.queryLatestStudyProgress(courseId);
        lastStudyText.setVisibility(View.VISIBLE);
        liveBottomLayout.setVisibility(View.GONE);
        if (nativeProgress != null) {
            lastStudyText.setText(getActivity().getString(R.string.plt_course_detail_last_study, nativeProgress.getProgress().getResourceName()));
            continueText.setText(AppContextHolder.getString(R.string.plt_course_detail_continue));
            LessonStorage.updateLastView(0, nativeProgress);
            DownloadDbHelper.saveLastView(courseId, 0, nativeProgress.getProgress().getResourceName());
        } else if (courseInfo.getUserLastView() != null) {
            lastStudyText.setText(AppContextHolder.formatString(R.string.plt_course_detail_last_study, courseInfo.getUserLastView().getResTitle()));
            continueText.setText(AppContextHolder.getString(R.string.plt_course_detail_continue));
        } else if (catalogItems == null) {
            bottomStateLayout.setVisibility(View.GONE);
        } else {
            lastStudyText.setText(AppContextHolder.getString(R.string.start_study));
            continueText.setText("");
        }
        if (courseInfo.isOpen() && !courseInfo.isValid()) {
            bottomStateLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_gray_afb7be_gray_2c3741));
            continueText.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);
        } else {
            bottomStateLayout.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_drawer_course));
            continueText.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.VISIBLE);
        }
    }

    private void setRefreshVisible(boolean visible) {
        swipeRefresh.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Shown once: isFirst is cleared when the dialog is built, so later calls return early.
     * Confirming dismisses the dialog and opens the agreement page if the course requires one.
     */
    private void showCourseOpenDialog() {
        if (!isFirst) {
            return;
        }

        DialogHelper.show(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                isFirst = false;
                final CommenNotifyDialog dialog = CommenNotifyDialog.newInstance(R.attr.ic_pay_success,
                        AppContextHolder.getString(R.string.course_open_success),
                        AppContextHolder.getString(R.string.please_plan_study_time), "");

                dialog.setListener(new CommenNotifyDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismissAllowingStateLoss();
                        if(isAgreement){
                            showAgreementPage();
                        }
                    }
                });

                return dialog;
            }
        }, "");
    }

    /**
     * Unlike the open dialog, this does not clear isFirst. On dismiss it opens the agreement page
     * only when both isAgreement and isFirst are true.
     */
    private void showGiftDialog(final OrderRelationGift item){
        DialogHelper.show(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                final GiftNotifyDialog dialog = GiftNotifyDialog.newInstance(item);

                dialog.setDismissListener(new GiftNotifyDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        if(isAgreement&&isFirst){
                            showAgreementPage();
                        }
                    }
                });

                return dialog;
            }
        }, "");
    }

    /**
     * The event is sticky, so it is removed first to avoid handling it again; the presenter then
     * refreshes, reloads the course using the id carried in the event, and starts.
     */
    @ReceiveEvents(name = "COURSE_OPEN_SUCCESS")
    private void afterOpenCourse(StringBuilder courseId) {
        EventBus2.removeStickyEvents(new String[]{"COURSE_OPEN_SUCCESS"});
        presenter.refresh();
        presenter.loadCourse(courseId.toString());
        presenter.onStart();
    }





    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showCommentDot() {
        commentDot.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the purchase dialog, with mCatalogId preselecting a chapter and 0 meaning none. It
     * shows a toast and stops when the sale has ended or the fixed validity date has passed.
     * Otherwise the pay info combines the price strategy, the bought chapter ids, the fee chapters
     * of currentChapter and the course metadata.
     */
    @Override
    public void openChapter(long mCatalogId) {
        MobclickAgent.onEvent(AppContextHolder.getContext(), "CATALOG_OPEN_COURSE_CLICK");
        CloudAtlas.endPage("CATALOG_OPEN_COURSE_CLICK");
        final PriceStrategy priceStrategy = courseInfo.getPriceStrategy();
        if (priceStrategy != null && PriceUtils.getSaleStatus(priceStrategy).getId() == 1) {
            showToast(getString(R.string.course_has_sale_end));
            return;
        }
        if (courseInfo.getValidType() == 2 //2逻辑：如果是固定日期有效，则根据固定有效日期对比系统时间
                && DateUtil.formatLong(courseInfo.getValidDate()) - AssistSession.getInstance().getServerTime() < 0) {
            showToast(AppContextHolder.getContext().getString(R.string.course_invalid));
            return;
        }
        final CoursePayInfo coursePayInfo = new CoursePayInfo();
        coursePayInfo.setPriceStrategy(priceStrategy);
        coursePayInfo.setType(courseInfo.getType());
        coursePayInfo.setBuyChapterIds(courseInfo.getBuyChapterIds());
        coursePayInfo.setCourseId(courseInfo.getCourseId());
        coursePayInfo.setChapters(currentChapter.getFeeCollectChapterList());
        coursePayInfo.setCourseTitle(courseInfo.getTitle());
        coursePayInfo.setProductType(courseInfo.getProductType());
        // Uses the first cover when the course has one.
        List<Cover> covers = courseInfo.getCovers();
        if (covers != null && !covers.isEmpty() && covers.get(0) != null) {
            coursePayInfo.setCourseUrl(covers.get(0).getUrl());
        }
        if (priceStrategy != null) {
            coursePayInfo.setHasPackage(priceStrategy.isHasPackage());
        }
        coursePayInfo.setCurrentBuyId(mCatalogId);
        DialogHelper.show(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return CourseBuyDialogFragment.newInstance(coursePayInfo);
            }
        }, "CourseBuyDialogFragment");
    }

    /**
     * Created on first use in openResource and reused, so a showing player can be closed before a
     * Gensee resource opens.
     */
    private PlayerLauncher player;

    /**
     * Called directly and also as the EVENT_ON_OPEN_RESOURCE receiver, whose sticky event is
     * removed first. An uncollected agreement redirects to the agreement page. Gensee resources
     * close any showing player, mark an unopened course as opened on the server and go through
     * LessonNavigator; all other resources play in the shared player.
     */
    @Override
    @ReceiveEvents(name = "EVENT_ON_OPEN_RESOURCE")
    public void openResource(LessonResource resource) {
        EventBus2.removeStickyEvents(new String[]{"EVENT_ON_OPEN_RESOURCE"});

        if (isAgreement&&!agreementCollected) {
            showAgreementPage();
            return;
        }

        if (player == null) {
            player = new PlayerLauncher(getActivity());
        }
        if (resource.isGenseeResource()) {
            if (player.isPlayerShowing()) {
                player.close();
            }

            if (!courseInfo.isOpen()) {
                markCourseOpened();
            }
            LessonNavigator.openResource(getActivity(), courseInfo, resource);

        } else {
            player.play(new PlayerLauncher.PlayRequestBuilder()
                    .setCourseInfo(courseInfo.convertCourseInfo())
                    .setResource(resource.convertToPlatform(0))
                    .setDisplayFlags(7)
                    .build());
        }
    }

    /**
     * Removes the sticky event, then reloads chapters through the presenter when online; offline,
     * it re-renders the state already held.
     */
    @ReceiveEvents(name = "UPDATE_COURSE_PROGRESS")
    private void updateCourseProgress() {
        EventBus2.removeStickyEvents(new String[]{"UPDATE_COURSE_PROGRESS"});
        if (CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            presenter.loadChapters();
        } else {
            showChapter(courseInfo, currentChapter);
        }
    }


    private PlatformResource pendingLivingResource;

    /**
     * Only the latest resource is kept, so a second event before the refresh replaces the first.
     */
    @ReceiveEvents(name = "LIVING_RECOURSE_OPENED")
    private void afterLivingRecoursceOpened(PlatformResource livingResource) {
        EventBus2.removeStickyEvents(new String[]{"LIVING_RECOURSE_OPENED"});
        // opened once the catalog has been refreshed
        this.pendingLivingResource = livingResource;
    }

    /**
     * Marks the agreement as collected so openResource plays instead of redirecting; the sticky
     * event is removed so it is handled once.
     */
    @ReceiveEvents(name = "AGREEMENT_INFO_COLLECT_SUCCESS")
    private void afterCollectAgreement() {
        EventBus2.removeStickyEvents(new String[]{"AGREEMENT_INFO_COLLECT_SUCCESS"});
        agreementCollected = true;
    }

    /**
     * Pull-to-refresh makes the same presenter request as startup.
     */
    @Override
    public void onRefresh() {
        presenter.onRefreshRequested();
    }

    /**
     * Clears the chat session that the consult click may have set, stops the bridge exports and
     * releases the presenter if one was attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AssistSession.getInstance().setChatSession(null);
        BridgeManager.unregister(this);
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Tells the server on a background task that the course is opened. The response is ignored,
     * and the task returns null whenever the request does not throw.
     */
    private void markCourseOpened(){
        new SafeAsyncTask2<String>() {

            @Override
            public String call() throws Exception {
                return requestOpenCourse();
            }

            private String requestOpenCourse() throws Exception{
                AppClient.INSTANCE.getApi().isCourseOpen((long) courseId);
                return null;
            }

        }.execute();
    }

    /**
     * Opens the agreement-collection page in a web activity, with the course id filled into the
     * configured URL format.
     */
    private void showAgreementPage(){
        Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
        intent.putExtra("title", getString(R.string.agreement_info_collect));
        intent.putExtra("url", String.format(BaseConfig.AGREEMENT_URL_FORMAT, String.valueOf(courseId)));
        startActivity(intent);
    }
}
