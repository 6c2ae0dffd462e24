/*
 * Plays video through Android MediaPlayer under the base engine's lifecycle. playVideo tears down
 * any old player, builds a new one with its event handler, attaches the surface and data source,
 * then hands on to the base class. onVideoPrepare prepares asynchronously, and PrepareListener
 * returns to resumeAfterPrepare to seek and start. Errors are sent as event 6 with a PlayError. On
 * pause the player's state code is recorded in a PlayState and the player is often released; on
 * resume that record decides whether to prepare again or rebuild through playVideo.
 */
package com.nd.hy.android.video.engine.mp;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.hy.android.frame.lib.util.log.Logger;
import com.hy.android.frame.lib.util.text.UrlUtils;
import com.nd.hy.android.video.engine.AbstractVideoEngine;
import com.nd.hy.android.video.engine.BaseVideoEngine;
import com.nd.hy.android.video.engine.model.EngineType;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.PlayErrorType;
import com.nd.hy.android.video.engine.render.FitSizer;
import com.nd.hy.android.video.engine.render.ScaleFitSizer;
import com.nd.hy.android.video.engine.widget.VideoView;

import java.io.IOException;

public class MPEngine extends BaseVideoEngine {

    private StatefulMediaPlayer mMediaPlayer;
    private PlayerEventHandler mMpEventHandler;
    /**
     * Last surface handed in by the callback; it is null once destroyed, so playVideo only
     * attaches a live surface.
     */
    private SurfaceHolder mSurfaceHolder;
    private MPController mController;
    private String mUrl;
    /**
     * Start or resume position used when playVideo is run again or preparation is redone after
     * onPause.
     */
    private long mPosition;

    /**
     * Cached track mask; 0 means not yet read, and playVideo resets it so the new source is
     * queried.
     */
    private int mVideoTrackState;

    /**
     * Lazily made record of the player state at onPause, read by onResumeHandler and
     * resumeAfterPrepare.
     */
    private PlayState mOnStopMpState;
    private VideoView mVideoView;
    private int lastColor = Color.WHITE;

    public MPEngine(Context context) {
        super(context);
    }

    /**
     * Keeps mSurfaceHolder current and attaches each new or changed surface to the player if one
     * exists, so a surface that arrives after playVideo is still used.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setDisplay(holder);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
            Log.d("SurfaceHolder",
                    "surface --> surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setDisplay(holder);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
            Log.d("SurfaceHolder",
                    "surface --> surfaceCreated");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            Log.d("SurfaceHolder",
                    "surface --> surfaceDestroyed");
        }
    };

    @Override
    protected FitSizer createFitSizer(VideoView videoView, ViewGroup container) {

        mVideoView = videoView;

        ScaleFitSizer fitSizer = new ScaleFitSizer(videoView, container);

        videoView.addSurfaceCallback(mSurfaceCallback);

        return fitSizer;
    }

    @Override
    protected AbstractVideoEngine createVideoController() {
        mController = new MPController(this);
        return mController;
    }

    @Override
    protected void onCreateVideoSdk() {
        createMediaPlayer();
    }

    /**
     * Makes a fresh player and a fresh event handler bound to this engine; both replace any
     * previous ones.
     */
    private void createMediaPlayer() {
        mMediaPlayer = new StatefulMediaPlayer();
        mMpEventHandler = new PlayerEventHandler(this);

    }

    @Override
    public void playVideo(String url, long position) {
        this.mUrl = url;
        this.mPosition = position;
        this.mVideoTrackState = 0;
        // The old player is stopped and released before a new one is made, so each call starts
        // from a new player.
        releaseMediaPlayer();
        createMediaPlayer();

        // If no surface exists yet, the surface callback attaches one when it is created.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
            Logger.debug(this, "surface --> setDisplay");
        } else {
            Logger.debug(this, "surface --> no surfaceHolder");
        }

        Logger.debug(this, "playVideo -->");

        // The order is reset, then data source, then base class; an IOException or
        // IllegalStateException from these is sent as event 6 with an UNKNOWN PlayError instead of
        // being thrown.
        try {
            mMediaPlayer.reset();
            setDataSource(url);
            super.playVideo(url, position);

        } catch (IOException e) {
            Logger.error(e);
            PlayError error = PlayError.builder().
                    withType(PlayErrorType.UNKNOWN)
                    .withMessage("设置数据源引发IO异常")
                    .withCause(e).build();
            mMpEventHandler.sendEventWithPayload(6, error);

        } catch (IllegalStateException e) {
            Logger.error(e);
            PlayError error = PlayError.builder().
                    withType(PlayErrorType.UNKNOWN)
                    .withMessage("播放器状态非法")
                    .withCause(e).build();
            mMpEventHandler.sendEventWithPayload(6, error);
        }
    }

    @Override
    public void playVideo(String playPath, long startPositionMs, int mediaFlag) {
        // The media flag is ignored; this engine handles every source the same way.
        playVideo(playPath, startPositionMs);
    }

    @Override
    public void replayVideo() {
        // Only restarts the current player, and only if its state reports playable; no new source
        // is loaded.
        mController.play();
    }

    public StatefulMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public PlayerEventHandler getMpEventHandler() {
        return mMpEventHandler;
    }

    private void setDataSource(String path) throws IOException {
        // Strings that UrlUtils accepts as URIs are parsed and opened through the Context
        // overload; anything else is passed as a plain path.
        if (UrlUtils.isUri(path)) {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(path));
        } else {
            mMediaPlayer.setDataSource(path);
        }

        Logger.debug(this, "设置视频数据源...");
    }

    @Override
    protected void onVideoPrepare(long startPositionMs) {
        prepareAndPlay(startPositionMs);
    }

    private void prepareAndPlay(long startPositionMs) {
        try {
            Logger.debug(this, "视频播放准备中...");
            // The prepared listener carries startPositionMs into resumeAfterPrepare; any exception
            // here is reported as event 6.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnPreparedListener(PrepareListener.create(this, startPositionMs));
        } catch (Exception e) {
            Logger.error(e);
            mMpEventHandler.sendEventWithPayload(6,
                    PlayError.builder().withType(PlayErrorType.UNKNOWN)
                            .withMessage("准备过程中出错")
                            .withCause(e).build());
        }
    }

    /* package */ final void resumeAfterPrepare(long startPositionMs, MediaPlayer mp) {
        // If the stop state is 2 when preparation ends, the player is stopped and the start
        // position kept in mPosition instead of playing. Otherwise event 17 is sent, the
        // controller seeks and starts, and URI sources mark the player state ready.
        if (getOnStopMpState().getState() == 2) {
            mMpEventHandler.stopMonitoring();
            mMediaPlayer.stop();
            mPosition = (int) startPositionMs;
        } else {
            mMpEventHandler.sendEvent(17);
            mController.seekTo(startPositionMs);
            mController.play();
            if (UrlUtils.isUri(getUrl())) {
                mMediaPlayer.getState().setReady(true);
            }
        }
    }

    /**
     * Records the playback position in both the engine and the controller before stopping, so
     * getTime keeps reporting it after the player is released.
     */
    private void saveCurrentState() {
        try {
            mMpEventHandler.stopMonitoring();
            mPosition = mMediaPlayer.getCurrentPosition();
            mController.setPosition(mPosition);
            mMediaPlayer.stop();

        } catch (IllegalStateException e) {
            Logger.error(e);
        }
    }

    @Override
    public EngineType getEngineType() {
        return EngineType.ORIGINAL;
    }

    /**
     * Reads the track types once and caches the mask: audio sets 1 and video sets 2, so a file
     * with both gives 3 and a video-only file gives 2. A failure resets the mask to 0 so the next
     * call retries, and a source with neither type also stays 0 and is scanned again on each call.
     * Before API 16 getTrackInfo is unavailable, so both bits are assumed.
     */
    @Override
    public int getTrackState() {
        if (mVideoTrackState == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                try {
                    TrackInfo[] trackInfos = mMediaPlayer.getTrackInfo();
                    for (TrackInfo trackInfo : trackInfos) {
                        if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            mVideoTrackState |= 1;
                        } else if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                            mVideoTrackState |= 2;
                        }
                    }

                } catch (Exception e) {
                    Logger.error(e);
                    mVideoTrackState = 0;
                }

            } else {
                mVideoTrackState = 3;
            }
        }
        return mVideoTrackState;
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one PlayState.
     */
    public synchronized PlayState getOnStopMpState() {
        if (mOnStopMpState == null) {
            mOnStopMpState = new PlayState();
        }
        return mOnStopMpState;
    }

    @Override
    protected void onDestroyVideoSdk() {
        Logger.debug(this, "onDestroyVideoSdk --> releaseMediaPlayer");
        releaseMediaPlayer();
    }

    /**
     * Stop and release sit in separate try blocks so a refused stop still releases; the field is
     * then cleared so isEngineReady sees no player.
     */
    private void releaseMediaPlayer() {
        mMpEventHandler.release2();
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.error(e);
            }

            try {
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeHandler();
    }

    /**
     * Copies the player's state code into the stop state. For codes 4, 2 and -1 the player is
     * released and the stop state left at 10, so resume rebuilds through playVideo; code 4 saves
     * the position first. Codes 5 and 7 are recorded and the player is kept, and other codes leave
     * the stop state unchanged.
     */
    private void onPauseHandler() {

        if (mMediaPlayer != null) {
            Logger.debug(MPEngine.this, "onPauseHandler --> " + mMediaPlayer.getState().toString());

            switch (mMediaPlayer.getState().getState()) {
                case 4:
                    getOnStopMpState().setState(4);
                    saveCurrentState();
                    releaseMediaPlayer();
                    getOnStopMpState().setState(10);
                    break;
                case 5:
                    getOnStopMpState().setState(5);
                    break;
                case 7:
                    getOnStopMpState().setState(7);
                    break;
                case -1:
                    getOnStopMpState().setState(10);
                    releaseMediaPlayer();
                    break;
                case 2:
                    getOnStopMpState().setState(2);
                    releaseMediaPlayer();
                    getOnStopMpState().setState(10);
                    break;
            }
        }
        if (mVideoView != null) {
            setVideoViewColor(Color.BLUE);
        }
    }

    public void setVideoViewColor(int color) {
    }

    /**
     * Stop states 2 and 4 prepare the kept player again at mPosition, 10 rebuilds from mUrl and
     * mPosition, and other states do nothing. The state is then set back to -1 so another resume
     * does not repeat the work; an exception skips that reset and is only logged.
     */
    private void onResumeHandler() {

        try {
            switch (getOnStopMpState().getState()) {
                case 2:
                case 4:
                    prepareAndPlay(mPosition);
                    break;
                case 10:
                    Logger.debug(this, "need reset --> ");
                    playVideo(mUrl, mPosition);
                    break;
            }

            Logger.debug(MPEngine.this, "onResumeHandler --> ");
            //finally set a normal state
            getOnStopMpState().setState(-1);


        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public String getUrl() {
        return mUrl;
    }

}
