/*
 * On each position change, looks up the cue for the current playing time in the SubtitleManager
 * keyed by the app id and shows it in tv_subtitle, hiding the view when there is none; on app
 * destroy it releases that manager.
 */
package com.nd.hy.android.video.plugins.subtitle;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;

/**
 * Shows the subtitle cue of the current playing time under the video.
 */
public class SubtitlePlugin extends VideoPlugin {

    protected TextView mTvSubTitle;

    public SubtitlePlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mTvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
        // The view is found in onCreated; before that, or when the layout lacks tv_subtitle,
        // updates are skipped.
        if (mTvSubTitle == null) {
            return;
        }
        String text = SubtitleManager.getInstance(getAppId()).getText(getTime());
        mTvSubTitle.setText(text);
        // Both a null result between cues and an empty cue text hide the view.
        mTvSubTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAppDestroy() {
        super.onAppDestroy();
        // Drops this app id's manager; a later getInstance with the same key makes a new, empty
        // one.
        SubtitleManager.release(getAppId());
    }
}
