/*
 * Binds a mixed list of chapter headers and lesson resources into a RecyclerView menu and decides
 * what a tap on each row does. A chapter row shows its title and, until the chapter is bought, a
 * price that reports the chapter id to the ChapterSelectListener. A resource row shows selection,
 * purchase mask, live or record timing, study progress and download state. On tap, the row checks
 * purchase and timing, downloaded files, offline mode, network and the mobile-data setting, then
 * ends in openResource. openResource either broadcasts the choice over EventBus2 or, offline or in
 * download mode, opens a player or study screen itself and closes the current activity.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.NativeStudyProgress;
import com.nd.android.lesson.support.LessonNavigator;
import com.nd.android.lesson.view.activity.LiveVideoActivity;
import com.nd.android.lesson.view.activity.RecordVideoActivity;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.hermes.assist.AssistFlags;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.cache.PersonalInfoCache;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.StoreUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;
import com.nd.hy.android.video.engine.time.TimeFormatter;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row views are recycled, so each bind sets every visibility and icon it depends on; the only
 * state kept between bind and click is each row's tag and the holder's actionText.
 */
public class MenuCatalogAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_CHAPTER = 0;
    private final int TYPE_RESOURCE = 1;
    /**
     * Holds PlatformCatalog entries for chapter rows and PlatformResource entries for resource
     * rows, indexed directly by adapter position.
     */
    private List<Object> items;
    private FragmentActivity activity;
    /**
     * The resource currently open; a row whose id matches it is highlighted, and tapping it again
     * does nothing.
     */
    private PlatformResource selectedResource;
    private CourseInfo courseInfo;
    private PlayerLauncher videoPlayer;
    private ChapterSelectListener chapterListener;
    /**
     * When true, tapping an undownloaded resource only shows a toast, and a downloaded one is
     * played locally instead of being broadcast.
     */
    private boolean offline;
    /**
     * Copied from courseInfo in the constructor, so courseInfo must be non-null when the adapter
     * is built.
     */
    private long courseId;
    /**
     * Checked first in openResource: when set, every opened resource goes to openCourseStudy
     * instead of the event or player path.
     */
    private boolean downloadMode;

    public void setDownloadMode(boolean downloadMode) {
        this.downloadMode = downloadMode;
    }

    /**
     * Receives the catalog id when the user taps a chapter price or an unbought resource.
     */
    public interface ChapterSelectListener {

        void onChapterSelected(long catalogId);

    }

    public MenuCatalogAdapter(FragmentActivity activity, List<Object> items, PlatformResource selectedResource, CourseInfo courseInfo, boolean offline, ChapterSelectListener chapterListener) {
        this.items = items;
        this.activity = activity;
        this.selectedResource = selectedResource;
        this.courseInfo = courseInfo;
        this.offline = offline;
        this.chapterListener = chapterListener;
        this.courseId = this.courseInfo.getCourseId();
        // One launcher per adapter, used by playResource for downloaded non-record media.
        videoPlayer = new PlayerLauncher(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CHAPTER:
                return new ChapterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_menu_catalog_chapter, parent, false));
            case TYPE_RESOURCE:
                return new ResourceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_menu_catalog_resource, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than on position, so the casts inside bindChapter
        // and bindResource always match the holder.
        if (holder instanceof ChapterViewHolder) {
            bindChapter(holder, position);
        } else if (holder instanceof ResourceViewHolder) {
            bindResource(holder, position);
        }
    }

    /**
     * Holds a resource row's views plus actionText, the message computed in bindResource that
     * replaces opening the resource when it is non-empty.
     */
    private class ResourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View rootView;
        private TextView titleText;
        private RelativeLayout background;
        private ImageView stateIcon;
        private ImageView downloadIcon;
        private ImageView liveIcon;
        private LinearLayout resourceLayout;
        private LinearLayout liveLayout;
        private TextView typeText;
        private TextView contentText;
        private TextView hyphenText;
        private View maskView;
        /**
         * Null means the resource may be opened; the purchase string means the user is sent to buy
         * its chapter; any other text is shown as a toast.
         */
        private String actionText;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            background = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_chapter_state);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_menu_download_state);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_left_live);
            resourceLayout = (LinearLayout) itemView.findViewById(R.id.ll_resource);
            liveLayout = (LinearLayout) itemView.findViewById(R.id.ll_live);
            typeText = (TextView) itemView.findViewById(R.id.tv_chapter_resource_type);
            contentText = (TextView) itemView.findViewById(R.id.tv_chapter_resource_content);
            hyphenText = (TextView) itemView.findViewById(R.id.hyphen);
            maskView = itemView.findViewById(R.id.mask);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the PlatformResource set in bindResource, so a click always acts on the
            // data last bound to this recycled view.
            PlatformResource resource = (PlatformResource) rootView.getTag();
            if (resource != null) {
                if (!TextUtils.isEmpty(actionText)) {
                    // Matched against the same string bindResource assigns to unbought resources,
                    // so that case reports the resource's catalog id to the listener instead of
                    // toasting.
                    if (actionText.equals(AppContextHolder.getContext().getString(R.string.purchase_course))) {
                        chapterListener.onChapterSelected(((LessonResource) resource.getExData().get(LessonResource.TAG)).getCatalogId());
                    } else {
                       ToastUtils.showToast(actionText);
                    }
                } else {
                    // Re-tapping the already open resource is ignored; with no selected resource,
                    // every tap is ignored too.
                    if (selectedResource == null || resource.getResourceId().equals(selectedResource.getResourceId())) {
                        return;
                    }
                    DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
                    // A completed download is opened from local files even when offline or without
                    // network, so this check precedes the offline and network checks.
                    if (task != null && task.getStatus() != null && task.getStatus() == DownloadStatus.STATUS_COMPLETED) {
                        openDownloadedResource(resource);
                        return;
                    }
                    if (offline) {
                        ToastUtils.showToastRes( R.string.res_not_download);
                        return;
                    }
                    // Online playback needs a connection and, on mobile data, the user's consent;
                    // the dialog path in checkMobilePlayAllowed opens the resource itself and sets
                    // the log flag to true, while this path sets it to false.
                    if (CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
                        if (checkMobilePlayAllowed(resource)) {
                            AssistFlags.isLogEnabled = false;
                            openResource(resource);
                        }
                    } else {
                        ToastUtils.showToastRes(R.string.no_net_and_no_res);
                    }
                }
            }

        }
    }

    /**
     * Only the price label is clickable, and it carries the bound PlatformCatalog as its tag.
     */
    private class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView chapterTitle;
        protected TextView priceText;

        public ChapterViewHolder(View view) {
            super(view);
            chapterTitle = (TextView) view.findViewById(R.id.tv_catalog_chapter);
            priceText = (TextView) view.findViewById(R.id.tv_catalog_price);
            priceText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The catalog id is stored as a string and parsed to long here, so a non-numeric id
            // throws NumberFormatException.
            PlatformCatalog catalog = (PlatformCatalog) priceText.getTag();
            chapterListener.onChapterSelected(Long.parseLong(catalog.getCatalogId()));
        }
    }

    /**
     * Shows the chapter title and, when the chapter's hasBuy flag is zero, a price converted from
     * hundredths to units.
     */
    private void bindChapter(RecyclerView.ViewHolder holder, int position) {

        final ChapterViewHolder viewHolder = (ChapterViewHolder) holder;

        PlatformCatalog catalog = (PlatformCatalog) items.get(position);
        // The tag is set before the null check so a recycled view never keeps an earlier chapter's
        // tag.
        viewHolder.priceText.setTag(catalog);
        if (catalog != null) {
            viewHolder.chapterTitle.setText(catalog.getTitle());
            Chapter chapter = (Chapter) catalog.getExData().get(Chapter.TAG);
            if (chapter.getHasBuy() != 0) {
                viewHolder.priceText.setVisibility(View.GONE);
            } else {
                viewHolder.priceText.setVisibility(View.VISIBLE);
                // For example, a price of 1990 becomes 19.9f, and the string "19.9" goes to
                // subZeroAndDot before being placed into the rmb_ format.
                viewHolder.priceText.setText(activity.getString(R.string.rmb_, CommonUtils.subZeroAndDot("" + (chapter.getPrice() / 100f))));
            }
        }

    }

    /**
     * Fills a resource row in four passes: selection colour, purchase mask, type-specific layout,
     * then actionText and the download icon.
     */
    private void bindResource(RecyclerView.ViewHolder holder, int position) {
        final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
        PlatformResource resource = (PlatformResource) items.get(position);
        // Read back in ResourceViewHolder.onClick to find the resource behind the tapped row.
        viewHolder.rootView.setTag(resource);
        viewHolder.titleText.setText(resource.getTitle());

        final LessonResource lessonResource = (LessonResource) resource.getExData().get(LessonResource.TAG);
        // Locally stored progress, when present, overrides the resource's own status level for the
        // state icon below.
        NativeStudyProgress progress = LessonStorage.queryStudyProgress(courseId, lessonResource.getMainId());
        if (selectedResource != null && resource.getResourceId().equals(selectedResource.getResourceId())) {
            viewHolder.background.setBackgroundColor(activity.getResources().getColor(R.color.primary_color));
            viewHolder.stateIcon.setImageResource(R.drawable.ic_course_resource_status_levels_select);
        } else {
            viewHolder.background.setBackgroundColor(activity.getResources().getColor(R.color.black_common_night));
            viewHolder.stateIcon.setImageResource(R.drawable.ic_course_resource_status_levels_night);
        }

        // Unbought resources get the mask overlay; the same flag decides whether actionText
        // becomes the purchase prompt further down.
        if (lessonResource.isHasBuy()) {
            viewHolder.maskView.setVisibility(View.GONE);
        } else {
            viewHolder.maskView.setVisibility(View.VISIBLE);
        }

        // Live rows swap the state icon for the live icon and show one of three states from server
        // time: running, not started or finished.
        if (resource.getType() == ResourceType.LIVE) {
            viewHolder.liveIcon.setVisibility(View.VISIBLE);
            viewHolder.stateIcon.setVisibility(View.GONE);

            long diff = AssistSession.getInstance().getServerTime() - DateUtil.formatLong(lessonResource.getBeginTime());
            long diffEnd = DateUtil.formatLong(lessonResource.getEndTime()) - AssistSession.getInstance().getServerTime();

            // Running means server time lies in the closed range from begin to end, e.g. begin
            // 10:00, end 11:00 and server time 10:30 gives diff and diffEnd both 30 minutes.
            if (diff >= 0 && diffEnd >= 0) {
                if (selectedResource != null && resource.getResourceId().equals(selectedResource.getResourceId())) {
                    viewHolder.liveIcon.setImageResource(R.drawable.ic_course_chapter_live_select);
                } else {
                    viewHolder.liveIcon.setImageResource(R.drawable.ic_course_chapter_live_night);
                }
                viewHolder.resourceLayout.setVisibility(View.GONE);
                viewHolder.liveLayout.setVisibility(View.VISIBLE);
            } else {
                //直播没开始
                if (diff < 0) {
                    // Not started: shows the start day as today, tomorrow or a month-day date,
                    // then the start time.
                    viewHolder.liveIcon.setImageResource(R.drawable.ic_course_chapter_live_gray_night);
                    viewHolder.liveLayout.setVisibility(View.GONE);
                    viewHolder.resourceLayout.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setVisibility(View.VISIBLE);
                    viewHolder.hyphenText.setVisibility(View.VISIBLE);
                    String displayDate = TimeUtil.parseDate(DateUtil.format(lessonResource.getBeginTime()), "MM月dd日");
                    try {
                        String todayDate = TimeUtil.longToString(AssistSession.getInstance().getServerTime(), "MM月dd日");
                        // Tomorrow is found by adding 86,400,000 ms, one day, to server time and
                        // formatting with the same month-day pattern.
                        String tomorrowDate = TimeUtil.longToString(AssistSession.getInstance().getServerTime() + 1000 * 60 * 60 * 24, "MM月dd日");
                        // Comparison is by formatted string, so both sides must use the identical
                        // pattern.
                        if (todayDate.equals(displayDate)) {
                            displayDate = AppContextHolder.getContext().getString(R.string.today);
                            viewHolder.typeText.setText(displayDate);
                        } else if (tomorrowDate.equals(displayDate)) {
                            displayDate = AppContextHolder.getContext().getString(R.string.tomorrow);
                            viewHolder.typeText.setText(displayDate);
                        } else {
                            viewHolder.typeText.setText(displayDate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String displayTime = TimeUtil.parseDate(DateUtil.format(lessonResource.getBeginTime()), "HH:mm");
                    viewHolder.contentText.setText(displayTime);
                } else {
                    // Finished: only the live-finished label is shown, with the time text and
                    // hyphen hidden.
                    viewHolder.liveIcon.setImageResource(R.drawable.ic_course_chapter_live_gray_night);
                    viewHolder.liveLayout.setVisibility(View.GONE);
                    viewHolder.resourceLayout.setVisibility(View.VISIBLE);
                    viewHolder.contentText.setVisibility(View.GONE);
                    viewHolder.hyphenText.setVisibility(View.GONE);
                    viewHolder.typeText.setText(AppContextHolder.getContext().getString(R.string.live_finished));
                }
            }

        } else if (resource.getType() == ResourceType.VIDEO) {
            // Video rows show both the resource layout and its time text, and reset visibilities a
            // live row may have hidden.
            viewHolder.liveLayout.setVisibility(View.GONE);
            viewHolder.resourceLayout.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.hyphenText.setVisibility(View.VISIBLE);
            // Resource types 102 and 103 get the record icon and label; their duration is shown
            // only once server time has passed the begin time, otherwise a preparing message.
            if (lessonResource.getResourceType() == 102
                    || lessonResource.getResourceType() == 103) {
                if (selectedResource != null && resource.getResourceId().equals(selectedResource.getResourceId())) {
                    viewHolder.liveIcon.setImageResource(R.drawable.ic_course_chapter_record_select);
                } else {
                    viewHolder.liveIcon.setImageResource(R.drawable.ic_course_chapter_record_night);
                }
                viewHolder.liveIcon.setVisibility(View.VISIBLE);
                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                // Progress levels: 3 when the stored progress is finished, 2 when progress exists
                // but is not finished, otherwise the resource status's own level.
                if (progress != null) {
                    if (progress.getProgress().getIsFinished() == 1) {
                        viewHolder.stateIcon.setImageLevel(3);
                    } else {
                        viewHolder.stateIcon.setImageLevel(2);
                    }
                } else {
                    viewHolder.stateIcon.setImageLevel(resource.getStatus().getResLevel());
                }
                viewHolder.typeText.setText(AppContextHolder.getContext().getString(R.string.record));
                long diff = AssistSession.getInstance().getServerTime() - DateUtil.formatLong(lessonResource.getBeginTime());
                if (diff > 0) {
                    viewHolder.contentText.setText(TimeFormatter.formatTime(lessonResource.getDuration() * 1000L, false));
                } else {
                    viewHolder.contentText.setText(AppContextHolder.getContext().getString(R.string.vedio_preparing));
                }
            } else {
                // Other videos hide the live icon and always show their duration, given in seconds
                // and formatted from milliseconds.
                viewHolder.liveIcon.setVisibility(View.GONE);
                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                if (progress != null) {
                    if (progress.getProgress().getIsFinished() == 1) {
                        viewHolder.stateIcon.setImageLevel(3);
                    } else {
                        viewHolder.stateIcon.setImageLevel(2);
                    }
                } else {
                    viewHolder.stateIcon.setImageLevel(resource.getStatus().getResLevel());
                }
                viewHolder.typeText.setText(AppContextHolder.getContext().getString(R.string.vedio));
                viewHolder.contentText.setText(TimeFormatter.formatTime(lessonResource.getDuration() * 1000L, false));
            }
        } else if (resource.getType() == ResourceType.DOCUMENT) {
            // Document rows use the same progress rule as videos and show the page count instead
            // of a duration.
            viewHolder.liveLayout.setVisibility(View.GONE);
            viewHolder.resourceLayout.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.hyphenText.setVisibility(View.VISIBLE);
            viewHolder.liveIcon.setVisibility(View.GONE);
            viewHolder.stateIcon.setVisibility(View.VISIBLE);
            if (progress != null) {
                if (progress.getProgress().getIsFinished() == 1) {
                    viewHolder.stateIcon.setImageLevel(3);
                } else {
                    viewHolder.stateIcon.setImageLevel(2);
                }
            } else {
                viewHolder.stateIcon.setImageLevel(resource.getStatus().getResLevel());
            }
            viewHolder.typeText.setText(AppContextHolder.getContext().getString(R.string.document));
            viewHolder.contentText.setText(AppContextHolder.getFormattedString(R.string.num_page, String.valueOf(lessonResource.getPageCount())));
        }

        // Computes actionText; bought resources stay clickable unless a timing rule below blocks
        // them.
        if (lessonResource.isHasBuy()) {
            viewHolder.actionText = null;
            //直播或录播判断时间
            long diff;
            // Types 102 and 103 are blocked until server time is strictly past the begin time,
            // matching the preparing text shown above.
            if (lessonResource.getResourceType() == 102
                    || lessonResource.getResourceType() == 103) {
                diff = AssistSession.getInstance().getServerTime() - DateUtil.formatLong(lessonResource.getBeginTime());
                if (diff <= 0) {
                    viewHolder.actionText = AppContextHolder.getContext().getString(R.string.record_vedio_preparing);
                }
            } else if (lessonResource.getResourceType() == 101) {
                // Type 101 is allowed from 10 minutes before begin until one hour after end; e.g.
                // begin 10:00 and end 11:00 allow taps from 09:50 to 12:00 inclusive.
                long liveReadyTime = DateUtil.formatLong(lessonResource.getBeginTime()) - 10 * 60 * 1000;
                long liveEndTime = DateUtil.formatLong(lessonResource.getEndTime()) + 60 * 60 * 1000;
                long serverTime = AssistSession.getInstance().getServerTime();
                if (serverTime < liveReadyTime) {
                    viewHolder.actionText = AppContextHolder.getContext().getString(R.string.live_not_start);
                } else if (serverTime > liveEndTime) {
                    viewHolder.actionText = AppContextHolder.getContext().getString(R.string.live_finished_please_wait);
                }
            }

        } else {
            // This exact string is what ResourceViewHolder.onClick compares against to route the
            // tap to the chapter listener.
            viewHolder.actionText = AppContextHolder.getContext().getString(R.string.purchase_course);
        }

        // The download icon depends only on the task found by type and id; no task, no status, or
        // any status other than completed or downloading hides it.
        DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
        DownloadStatus status = null;
        if (task != null) {
            status = task.getStatus();
        }
        if (status == null) {
            viewHolder.downloadIcon.setVisibility(View.GONE);
        } else {
            if (status == DownloadStatus.STATUS_COMPLETED) {
                if (selectedResource != null && resource.getResourceId().equals(selectedResource.getResourceId())) {
                    viewHolder.downloadIcon.setImageResource(R.drawable.ic_catalog_download_select);
                } else {
                    viewHolder.downloadIcon.setImageResource(R.drawable.ic_catalog_download_night);
                }
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else if (status == DownloadStatus.STATUS_DOWNLOADING) {
                if (selectedResource != null && resource.getResourceId().equals(selectedResource.getResourceId())) {
                    viewHolder.downloadIcon.setImageResource(R.drawable.ic_catalog_downloading_select);
                } else {
                    viewHolder.downloadIcon.setImageResource(R.drawable.ic_catalog_downloading_night);
                }
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.downloadIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Items that are neither type fall back to the chapter type.
        if (items.get(position) instanceof PlatformCatalog) {
            return TYPE_CHAPTER;
        } else if (items.get(position) instanceof PlatformResource) {
            return TYPE_RESOURCE;
        }
        return TYPE_CHAPTER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns true when playback may start now; when on mobile data with the setting off, it shows
     * a confirm dialog and returns false, and the dialog's continue button opens the resource
     * itself.
     */
    public boolean checkMobilePlayAllowed(final PlatformResource resource) {
        SettingInfo info = PersonalInfoCache.getRemindSetting();
        if (CommonUtils.isMobile(AppContextHolder.getContext())
                && info.isAllowSeeVideo() == false) {
            // The dialog is shown under the tag DOWNLOAD_DIALOG through the activity's support
            // fragment manager.
            DialogHelper.show(activity.getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance(AppContextHolder.getString(R.string.net_tip),
                            AppContextHolder.getString(R.string.see_video_net_notify_content),
                            AppContextHolder.getString(R.string.cancel),
                            AppContextHolder.getString(R.string.continue_play));
                    dialogFragment.setCallback(new CommonDialogFragment.ButtonCallback() {
                        // Cancel only dismisses; nothing is opened.
                        @Override
                        public void onLeftBtnCallBack() {

                        }

                        @Override
                        public void onRightBtnCallBack() {
                            AssistFlags.isLogEnabled = true;
                            openResource(resource);
                        }
                    });
                    return dialogFragment;
                }
            }, "DOWNLOAD_DIALOG");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Called only after onClick found a completed task, so findTask is expected to return it again
     * here.
     */
    private void openDownloadedResource(PlatformResource resource) {
        DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
        List<DownloadResource> resources = task.getResources();
        if (resources == null) {
            return;
        }
        // Every downloaded file must still exist; if one is missing the task is set to Wi-Fi only,
        // a toast reports removal, and nothing opens.
        for (DownloadResource res : resources) {
            if (!StoreUtil.fileIsExists(res.getLocalPath())) {
                DownloadManager.getInstance().setTaskWifiOnly(task.getTaskId(), true);
                ToastUtils.showToastRes(R.string.resource_removed);
                return;
            }
        }
        openResource(resource);
    }

    /**
     * Download mode goes to openCourseStudy; otherwise the open live or record screen is told to
     * close, the resource dialog is closed, and the resource is either broadcast (online) or
     * played from local files (offline).
     */
    private void openResource(PlatformResource resource) {
        LessonResource lessonResource = (LessonResource) resource.getExData().get(LessonResource.TAG);
        if(downloadMode){
            openCourseStudy(lessonResource);
            return;
        }
        // The close-live-video event is sent for live resources, for type 103, or when the host
        // activity is itself a live or record video screen.
        if (ResourceType.LIVE == resource.getType() || lessonResource != null && (lessonResource.getResourceType() == 103)) {
            EventBus2.post("CLOSE_LIVE_VIDEO");
        } else if (activity instanceof LiveVideoActivity) {
            EventBus2.post("CLOSE_LIVE_VIDEO");
        } else if (activity instanceof RecordVideoActivity) {
            EventBus2.post("CLOSE_LIVE_VIDEO");
        }
        EventBus2.post("CLOSE_RESOURCE_DIALOG");
        // Online, the listener of EVENT_ON_OPEN_RESOURCE opens the resource; offline, this
        // activity is closed first and playback starts here.
        if (!offline) {
            EventBus2.post("EVENT_ON_OPEN_RESOURCE", lessonResource);
        } else {
            activity.onBackPressed();
            playResource(lessonResource);
        }
    }

    /**
     * Repeats the local-file check, then chooses between the record-video screen and the general
     * player by the first downloaded file's extra data.
     */
    private void playResource(LessonResource resource) {
        // The task is looked up with the lesson resource's converted type and its id as a string,
        // the same key shape the row uses.
        DownloadTask task = CourseDownloadHelper.findTask(resource.convertType(), resource.getResourceId() + "");
        List<DownloadResource> resources = task.getResources();
        if (resources == null) {
            return;
        }
        for (DownloadResource res : resources) {
            if (!StoreUtil.fileIsExists(res.getLocalPath())) {
                DownloadManager.getInstance().setTaskWifiOnly(task.getTaskId(), true);
                ToastUtils.showToastRes( R.string.resource_removed);
                return;
            }
        }

        //录播
        DownloadResource downloadResource = resources.get(0);
        // Files marked gensee_record open RecordVideoActivity with course and resource objects
        // rebuilt from JSON stored in the repository's extra data.
        if (!TextUtils.isEmpty(downloadResource.getExtraData()) &&
                downloadResource.getExtraData().equals("gensee_record")) {
            try {
                Intent playIntent = new Intent(activity, RecordVideoActivity.class);
                // The repository extra data holds two JSON strings, under
                // repoExtraDataPlatformCourseInfo and repoExtraDataPlatformResource, each read
                // back into its model class.
                JSONObject extraDataMap = new JSONObject(downloadResource.getRepository().getExtraData());
                PlatformCourseInfo mPlatformCourseInfo = CourseDownloadHelper.getObjectMapper().readValue(
                        extraDataMap.getString("repoExtraDataPlatformCourseInfo"),
                        PlatformCourseInfo.class);
                PlatformResource mPlatformResource = CourseDownloadHelper.getObjectMapper()
                        .readValue(extraDataMap.getString("repoExtraDataPlatformResource"),
                                PlatformResource.class);

                // These keys are what RecordVideoActivity receives; the first file's local path is
                // passed as LOCAL_PATH_VOD_ID.
                Bundle bundle = new Bundle();
                bundle.putSerializable("PLATFORM_COURSE", mPlatformCourseInfo);
                bundle.putSerializable("PLATFORM_RESOURCE", mPlatformResource);
                bundle.putInt("IS_FINISHED", resource.getIsFinished());
                bundle.putBoolean("IS_OFF_LINE", offline);
                bundle.putString("LOCAL_PATH_VOD_ID", resources.get(0).getLocalPath());
                playIntent.putExtras(bundle);
                activity.startActivity(playIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Before playing, the finished flag is merged into the first repository's extra JSON
            // and saved; if that JSON is bad, playback still goes ahead.
            try {
                ResourceRepository repository = task.getRepositories().get(0);
                String extraData = repository.getExtraData();
                JSONObject jsonObject = new JSONObject(extraData);
                jsonObject.put("IS_FINISHED", resource.getIsFinished());
                repository.setExtraData(jsonObject.toString());
                repository.save();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            videoPlayer.play(new PlayerLauncher.PlayRequestBuilder()
                    .setDownloadTask(task)
                    .setLaunchActivity(true)
                    .build());
        }
    }

    /**
     * Reached only from openResource when downloadMode is true, so setHot below always receives
     * true.
     */
    private void openCourseStudy(LessonResource lessonResource){
        if (lessonResource.isGenseeResource()) {
            // For these resources, CourseDownloadHelper is given this course's task filter and
            // document type before the navigator opens the resource.
            Up91UserRecordPolicy policy = new Up91UserRecordPolicy(courseId);
            CourseDownloadHelper.setExtraData(policy.getTaskFilter());
            CourseDownloadHelper.setDocumentType(policy.getDocType());
            courseInfo.setHot(downloadMode);
            LessonNavigator.openResource(activity, courseInfo, lessonResource);
        } else {
            // Other resources open the general course study screen for this course id.
            CourseStudyActivity.launch(activity, (int) courseId, false);
        }
        // Both calls run on either branch, so the menu's host activity closes after the new screen
        // is started.
        activity.onBackPressed();
        activity.finish();
    }
}
