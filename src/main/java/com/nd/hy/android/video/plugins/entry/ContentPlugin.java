/*
 * Binds the player's video surface and shows either the video or an audio background, depending on
 * the current track state. In onCreated it looks up the parent container, the video view and the
 * audio background image. It then hands the video view and container to the player's engine. When
 * playback starts, it reads the engine's track state off the main thread and tests it with
 * TrackFlags.hasTrackFlag. Back on the main thread, it shows one of the two views and hides the
 * other. The full-screen and play-error callbacks do nothing.
 */
package com.nd.hy.android.video.plugins.entry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.PlayerEventListener;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.TrackFlags;
import com.nd.hy.android.video.engine.widget.VideoView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentPlugin extends VideoPlugin implements PlayerEventListener {

    private VideoView mVideoView; //视频面板
    private ViewGroup mParentView;
    private ImageView mIvAudioBg;

    public ContentPlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mParentView = (ViewGroup) findViewById(R.id.fr_parent_view);
        mVideoView = (VideoView) findViewById(R.id.vv_video);
        // The engine is bound only when both the player and its engine exist; otherwise the video
        // view is never bound.
        if (getVideoPlayer() != null && getVideoPlayer().getVideoEngine() != null) {
            getVideoPlayer().getVideoEngine().onBindView(mVideoView, mParentView);
        }
        mIvAudioBg = (ImageView) findViewById(R.id.iv_audio_background);
    }

    @Override
    public void onModeChanged(Mode mode) {
        super.onModeChanged(mode);
    }

    @Override
    public void onBeforeFullScreen(boolean isFullScreen) {

    }

    @Override
    public void onPlayErrorFinish(PlayError playError) {

    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        // The try only catches failures while building the chain. An exception inside it, for
        // example a null player in the first map, reaches the error callback and is printed
        // instead.
        try {
            // 查询当前轨道状态，没有视频轨道时显示默认背景
            Observable.just(null).map(v -> getVideoPlayer().getVideoEngine().getTrackState())
                    .subscribeOn(Schedulers.io()).map(flag -> TrackFlags.hasTrackFlag(flag))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // A false result hides the video view; a true result restores it and
                        // hides an earlier audio background.
                        if (!result) showDefaultBackground();
                        else {
                            mIvAudioBg.setVisibility(View.GONE);
                            mVideoView.setVisibility(View.VISIBLE);
                        }
                    }, throwable -> throwable.printStackTrace());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the track check is false, so audio-only playback shows the image instead of an
     * empty video surface.
     */
    private void showDefaultBackground() {
        mIvAudioBg.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
    }


}
