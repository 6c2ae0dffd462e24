/*
 * Subtitle plugin whose text size follows the screen state and the doc controller's display mode.
 * The size is set after creation and again after every mode change.
 */
package com.nd.hy.android.video.doc.plugins.video;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.doc.R;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDisplayMode;
import com.nd.hy.android.video.plugins.subtitle.SubtitlePlugin;

public class VideoDocSubtitlePlugin extends SubtitlePlugin {

    public VideoDocSubtitlePlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }
    
    @Override
    public void onCreated() {
        super.onCreated();
        setTextSize();
    }
    
    @Override
    public void onModeChanged(Mode newMode) {
        super.onModeChanged(newMode);
        setTextSize();
    }
    
    private void setTextSize() {
        // The subtitle view comes from the superclass and may be null, in which case no size is
        // set.
        if (mTvSubTitle == null) {
            return;
        }
        // Full screen with video and document both shown and the document active uses the 4dp
        // dimension; full screen in any other case uses 8dp; not full screen uses 6dp.
        if (isFullScreen()) {
            if (DocVideoController.getInstance(getAppId()).getDisplayMode() == VideoDisplayMode.VIDEO_AND_DOC && DocVideoController.getInstance(getAppId()).getDocActive()) {
                mTvSubTitle.setTextSize(getContext().getResources().getDimension(R.dimen.video_common_4dp));
            } else {
                mTvSubTitle.setTextSize(getContext().getResources().getDimension(R.dimen.video_common_8dp));
            }
        } else {
            mTvSubTitle.setTextSize(getContext().getResources().getDimension(R.dimen.video_common_6dp));
        }
        
    }
}
