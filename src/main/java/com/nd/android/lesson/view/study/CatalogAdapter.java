/*
 * Builds the rows of a course catalog list, where each chapter row can be folded or unfolded to
 * show or hide the lesson resources under it. The adapter holds one flat list of Chapter and
 * LessonResource objects and picks a row type by checking each element's class. Each
 * ResourceViewHolder reads local study progress, live times, purchase state and download state
 * when it binds. Its click handler then either sends the user to the chapter or opens the resource
 * through tryOpenResource, which checks the network and may ask before playing on mobile data.
 * Chapter rows stay pinned at the top and change the shared list in place when folded or unfolded.
 */
package com.nd.android.lesson.view.study;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.NativeStudyProgress;
import com.nd.android.lesson.model.ResourceType;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.hermes.assist.cache.PersonalInfoCache;
import com.nd.hy.android.hermes.assist.AssistFlags;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.widget.PinnedHeaderRecyclerView;
import com.nd.hy.android.video.engine.time.TimeFormatter;

import java.text.ParseException;
import java.util.List;

/**
 * <p>Title:CatalogAdapter </p>
 * <p>Description: 课程章节目录列表适配器</p>
 */
public class CatalogAdapter extends RecyclerView.Adapter implements
        PinnedHeaderRecyclerView.PinnedItemProvider {

    private Context                 context;

    private FragmentManager         fragmentManager;

    /**
     * Flat display list. Expanding a chapter inserts its resources into this same list, and
     * collapsing removes them, so the caller's list is changed in place and must support add and
     * removeAll.
     */
    private List<Object>            items;

    /**
     * May be null. Resource rows then skip the local progress lookup, and chapter rows skip all
     * price handling.
     */
    private CourseInfo              courseInfo;

    private CatalogAdapter.CatalogListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by createHolder is a BaseViewHolder, so this cast holds for the two
        // row types.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CatalogAdapter(Context context, FragmentManager fragmentManager, List<Object> items,
                          CourseInfo courseInfo, CatalogListener listener) {
        super();
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.items = items;
        this.courseInfo = courseInfo;
        this.listener = listener;
    }

    /**
     * Returns null for any other view type, including the -1 that getItemViewType gives for a
     * position past the end.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_CHAPTER) {
            return new ChapterViewHolder(LayoutInflater.from(context).inflate(R.layout
                                                                                      .item_catalog_chapter, parent,
                                                                              false));
        } else if (viewType == ITEM_VIEW_TYPE_RESOURCE) {
            return new ResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_catalog_resource, parent,
                                                                               false));
        }
        return null;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Object getPinnedData(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Guards against a position beyond the list. For example, with 5 items, position 5 returns
        // -1 instead of throwing.
        if (position > items.size() - 1) {
            return -1;
        }
        // Any element that is not a Chapter is bound by ResourceViewHolder as a LessonResource, so
        // the list must hold only these two types.
        if (items.get(position) instanceof Chapter) {
            return ITEM_VIEW_TYPE_CHAPTER;
        } else {
            return ITEM_VIEW_TYPE_RESOURCE;
        }
    }

    /**
     * Only swaps the references and does not notify, so rows are redrawn only after a notify call.
     */
    public void updateData(List<Object> items, CourseInfo courseInfo) {
        this.items = items;
        this.courseInfo = courseInfo;
    }

    //章节条目固定在顶部
    @Override
    public boolean isPinned(int viewType) {
        return viewType == ITEM_VIEW_TYPE_CHAPTER;
    }

    private static final int ITEM_VIEW_TYPE_CHAPTER  = 1;

    private static final int ITEM_VIEW_TYPE_RESOURCE = 2;

    public interface CatalogListener {

        void openChapter(long chapterId);

        void openResource(LessonResource lessonResource);
    }

    /**
     * Shows one lesson resource row: its kind (live, video or document), progress icon, lock mask,
     * last-viewed marker and download badge. A click on the row is routed to chapter purchase or
     * to playback.
     */
    private class ResourceViewHolder extends BaseViewHolder<LessonResource> implements View.OnClickListener {
        private TextView  titleView;

        private TextView  typeView;

        private TextView  contentView;

        private TextView  hyphenView;

        private ImageView stateIcon;   //点播状态

        private ImageView liveIcon;    //点播样式图标

        private ImageView halfIcon;    //上一次学习记录

        private ImageView animIcon;     //直播

        private ImageView downloadIcon; //下载图标

        private LinearLayout resourceLayout;

        private LinearLayout liveLayout;

        private View      maskView;     //加锁标识

        /**
         * Set on every bind and read back by onClick. It is non-null only when the bound resource
         * is neither bought nor previewable.
         */
        private String    purchaseHint; //购买提示
        private AnimationDrawable animDrawable;
        private View bottomLine;

        private View itemView;

        ResourceViewHolder(View view) {
            super(view);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void initView(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_chapter_state);
            animIcon = (ImageView) itemView.findViewById(R.id.iv_anim);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_left_live);
            halfIcon = (ImageView) itemView.findViewById(R.id.iv_half);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download_state);
            resourceLayout = (LinearLayout) itemView.findViewById(R.id.ll_resource);
            liveLayout = (LinearLayout) itemView.findViewById(R.id.ll_live);
            hyphenView = (TextView) itemView.findViewById(R.id.hyphen);
            typeView = (TextView) itemView.findViewById(R.id.tv_chapter_resource_type);
            contentView = (TextView) itemView.findViewById(R.id.tv_chapter_resource_content);
            maskView = itemView.findViewById(R.id.mask);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
            // The cast assumes the drawable of iv_anim in the layout is an animation list. The
            // same drawable is started when a live is under way.
            animDrawable = (AnimationDrawable) animIcon.getDrawable();
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(LessonResource data, int position) {
            if (data == null) {
                return;
            }
            // onClick reads the resource back from this tag, so the click always acts on the item
            // bound last.
            itemView.setTag(data);
            titleView.setText(data.getTitle());
            if (data.isLast()) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            // Both lookups need a course id, so without courseInfo the row falls back to the
            // server data on the resource and the course.
            NativeStudyProgress studyProgress = null;
            NativeStudyProgress latestStudyProgress = null;
            if (courseInfo != null) {
                studyProgress = LessonStorage.queryStudyProgress(courseInfo.getCourseId(), data.getMainId());
                latestStudyProgress = LessonStorage.queryLatestStudyProgress(courseInfo.getCourseId());
            }
            // A locally stored latest record wins over the course's userLastView. If the local
            // record points to another resource, the marker is hidden even when the server's last
            // view matches this one.
            if (latestStudyProgress != null) {
                if(latestStudyProgress.getResId() == data.getMainId()){
                    halfIcon.setVisibility(View.VISIBLE);
                }else{
                    halfIcon.setVisibility(View.GONE);
                }

            } else if (courseInfo != null && courseInfo.getUserLastView() != null && courseInfo.getUserLastView()
                                                                                              .getResId() == data
                    .getMainId()) {
                halfIcon.setVisibility(View.VISIBLE);
            } else {
                halfIcon.setVisibility(View.GONE);
            }

            boolean isShowMask = false;
            // The lock mask shows only when the resource is neither bought nor open for preview.
            if (data.isHasBuy() || data.isAllowPreview()) {
                isShowMask = false;
            } else {
                isShowMask = true;
            }
            if (isShowMask) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }

            if (data.getResourceType() == ResourceType.LIVE.getResLevel()) {
                liveIcon.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                // timeLap is how long ago the live began, and endLap is how long until it ends.
                // For a live from 10:00 to 11:00 viewed at 10:30, both are +30 min, so the first
                // branch shows it as live now.
                long timeLap = AssistSession.getInstance().getServerTime() - DateUtil.formatLong(data.getBeginTime());
                long endLap = DateUtil.formatLong(data.getEndTime()) - AssistSession.getInstance().getServerTime();
                if (timeLap >= 0 && endLap >= 0) {
                    liveIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_course_chapter_live));
                    liveLayout.setVisibility(View.VISIBLE);
                    animDrawable.start();
                    resourceLayout.setVisibility(View.GONE);
                } else if (timeLap < 0) {
                    liveIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_course_chapter_live_gray));
                    liveLayout.setVisibility(View.GONE);
                    resourceLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    hyphenView.setVisibility(View.VISIBLE);
                    String dateStr = TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "MM月dd日");
                    try {
                        String toDayStr = TimeUtil.longToString(AssistSession.getInstance().getServerTime(), "MM月dd日");
                        // Tomorrow's label is found by formatting server time plus 86,400,000 ms
                        // and comparing the strings. A begin date that matches neither label is
                        // shown as the raw date.
                        String tomorrowStr = TimeUtil.longToString(AssistSession.getInstance().getServerTime() + 24 * 60 * 60 * 1000L, "MM月dd日");
                        if (toDayStr.equals(dateStr)) {
                            typeView.setText(AppContextHolder.getContext().getString(R.string.today));
                        } else if (tomorrowStr.equals(dateStr)) {
                            typeView.setText(AppContextHolder.getContext().getString(R.string.tomorrow));
                        }else{
                            typeView.setText(dateStr);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    contentView.setText(TimeUtil.parseDate(DateUtil.format(data.getBeginTime()), "HH:mm"));
                } else {
                    liveIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_course_chapter_live_gray));
                    liveLayout.setVisibility(View.GONE);
                    resourceLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    hyphenView.setVisibility(View.GONE);
                    typeView.setText(AppContextHolder.getContext().getString(R.string.live_finished));
                }
            } else if (data.isVideo()) {
                liveLayout.setVisibility(View.GONE);
                resourceLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                hyphenView.setVisibility(View.VISIBLE);
                // These two numeric resource types get the record icon and the record label. Other
                // videos use the plain video label and no left icon.
                if (data.getResourceType() == 102 || data.getResourceType() == 103) {
                    liveIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_course_chapter_record));
                    liveIcon.setVisibility(View.VISIBLE);
                    stateIcon.setVisibility(View.VISIBLE);
                    // Local progress overrides the server status: a finished flag of 1 gives image
                    // level 3, and anything else gives level 2.
                    if(studyProgress != null){
                        if(studyProgress.getProgress().getIsFinished() == 1){
                            stateIcon.setImageLevel(3);
                        } else {
                            stateIcon.setImageLevel(2);
                        }
                    }else{
                        stateIcon.setImageLevel(data.getStatus().getResLevel());
                    }
                    typeView.setText(AppContextHolder.getContext().getString(R.string.record));
                    long timeLap = AssistSession.getInstance().getServerTime() - DateUtil.formatLong(data.getBeginTime());
                    // Shows the duration only once the begin time has passed. getDuration is
                    // multiplied by 1000 before formatting, so 90 becomes 90000 ms.
                    if (timeLap > 0) {
                        contentView.setText(TimeFormatter.formatTime(data.getDuration() * 1000L, false));
                    } else {
                        contentView.setText(AppContextHolder.getContext().getString(R.string.vedio_preparing));
                    }
                } else {
                    liveIcon.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.VISIBLE);
                    if(studyProgress != null){
                        if(studyProgress.getProgress().getIsFinished() == 1){
                            stateIcon.setImageLevel(3);
                        } else {
                            stateIcon.setImageLevel(2);
                        }
                    }else{
                        // Unlike the branch above, which uses getStatus, this fallback uses
                        // convertStatus to pick the level.
                        stateIcon.setImageLevel(data.convertStatus().getResLevel());
                    }
                    typeView.setText(AppContextHolder.getContext().getString(R.string.vedio));
                    contentView.setText(TimeFormatter.formatTime(data.getDuration() * 1000L, false));
                }
            } else if (data.getResourceType() == ResourceType.DOCUMENT.getResLevel()) {
                liveLayout.setVisibility(View.GONE);
                resourceLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                hyphenView.setVisibility(View.VISIBLE);
                liveIcon.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                if(studyProgress != null){
                    if(studyProgress.getProgress().getIsFinished() == 1){
                        stateIcon.setImageLevel(3);
                    } else {
                        stateIcon.setImageLevel(2);
                    }
                }else{
                    stateIcon.setImageLevel(data.convertStatus().getResLevel());
                }
                typeView.setText(AppContextHolder.getContext().getString(R.string.document));
                // Documents show a page count in place of a duration.
                contentView.setText(AppContextHolder.getContext().getString(R.string.num_page, String.valueOf(data
                                                                                                              .getPageCount
                                                                                                                      ())));
            }

            // Reset first, because the holder is recycled and must not keep the previous row's
            // hint.
            purchaseHint = null;
            if (!data.isHasBuy()) {
                if (!data.isAllowPreview()) {
                    purchaseHint = AppContextHolder.getContext().getString(R.string.purchase_course);
                }
            }

            DownloadStatus status = null;
            // The download task is looked up by the converted type and the resource id as a
            // string. A row with no task shows no badge.
            DownloadTask task = CourseDownloadHelper.findTask(data.convertType(), String.valueOf(data.getResourceId
                    ()));
            if (task != null) {
                status = task.getStatus();
            }

            //处理下载Badge
            if (status == null) {
                downloadIcon.setVisibility(View.GONE);
            } else if (status == DownloadStatus.STATUS_COMPLETED) {
                downloadIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr
                                                                                      .ic_catalog_download));
                downloadIcon.setVisibility(View.VISIBLE);
            } else if (status == DownloadStatus.STATUS_DOWNLOADING) {
                downloadIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr
                                                                                      .ic_catalog_downloading));
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                downloadIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Unpurchased, non-preview rows carry a purchaseHint and go through the purchase
            // branch. All other rows go straight to opening the resource.
            LessonResource data = (LessonResource) itemView.getTag();
            //未购买
            if (!TextUtils.isEmpty(purchaseHint)) {
                //跳转购买
                if (purchaseHint.equals(AppContextHolder.getContext().getString(R.string.purchase_course))) {
                    int resourceType = data.getResourceType();
                    // Here a previewable video plays only when it is a GENSEE_RECORD. Every other
                    // case opens the chapter through the listener.
                    if (data.isVideo()) {
                        if (data.isAllowPreview()) {
                            //点播
                            if (resourceType == ResourceType.GENSEE_RECORD.getResLevel()) {
                                Log.d(CatalogAdapter.class.getSimpleName(), "试听章节:" + data.getTitle());
                                tryOpenResource(data);
                            } else {
                                listener.openChapter(data.getCatalogId());
                            }
                        } else {
                            listener.openChapter(data.getCatalogId());
                        }
                        //直播
                    } else if (resourceType == ResourceType.LIVE.getResLevel()) {
                        // A live plays as a trial only while it is LIVING and allows preview.
                        // Otherwise the chapter is opened.
                        if (data.getLiveStatus() == LessonResource.LiveStatus.LIVING) {
                            if (data.isAllowPreview()) {
                                Log.d(CatalogAdapter.class.getSimpleName(), "直播试听章节:" + data.getTitle());
                                tryOpenResource(data);
                            } else {
                                listener.openChapter(data.getCatalogId());
                            }
                        } else {
                            listener.openChapter(data.getCatalogId());
                        }
                    } else {
                        listener.openChapter(data.getCatalogId());
                    }
                } else {
                    ToastUtils.showToast(purchaseHint);
                }

            } else {
                DownloadStatus status = null;
                DownloadTask task = CourseDownloadHelper.findTask(data.convertType(), String.valueOf(data
                                                                                                             .getResourceId()));
                if (task != null) {
                    status = task.getStatus();
                }
                //已下载
                if (status != null && status == DownloadStatus.STATUS_COMPLETED) {
                    listener.openResource(data);
                } else {
                    tryOpenResource(data);
                }
            }
        }
    }

    /**
     * Without a network, shows a toast and opens nothing. With a network, it opens the resource
     * only when confirmMobilePlay allows playing at once.
     */
    private void tryOpenResource(LessonResource data) {
        if (CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            if (confirmMobilePlay(data)) {
                // On direct playback the log flag is turned off. The dialog's confirm path in
                // confirmMobilePlay sets it to true.
                AssistFlags.isLogEnabled = false;
                listener.openResource(data);
            }
        } else {
            ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.no_net_please_check_setting));
        }
    }

    /**
     * Returns true when playback may start now. It returns false when the device is on mobile data
     * and the remind setting does not allow video; in that case it shows a dialog instead, and the
     * resource opens later only if the user taps the right button.
     */
    public boolean confirmMobilePlay(final LessonResource data) {
        final SettingInfo remind = PersonalInfoCache.getRemindSetting();

        // Reads the remind setting from PersonalInfoCache and calls isAllowSeeVideo on it, so this
        // check needs a non-null setting.
        if (CommonUtils.isMobile(AppContextHolder.getContext()) && !remind.isAllowSeeVideo()) {
            DialogHelper.show(fragmentManager, new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                            AppContextHolder.getString(R.string.net_tip),
                            AppContextHolder.getString(R.string.see_video_net_notify_content),
                            AppContextHolder.getString(R.string.cancel),
                            AppContextHolder.getString(R.string.continue_play));
                    dialog.setCallback(new CommonDialogFragment.ButtonCallback() {

                        @Override
                        public void onRightBtnCallBack() {
                            AssistFlags.isLogEnabled = true;
                            // This callback runs after confirmMobilePlay has already returned
                            // false, so the resource is opened here and not by tryOpenResource.
                            listener.openResource(data);
                        }

                        @Override
                        public void onLeftBtnCallBack() {

                        }
                    });
                    return dialog;

                }
            }, "DOWNLOAD_DIALOG");

            return false;
        }
        return true;
    }

    /**
     * Shows a chapter header with a fold arrow, title color and price. A click folds or unfolds
     * the chapter's resources in the shared list.
     */
    private class ChapterViewHolder extends BaseViewHolder<Chapter> {

        public ChapterViewHolder(View itemView) {
            super(itemView);
        }

        View           topDivider;      //上分隔线
        View           bottomDivider;   //下分隔线
        ImageView      arrowIcon;       //折叠标识
        TextView       titleView;       //标题
        TextView       priceView;       //章节价格
        LinearLayout   priceLayout;     //价格布局
        TextView       freeHintView;    //可试听标识
        View           rootView;        //根布局

        @Override
        protected void initView(View itemView) {
            rootView = itemView;
            topDivider = itemView.findViewById(R.id.v_above);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_errow);
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_chapter);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            bottomDivider = itemView.findViewById(R.id.v_chapter_bottom_line);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.ll_catalog_price);
            freeHintView = (TextView) itemView.findViewById(R.id.tv_can_audition);
        }

        @Override
        public void bindData(final Chapter chapter, int position) {
            if (chapter != null) {
                //第一章不显示上分割线
                if (position == 0) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }

                titleView.setText(chapter.getTitle());
                //默认需要隐藏
                bottomDivider.setVisibility(View.GONE);
                // An unfolded chapter shows a down arrow and, only when it has at least one
                // resource, a bottom divider.
                if (!chapter.isFold()) {
                    //下箭头
                    arrowIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_errow_bottom));
                    if ((chapter.getLessonResources() != null) && (chapter.getLessonResources().size() > 0)) {
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    //右箭头
                    arrowIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_errow_right));
                }
                //未购买
                if ((chapter.getHasBuy() == 0)) {
                    //试听不需要变灰
                    if (chapter.isAllowPreview()) {
                        titleView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
                    } else {
                        titleView.setTextColor(ThemeManager.getThemeColor(R.attr.common_black_38_gray_16));
                    }
                } else {
                    titleView.setTextColor(ThemeManager.getThemeColor(R.attr.color_common_black87_text));
                }

                // A new listener is set on every bind, so it always captures the chapter bound
                // last.
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (chapter.isFold()) {
                            //展开一章的内容
                            int startIndex = items.indexOf(chapter) + 1;
                            List<LessonResource> lessonResources = chapter.getLessonResources();
                            if (lessonResources != null) {
                                for (LessonResource resource : lessonResources) {
                                    items.add(startIndex++, resource);
                                }
                            }
                            chapter.setIsFold(false);
                            notifyDataSetChanged();
                        } else {
                            //折叠起章的内容
                            items.indexOf(chapter);
                            if (chapter.getLessonResources() != null) {
                                // removeAll drops every list element equal to one of the chapter's
                                // resources.
                                items.removeAll(chapter.getLessonResources());
                            }
                            chapter.setIsFold(true);
                            // The whole list is redrawn, since both inserting and removing shift
                            // the positions of later rows.
                            notifyDataSetChanged();
                        }
                    }
                });

                // Without a course or a price strategy, the price views keep whatever state this
                // recycled holder had.
                if (courseInfo == null || courseInfo.getPriceStrategy() == null) {
                    return;
                }
                int saleType = courseInfo.getPriceStrategy().getSaleType();
                if (chapter.getHasBuy() == 1) {
                    priceLayout.setVisibility(View.GONE);
                } else {
                    //不是全课销售，且不是免费，显示价格
                    if (saleType == 1 || (chapter.getPrice() == 0)) {
                        priceLayout.setVisibility(View.GONE);
                    } else {
                        priceView.setVisibility(View.VISIBLE);
                        priceLayout.setVisibility(View.VISIBLE);
                        priceView.setText(AppContextHolder.getContext().getString(R.string
                                                                                 .rmb_, CommonUtils.subZeroAndDot("" +
                                chapter.getPrice() /100f)));
                    }
                    // A previewable chapter forces the price layout to show so the preview hint
                    // appears, even when the price itself was hidden above.
                    if (chapter.isAllowPreview()) {
                        priceLayout.setVisibility(View.VISIBLE);
                        freeHintView.setVisibility(View.VISIBLE);
                    } else {
                        freeHintView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null chapter is only logged, and the row keeps its previous content.
                Log.e("ChapterViewHolder", "error Class!");
            }
        }
    }


}
