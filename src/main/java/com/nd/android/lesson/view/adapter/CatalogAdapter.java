/*
 * Shows a course catalog as one flat list in which each Chapter row is followed, when unfolded, by
 * its LessonResource rows. All rows live in one shared items list, and the adapter edits that list
 * in place when a chapter is tapped. Each resource row reads its download status from
 * ResourceStatusProvider at bind time. On tap it either toggles the task in the selection set or
 * starts, resumes, pauses or opens the download through the listener, DownloadManager and
 * EventBus2. positionById maps download task ids to the positions that show them; it is filled
 * during binding and pruned when a row detaches, so getPositionById can find a task's row, and
 * position 0 is the only pinned row.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.download.DownloadStatus2;
import com.nd.android.lesson.download.ResourceStatusProvider;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.widget.DownLoadProgressView;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.widget.PinnedHeaderRecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这是课程目录页面 Adapter
 */
public class CatalogAdapter extends RecyclerView.Adapter implements PinnedHeaderRecyclerView.PinnedItemProvider {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 数据
     */
    private List<Object> items;

    /**
     * 目录事件监听
     */
    private OnCatalogActionListener listener;

    /**
     * 是否是选择模式
     */
    private boolean selectionMode;

    /**
     * 下载任务id -> position
     */
    Map<Long, Integer> positionById = new ConcurrentHashMap<>();

    /**
     * 选择数据
     */
    private Set<Long> selectedIds;


    /**
     * The items list is kept by reference, not copied, so folding and unfolding chapters change
     * the caller's list too; the selection starts as an empty set.
     */
    public CatalogAdapter(Context context, List<Object> items, OnCatalogActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedIds = new HashSet<>();
    }

    /**
     * Only stores the flag; no notify call is made here, so rows change their checkbox and
     * progress views on their next bind.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Returns the live set that row taps add to and remove from, not a copy.
     */
    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * The adapter keeps and edits the passed set itself, and rows check their checkbox state
     * against it.
     */
    public void setSelectedIds(Set<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Empties the set without notifying, so checkboxes already drawn as selected stay that way
     * until their rows are rebound.
     */
    public void clearSelection() {
        selectedIds.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 for a Chapter and 1 for any other item in range.
        if (viewType == 0) {
            return new ChapterViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.item_catalog_chapter, parent, false));
        } else if (viewType == 1) {
            return new ResourceViewHolder(LayoutInflater.from(context).
                    inflate(R.layout.item_download_resource, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChapterViewHolder) {
            bindChapter(holder, position);
        } else if (holder instanceof ResourceViewHolder) {
            bindResource(holder, position);
        }
    }

    /**
     * 绑定章节数据
     *
     * @param holder ViewHolder
     * @param position 章节位置
     */
    private void bindChapter(RecyclerView.ViewHolder holder, final int position) {
        // The position indexes straight into items, because getItemCount and getItemViewType read
        // the same list.
        final Chapter chapter = (Chapter) items.get(position);
        ChapterViewHolder chapterHolder = (ChapterViewHolder) holder;

        // The top spacer is dropped only for the first row, which is also the only pinned row.
        if (position == 0) {
            chapterHolder.topSpace.setVisibility(View.GONE);
        } else {
            chapterHolder.topSpace.setVisibility(View.VISIBLE);
        }
        chapterHolder.titleView.setText(chapter.getTitle());
        // The divider is reset first because holders are reused; it is shown again only for an
        // unfolded chapter with at least one resource.
        chapterHolder.bottomLine.setVisibility(View.GONE);

        if (chapter.isFold()) {
            chapterHolder.arrowIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_errow_right));
        } else {
            chapterHolder.arrowIcon.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_errow_bottom));
            if (chapter.getLessonResources() != null && chapter.getLessonResources().size() > 0) {
                chapterHolder.bottomLine.setVisibility(View.VISIBLE);
            }
        }
        chapterHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfolding inserts the chapter's resources right after it, skipping any of
                // resource type 101. For a chapter at index 2 with resources A (type 101), B and
                // C, B lands at 3 and C at 4. The index is looked up again rather than taken from
                // the bound position, since earlier inserts or removals may have shifted the
                // chapter.
                if (chapter.isFold()) {
                    int pos = items.indexOf(chapter);
                    int j = 1;
                    List<LessonResource> lessonResources = chapter.getLessonResources();
                    if (lessonResources != null) {
                        for (LessonResource item : lessonResources) {
                            if (item.getResourceType() != 101) {
                                items.add(pos + j, item);
                                j++;
                            }
                        }
                    }
                    chapter.setIsFold(false);
                    // A full refresh is used because the inserts move every row below the chapter.
                    notifyDataSetChanged();
                } else {
                    items.indexOf(chapter);
                    // Folding removes each of the chapter's resources by equality, including ones
                    // never inserted such as type 101, which removeAll simply skips.
                    if (chapter.getLessonResources() != null) {
                        items.removeAll(chapter.getLessonResources());
                    }
                    chapter.setIsFold(true);
                    notifyDataSetChanged();
                    // Only folding reports to the listener, and it passes the position the row had
                    // when bound, not its current index.
                    listener.onChapterToggled(position);
                }
            }
        });
    }

    /**
     * 绑定资源数据
     *
     * @param holder ViewHolder
     * @param position 资源位置
     */
    private void bindResource(RecyclerView.ViewHolder holder, final int position) {
        final LessonResource resource = (LessonResource) items.get(position);
        ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;

        resourceViewHolder.titleView.setText(resource.getTitle());
        // The divider is hidden when the next row is a chapter or there is no next row, where
        // getItemViewType returns -1. In a list of 5 items, the row at 4 compares type 1 with -1
        // and hides its divider.
        if (getItemViewType(position) != getItemViewType(position + 1)) {
            resourceViewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            resourceViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        // The status is looked up afresh on each bind, keyed by the converted type and the
        // resource id as text; null is handled throughout as "no download task yet".
        final DownloadStatus2 status = ResourceStatusProvider.INSTANCE.getDownloadStatus(resource.convertType(), ""+resource.getResourceId());
        // The status is stored both on the resource and as the row view's tag; getDownloadId reads
        // the tag back when the row detaches.
        resource.setDownloadStatus(status);
        resourceViewHolder.itemView.setTag(status);
        // The checkbox appears only in selection mode and only for rows that already have a task,
        // since selection is keyed by task id.
        if (selectionMode && status != null) {
            resourceViewHolder.checkBox.setVisibility(View.VISIBLE);
            if (selectedIds.contains(status.getTaskId())) {
                resourceViewHolder.checkBox.setSelected(true);
            } else {
                resourceViewHolder.checkBox.setSelected(false);
            }
        } else {
            resourceViewHolder.checkBox.setVisibility(View.GONE);
        }
        // In selection mode a row without a task shows no progress view; outside selection mode
        // the progress view is always shown and given the status, null included.
        if (selectionMode && status == null) {
            resourceViewHolder.progressView.setVisibility(View.GONE);
        } else {
            resourceViewHolder.progressView.setVisibility(View.VISIBLE);
            resourceViewHolder.progressView.setDownloadData(status);
        }
        // Records which position shows this task; a later bind of the same task overwrites the
        // entry.
        if (status != null) {
            positionById.put(status.getTaskId(), position);
        }
        resourceViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler uses the status captured at bind time, so a tap acts on the state
                // last bound. In selection mode, taps on rows without a task do nothing.
                if (selectionMode) {
                    if (status != null) {
                        if (selectedIds.contains(status.getTaskId())) {
                            selectedIds.remove(status.getTaskId());
                            // Only the tapped row is redrawn, and the listener then gets the new
                            // selection size.
                            notifyItemChanged(position);
                        } else {
                            selectedIds.add(status.getTaskId());
                            notifyItemChanged(position);
                        }
                        listener.onSelectionChanged(selectedIds.size());
                    }
                } else {
                    // Any state that is not completed needs a network connection. Without one a
                    // toast is shown and the tap ends before onItemClicked.
                    if (status == null || !status.getState().isCompleted()) {
                        if (!CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
                            ToastUtils.showToast(AppContextHolder.getString(R.string.no_net_please_check_setting));
                            return;
                        }

                        // With no task yet, the listener is asked with id -1 and the resource, and
                        // on approval is told to start it. A failed or paused task is resumed by
                        // id after approval with a null resource; any other unfinished state is
                        // paused.
                        if (status == null) {
                            boolean res = listener.shouldStartDownload(-1L, (LessonResource) items.get(position));
                            if (res) {
                                listener.startDownload((LessonResource) items.get(position));
                            }
                        } else if (status.getState().isError() || status.getState().isPause()) {
                            boolean res = listener.shouldStartDownload(status.getTaskId(), null);
                            if (res)
                                DownloadManager.getInstance().resumeTask(status.getTaskId());
                        } else {
                            DownloadManager.getInstance().pauseTask(status.getTaskId());
                        }
                    } else {
                        // A completed resource is opened by posting it on EventBus2 under the
                        // OPEN_OFFLINE_RESOURCE key.
                        if (status.getState().isCompleted())
                            EventBus2.post("OPEN_OFFLINE_RESOURCE", resource);
                    }

                    // Reached after every tap outside selection mode except the no-network case.
                    listener.onItemClicked(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions past the end give -1, which bindResource relies on when it looks at the row after
     * the last one.
     */
    @Override
    public int getItemViewType(int position) {
        if (position > items.size() - 1)
            return -1;
        else if (items.get(position) instanceof Chapter)
            return 0;
        else return 1;
    }

    /**
     * 目录事件监听声明
     */
    public interface OnCatalogActionListener {
        /**
         * 开始下载资源
         *
         * @param resource 要下载的资源
         */
        boolean startDownload(LessonResource resource);

        /**
         * 开始下载之前检测是否可以下载
         *
         * @param id 下载任务id(继续下载时为任务id, 首次下载时为 -1)
         * @param resource 首次下载的资源, 继续下载时为 null
         * @return 是否可以下载
         */
        boolean shouldStartDownload(long id, LessonResource resource);

        /**
         * 资源条目被点击
         *
         * @param position 条目位置信息
         */
        void onItemClicked(int position);

        /**
         * 章节被折叠
         *
         * @param position 条目位置信息
         */
        void onChapterToggled(int position);

        /**
         * 选择状态改变
         *
         * @param count 选择的个数
         */
        void onSelectionChanged(int count);
    }

    /**
     * 章节 ViewHolder
     */
    private class ChapterViewHolder extends RecyclerView.ViewHolder {

        private View topSpace;

        /**
         * 标题
         */
        private TextView titleView;

        /**
         * 底部分割线
         */
        private View bottomLine;

        /**
         * 展开折叠箭头
         */
        private ImageView arrowIcon;

        /**
         * 整个标题所在的 item
         */
        private LinearLayout container;

        /**
         * 构造方法
         * @param itemView 界面View
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            topSpace = itemView.findViewById(R.id.v_above);
            container = (LinearLayout) itemView.findViewById(R.id.ll_chapter);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_errow);
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_chapter);
            bottomLine = itemView.findViewById(R.id.v_chapter_bottom_line);
        }
    }

    /**
     * 资源 ViewHolder
     */
    private class ResourceViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row is the tap target, and each bind replaces its click handler.
         */
        private RelativeLayout rootLayout;

        /**
         * 选择模式下且有下载任务时显示的选择框
         */
        private ImageView checkBox;

        /**
         * 下载进度条
         */
        private DownLoadProgressView progressView;

        /**
         * 标题
         */
        private TextView titleView;

        /**
         * 底部分割线
         */
        private View bottomLine;

        /**
         * 构造方法
         * @param itemView 界面View
         */
        public ResourceViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_resource_download);
            checkBox = (ImageView) itemView.findViewById(R.id.cb_select);
            progressView = (DownLoadProgressView) itemView.findViewById(R.id.dpv_state);
            titleView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
        }

        /**
         * Returns the task id from the status tagged on bind, or -1 when the row had none. This
         * gives the removal in onViewDetachedFromWindow a non-null key, which ConcurrentHashMap
         * requires.
         */
        public long getDownloadId() {
            DownloadStatus2 status2 = (DownloadStatus2) itemView.getTag();
            if (status2 != null) {
                return status2.getTaskId();
            }
            return -1;
        }
    }

    /**
     * Gives the pinned header the raw item at the position, which is either a Chapter or a
     * LessonResource.
     */
    @Override
    public Object getPinnedData(int position) {
        return items.get(position);
    }

    /**
     * Returns -1 when no bound, still-attached row has shown the task.
     */
    public int getPositionById(long taskId) {
        Integer res = positionById.get(taskId);
        return res == null ? -1 : res;
    }

    /**
     * Dropping the entry on detach means getPositionById reports -1 for tasks whose rows have left
     * the window.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ResourceViewHolder) {
            positionById.remove(((ResourceViewHolder) holder).getDownloadId());
        }
    }

    /**
     * Only the first row is pinned.
     */
    @Override
    public boolean isPinned(int position) {
        return position == 0;
    }
}
