/*
 * Inflates and binds one catalog row of SimpleCourseStudyPolicy for a resource, then checks the
 * length text and the download widgets. One resource has a task saved as downloading at 40 percent
 * under the key CourseDownloadHelper builds for its type and id. The other resource has no task at
 * all. ResourceStatusProvider is cleared before either row is bound.
 */
package com.nd.hy.android.platform.course;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.download.core.DownloadTaskBuilder;
import com.nd.hy.android.download.core.data.model.DownloadStatus;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.common.CatalogListItem;
import com.nd.hy.android.platform.course.view.common.ItemType;
import com.nd.hy.android.platform.course.view.common.ItemViewHolder;
import com.nd.hy.android.platform.course.view.common.SimpleCourseStudyPolicy;
import com.nd.hy.android.platform.course.view.content.status.ResourceStatusProvider;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceStatus;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Resource list: a catalog row of the default study policy shows the resource's length and its
 * download state (a running download shows its progress ring, a resource never queued only the
 * download button).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceListRowTest {

    /**
     * Inflates with a FrameLayout as parent only for layout parameters and does not attach, so the
     * row comes back on its own. The holder for the RESOURCE type is then bound at position 0 to
     * the resource and its title.
     */
    private static View bindRow(Context context, PlatformResource resource) {
        SimpleCourseStudyPolicy policy = new SimpleCourseStudyPolicy();
        View row = LayoutInflater.from(context).inflate(policy.getItemLayoutId(ItemType.RESOURCE),
                new FrameLayout(context), false);
        ItemViewHolder holder = policy.getViewHolderFromType(row, ItemType.RESOURCE);
        holder.bind(0, new CatalogListItem<>(ItemType.RESOURCE, resource, resource.getTitle()));
        return row;
    }

    /**
     * Length is in seconds, as the expected texts show: 305 gives "05:05" and 3725 gives
     * "1:02:05".
     */
    private static PlatformResource resource(ResourceType type, String id, long length) {
        PlatformResource resource = new PlatformResource();
        resource.setResourceId(id);
        resource.setTitle("第一章 " + id);
        resource.setType(type);
        resource.setStatus(ResourceStatus.STUDYING);
        resource.setLength(length);
        return resource;
    }

    @Test
    public void rowShowsLengthAndDownloadState() throws Exception {
        CourseDownloadTest.initDownloads();
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager.init(context);
        ResourceStatusProvider.INSTANCE.clearAll();
        CourseDownloadHelper.setExtraData("42_3");
        // The task is keyed by the description CourseDownloadHelper builds for DOCUMENT "7",
        // carries the same extra data, and is not started.
        DownloadTask task = DownloadManager.getInstance().addTask(DownloadTaskBuilder.create()
                .setDescription(CourseDownloadHelper.buildTaskKey(ResourceType.DOCUMENT, "7"))
                .setExtraData("42_3")
                .setStartImmediately(false));
        // Status and progress are changed and saved, so the row finds a download in progress
        // without running one.
        task.setStatus(DownloadStatus.STATUS_DOWNLOADING);
        task.setProgress(40);
        task.save();

        View downloading = bindRow(context, resource(ResourceType.DOCUMENT, "7", 305));
        // 305 s is 5 min 5 s, shown as "05:05": two-digit minutes and no hour field.
        assertEquals("05:05", ((TextView) downloading.findViewById(R.id.tv_catalog_cost)).getText().toString());
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.rspb_catalog_resource_progress).getVisibility());

        View notQueued = bindRow(context, resource(ResourceType.VIDEO, "21", 3725));
        // 3725 s is 1 h 2 min 5 s, so an hour field appears: "1:02:05".
        assertEquals("1:02:05", ((TextView) notQueued.findViewById(R.id.tv_catalog_cost)).getText().toString());
        // The progress ring is INVISIBLE, not GONE, while the download button is shown.
        assertEquals(View.INVISIBLE, notQueued.findViewById(R.id.rspb_catalog_resource_progress).getVisibility());
        assertEquals(View.VISIBLE, notQueued.findViewById(R.id.tv_catalog_resource_download).getVisibility());
    }
}
