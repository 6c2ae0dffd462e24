/*
 * Opens the resource menu dialog when the plugin's view is tapped. The constructor keeps the
 * course info and whether the session is offline. The click handler reads the resource from the
 * player arguments at click time and passes it, with those values, to ResourceMenuDialogFragment.
 * The dialog is shown under the tag "ResourceMenuDialogFragment".
 */
package com.nd.android.lesson.view.plugin.video;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.nd.android.lesson.view.fragment.ResourceMenuDialogFragment;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;

public class VideoMenuPlugin extends VideoPlugin implements
		View.OnClickListener {


	PlatformCourseInfo courseInfo;

	private boolean isOffline;

	public VideoMenuPlugin(final PluginContext context,
			final PluginEntry entry) {
		super(context, entry);
		Bundle bundle = getVideoPlayer().getArguments();
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey(PlatformResource.class.getSimpleName()) && bundle.containsKey(PlatformCourseInfo.class
				.getSimpleName())) {
			// Set only when both the resource key and the course key exist, so the dialog can
			// receive a null course.
			courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class.getSimpleName());
		}
		// Offline is keyed on the presence of the download task id in the bundle.
		isOffline = bundle.containsKey("repoExtraDataDownloadTaskId");
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		// The whole bound view, not a child button, is the click target.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Without arguments there is no course to list, and the menu would fail to load.
		if (getVideoPlayer().getArguments() == null) {
			return;
		}
		DialogHelper.showDialog(getVideoPlayer().getFragmentManager(), new DialogHelper
						.DialogBuilder<DialogFragment>() {
					@Override
					public DialogFragment build() {
						return ResourceMenuDialogFragment
								.newInstance(null,
										(PlatformResource) getVideoPlayer().getArguments().get(PlatformResource.class.getSimpleName()),
										courseInfo,
										isOffline);
					}
				},
				"ResourceMenuDialogFragment");
	}
}
