/*
 * Overlay shown when a try-play reports the video as not playable. It offers replay and, when the
 * video's "has_next_resource" flag is set, a next button. It hides itself on position change,
 * before play, on play start and when a toolbar action starts. Next posts a bus event. Replay
 * either resumes playback or restarts it near the end.
 */
package com.nd.hy.android.platform.course.view.player.video.plugin;

import android.view.View;
import android.widget.Button;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.ToolBarActionListener;
import com.nd.hy.android.video.core.listener.TryPlayListener;
import com.nd.hy.android.video.core.model.Video;

public class NextVideoPlugin extends VideoPlugin implements View.OnClickListener, ToolBarActionListener, TryPlayListener {

    /**
     * Must match the key VideoContentLoader writes into each Video.
     */
    public static final String HAS_NEXT_RESOURCE = "has_next_resource";

    private Button mBtnReplay;
    private Button mBtnNext;

    private boolean mHasNextVideo;

    public NextVideoPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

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
        mBtnNext = (Button) findViewById(R.id.btn_next);

        mBtnReplay.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // Read once at creation from the current video; nothing shown here updates it afterwards.
        mHasNextVideo = getVideo().getBoolean(HAS_NEXT_RESOURCE);

        if (!mHasNextVideo) {
            mBtnNext.setVisibility(View.GONE);
        }
    }

    /**
     * A back press in full screen only leaves full screen; otherwise it closes the player.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFullScreen()) {
            setFullScreen(false);
        } else {
            getVideoPlayer().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnNext) {
            // The next resource comes from the player's arguments, stored under PlatformResource's
            // simple class name; this branch does not hide the overlay.
            EventBus2.post("eOnNextResource", //
                    (PlatformResource) getVideoPlayer().getArguments().getSerializable(PlatformResource.class.getSimpleName()));
        } else {
            // 已播放到结尾附近时从头重播
            if (Math.abs(getVideo().getLastPosition() - getVideo().getLength()) <= 1000) {
                // Example: with length 60000 and last position 59500 the difference is 500, so
                // playback restarts at 0; with last position 30000 it resumes there.
                replay(0);
            } else {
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
