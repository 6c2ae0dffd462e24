/*
 * Finish overlay for offline playback, with the same show and hide flow as NextVideoPlugin. It
 * appears when a try-play reports the video as not playable and hides once playback moves or
 * starts. Its second button closes the player instead of moving to a next resource, and back
 * presses keep the base behaviour.
 */
package com.nd.hy.android.platform.course.view.player.video.plugin;

import android.view.View;
import android.widget.Button;

import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.ToolBarActionListener;
import com.nd.hy.android.video.core.listener.TryPlayListener;
import com.nd.hy.android.video.core.model.Video;

public class OfflineVideoFinishOptionPlugin extends VideoPlugin implements View.OnClickListener, ToolBarActionListener, TryPlayListener {

    public static final String HAS_NEXT_RESOURCE = "has_next_resource";

    private Button mBtnReplay;
    private Button mBtnBack;

    private boolean mHasNextVideo;

    public OfflineVideoFinishOptionPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    /**
     * The hooks below hide the overlay again once playback moves, is about to start or starts, or
     * a toolbar action begins.
     */
    @Override
    public void onTryPlay(Video video, long position, boolean playable) {
        if (!playable) {
            show();
        }
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
        if (isVisible()) {
            hide();
        }
    }

    @Override
    public boolean onBeforeVideoPlay(Video video, long position) {
        if (isVisible()) {
            hide();
        }
        return super.onBeforeVideoPlay(video, position);
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        if (isVisible()) {
            hide();
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();

        mBtnReplay = (Button) findViewById(R.id.btn_replay);
        mBtnBack = (Button) findViewById(R.id.btn_back);

        mBtnReplay.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    };

    @Override
    public void onClick(View v) {
        // Back closes the whole player without hiding the overlay first.
        if (v == mBtnBack) {
            getVideoPlayer().finish();
        } else {
            // 已播放到结尾附近时从头重播
            if (Math.abs(getVideo().getLastPosition() - getVideo().getLength()) <= 1000) {
                replay(0);
            } else {
                // Within 1000 of the length counts as finished: with length 60000, last position
                // 59000 restarts at 0 and last position 58000 resumes at 58000.
                replay(getVideo().getLastPosition());
            }
            hide();
        }
    }

    @Override
    public void onToolBarActionStart() {
        if (isVisible()) {
            hide();
        }
    }

    @Override
    public void onToolBarActionEnd() {
    }

    @Override
    public void onToolBarStateChanged(boolean hidden) {
    }

    public boolean onBeforeTryPlay(Video video, long position) {
        return false;
    }
}
