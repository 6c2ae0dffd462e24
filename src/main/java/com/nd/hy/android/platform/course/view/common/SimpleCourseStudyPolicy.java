/*
 * Default ICourseStudyPolicy that renders the catalog with one layout and one view holder per
 * ItemType, supplies no data provider, treats every resource as openable, enables swipe refresh
 * and shows no header. Its resource rows read download state from ResourceStatusProvider to pick
 * icons and progress. They turn taps into EventBus2 posts: the scroll position first, then a
 * download request or an open request, or a direct pause through DownloadManager for an active
 * task. Chapter and part rows only set text from PlatformCatalog; header and placeholder rows bind
 * nothing.
 */
package com.nd.hy.android.platform.course.view.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.content.status.ResourceDownloadStatus;
import com.nd.hy.android.platform.course.view.content.status.ResourceStatusProvider;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.widget.DownloadProgressBar;

public class SimpleCourseStudyPolicy implements ICourseStudyPolicy {

    @Override
    public BasePlatformDataProvider getPlatformDataProvider() {
        // No provider is given here, so callers of this default receive null.
        return null;
    }

    @Override
    public ItemViewHolder getViewHolderFromType(View itemView, ItemType itemType) {
        // Each ItemType maps to a holder whose view ids match the layout that getItemLayoutId
        // picks for the same type; for example RESOURCE pairs plt_list_item_study_res with
        // ResourceViewHolder. The two switches have to be changed together.
        switch (itemType) {
            case CHAPTER:
                return new ChapterViewHolder(itemView);
            case PART:
                return new PartViewHolder(itemView);
            case RESOURCE:
                return new ResourceViewHolder(itemView);
            case HEADER:
                return new HeaderViewHolder(itemView);
            case PLACEHOLDER:
                return new PlaceholderViewHolder(itemView);
            default:
                // Reached only if an ItemType constant has no case above.
                throw new IllegalArgumentException("error type");
        }
    }

    @Override
    public int getItemLayoutId(ItemType itemType) {
        switch (itemType) {
            case CHAPTER:
                return R.layout.plt_list_item_study_chapter;
            case PART:
                return R.layout.plt_list_item_study_part;
            case RESOURCE:
                return R.layout.plt_list_item_study_res;
            case HEADER:
                return R.layout.plt_list_item_study_header;
            case PLACEHOLDER:
                return R.layout.plt_list_item_placeholder;
            default:
                throw new IllegalArgumentException("error type");
        }
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {

    }

    @Override
    public boolean isSupportOpenResource(PlatformResource platformResource) {
        // Every resource is treated as openable here.
        return true;
    }

    @Override
    public boolean openUnsupportedResource(FragmentActivity context, PlatformResource platformResource) {
        // Returns false, reporting that the resource was not handled.
        return false;
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return true;
    }

    @Override
    public boolean hasListHeader() {
        return false;
    }

    /**
     * Header and placeholder rows have no views to look up and nothing to bind.
     */
    public static class HeaderViewHolder extends ItemViewHolder<PlatformResource> {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void bind(int position, CatalogListItem<PlatformResource> item) {

        }

        @Override
        public void initViews(View itemView) {

        }


    }

    public static class PlaceholderViewHolder extends ItemViewHolder<PlatformResource> {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, CatalogListItem<PlatformResource> item) {

        }

        @Override
        public void initViews(View itemView) {

        }
    }

    public static class PartViewHolder extends ChapterViewHolder {

        private TextView positionView;

        public PartViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * This replaces the parent's initViews without calling super, so it has to assign
         * titleView itself; super.bind writes to it later.
         */
        @Override
        public void initViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_title);
            positionView = (TextView) itemView.findViewById(R.id.tv_catalog_position);

        }

        @Override
        public void bind(int position, CatalogListItem<PlatformCatalog> item) {
            // The parent sets the title first; the position is then set only when the item carries
            // catalog data.
            super.bind(position, item);
            PlatformCatalog platformCatalog = item.getData();
            if (platformCatalog != null) {
                // The catalog index is shown one-based: index 0 reads as "1".
                positionView.setText(String.valueOf(platformCatalog.getIndex() + 1));
            }
        }
    }

    public static class ChapterViewHolder extends ItemViewHolder<PlatformCatalog> {

        protected TextView titleView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_title);
        }

        @Override
        public void bind(int position, CatalogListItem<PlatformCatalog> item) {
            // Items without data leave the recycled view's previous title in place.
            PlatformCatalog platformCatalog = item.getData();
            if (platformCatalog != null) {
                titleView.setText(platformCatalog.getTitle());
            }
        }
    }


    /**
     * Listens to both the whole row and the download button; onClick tells them apart by view id.
     */
    public static class ResourceViewHolder extends ItemViewHolder<PlatformResource> implements View.OnClickListener {

        private TextView titleView;
        private TextView costView;
        private ImageView progressIcon;
        private View downloadLayout;
        private TextView downloadButton;
        private View rootView;
        private DownloadProgressBar progressBar;

        private PlatformResource selectedResource;

        public ResourceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initViews(View itemView) {
            // rootView carries the bound item as its tag, and getItem and onClick read it back
            // from there.
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_catalog_title);
            downloadLayout = itemView.findViewById(R.id.rl_catalog_resource_download);
            progressBar = (DownloadProgressBar) itemView.findViewById(R.id.rspb_catalog_resource_progress);
            downloadButton = (TextView) itemView.findViewById(R.id.tv_catalog_resource_download);
            costView = (TextView) itemView.findViewById(R.id.tv_catalog_cost);
            progressIcon = (ImageView) itemView.findViewById(R.id.iv_catalog_progress);
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
        }

        @Override
        public void bind(int position, CatalogListItem<PlatformResource> item) {
            // Stored first, so clicks on this recycled view resolve to the item bound last.
            rootView.setTag(item);
            titleView.setText(item.getTitle());
            // The cost view's left compound drawable takes a level from the resource type; with no
            // type, the level from the previous bind stays.
            if (item.getData().getType() != null) {
                costView.getCompoundDrawables()[0].setLevel(item.getData().getType().getResLevel());
            }
            costView.setText(item.getData().formatLength());
            // The progress icon level comes from the resource status, which this line dereferences
            // without a null check.
            progressIcon.setImageLevel(item.getData().getStatus().getResLevel());
            // Looked up by type and resource id; a null result is taken to mean no download has
            // started.
            ResourceDownloadStatus resourceDownloadStatus = ResourceStatusProvider.INSTANCE.getDownloadStatus(item.getData().getType(), item.getData().getResourceId());

            // The download area is shown for documents and videos, and for every type when
            // exercise download is enabled; otherwise it is hidden with INVISIBLE, so it still
            // takes up its space.
            if (item.getData().getType() == ResourceType.DOCUMENT || item.getData().getType() == ResourceType.VIDEO || CourseDownloadHelper.isExerciseEnabled()) {
                downloadLayout.setVisibility(View.VISIBLE);
                if (resourceDownloadStatus == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resource_download_noyet_selector, 0);
                } else if (resourceDownloadStatus.getStatus() == DownloadStatus.STATUS_ERROR) {
                    progressBar.setVisibility(View.INVISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resource_download_error_selector, 0);
                } else if (resourceDownloadStatus.getStatus() == DownloadStatus.STATUS_COMPLETED) {
                    progressBar.setVisibility(View.INVISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resource_download_finish, 0);
                } else {
                    // Remaining statuses show the bar with the reported percentage; preparing,
                    // downloading and waiting get the downloading icon, and any other status gets
                    // the pause icon.
                    downloadButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setPerCent(resourceDownloadStatus.getProgress());
                    if (resourceDownloadStatus.getStatus() == DownloadStatus.STATUS_PREPARING
                            || resourceDownloadStatus.getStatus() == DownloadStatus.STATUS_DOWNLOADING
                            || resourceDownloadStatus.getStatus() == DownloadStatus.STATUS_WAITING
                            ) {
                        downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resource_downloading, 0);
                    } else {
                        downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_resource_download_pause, 0);
                    }
                }
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public CatalogListItem<PlatformResource> getItem() {
            // Unchecked cast of the tag set in bind; it is null before the first bind.
            return (CatalogListItem<PlatformResource>) rootView.getTag();
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // A click before any bind does nothing, since the tag is still null.
            CatalogListItem<PlatformResource> catalogListItem = (CatalogListItem<PlatformResource>) rootView.getTag();
            if (catalogListItem != null) {
                PlatformResource platformResource = catalogListItem.getData();
                // The adapter position is posted before acting, for both row and button clicks.
                com.nd.hy.android.commons.bus.EventBus2.post("eventscrollposition", getAdapterPosition());
                if (viewId == R.id.tv_catalog_resource_download) {
                    // The button acts on the current task state: no task, or one that is neither
                    // active nor completed, posts a download request; an active task is paused
                    // directly; a completed task is left alone.
                    DownloadTask downloadTask = CourseDownloadHelper.findTask(platformResource.getType(), platformResource.getResourceId());
                    if (downloadTask == null) {
                        com.nd.hy.android.commons.bus.EventBus2.post("eOnDownloadResource", platformResource);
                    } else {
                        if (downloadTask.isPreparing() || downloadTask.isDownloading() || downloadTask.isWaiting()) {
                            DownloadManager.getInstance().pauseTask(downloadTask.getTaskId());
                        } else if (!downloadTask.isCompleted()) {
                            EventBus2.post("eOnDownloadResource", platformResource);
                        }
                    }
                } else {
                    selectedResource = platformResource;
                    // A tap anywhere else on the row posts an open request with the resource.
                    EventBus2.post("eOnOpenResource", platformResource);
                }
            }

        }

    }
}
