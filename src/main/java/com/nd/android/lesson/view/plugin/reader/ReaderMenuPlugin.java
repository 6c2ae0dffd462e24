/*
 * Opens the resource menu dialog when the plugin's view is tapped. The course info is read once in
 * the constructor, and only when the player extras hold both the resource and the course info. The
 * current resource is read from the extras again on every click. Offline mode comes from the
 * download-task-id argument, as in ReaderFinishContinuePlugin.
 */
package com.nd.android.lesson.view.plugin.reader;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.nd.android.lesson.view.fragment.ResourceMenuDialogFragment;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

/**
 * 点击后打开资源菜单
 */
public class ReaderMenuPlugin extends ReaderPlugin implements View.OnClickListener {

    private boolean isOffline;
    private PlatformCourseInfo courseInfo;

    public ReaderMenuPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);

        Bundle bundle = getReaderPlayer().getExtras();
        if (bundle.containsKey(PlatformResource.class.getSimpleName()) && bundle.containsKey(PlatformCourseInfo.class
                .getSimpleName())) {
            courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class
                    .getSimpleName());
        }
        isOffline = getArguments().containsKey("repoExtraDataDownloadTaskId");
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // The whole bound view acts as the menu button.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DialogHelper.show(getReaderPlayer().getFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                // The resource is fetched at click time, so the menu reflects whatever the extras
                // hold then; courseInfo may be null if the constructor's check failed.
                return ResourceMenuDialogFragment.newInstance(null,
                        (PlatformResource) getReaderPlayer().getExtras().get(PlatformResource.class
                                .getSimpleName()), courseInfo, isOffline);
            }
        }, "ResourceMenuDialogFragment");
    }
}
