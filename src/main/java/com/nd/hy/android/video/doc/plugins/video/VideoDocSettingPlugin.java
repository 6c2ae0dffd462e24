/*
 * Settings plugin that is shown only while the doc controller's display mode is VIDEO. Display
 * mode changes show or hide it, and show itself rechecks the mode, so a show request from anywhere
 * else is ignored in other modes.
 */
package com.nd.hy.android.video.doc.plugins.video;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.doc.listener.DisplayModeListener;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDisplayMode;
import com.nd.hy.android.video.plugins.setting.VideoSettingPlugin;

public class VideoDocSettingPlugin extends VideoSettingPlugin implements DisplayModeListener {

	public VideoDocSettingPlugin(PluginContext context,
			PluginEntry pluginEntry) {
		super(context, pluginEntry);
	}
	
	@Override
	public void onDisplayModeChanged(VideoDisplayMode mode) {
		// Leaving VIDEO mode hides the plugin at once; entering it goes through the checked show
		// below.
		if (mode == VideoDisplayMode.VIDEO) {
			show();
		} else {
			hide();
		}
	}
	
	@Override
	public void show() {
		if (DocVideoController.getInstance(getAppId()).getDisplayMode() == VideoDisplayMode.VIDEO) {
			super.show();
		} 
	}

}
