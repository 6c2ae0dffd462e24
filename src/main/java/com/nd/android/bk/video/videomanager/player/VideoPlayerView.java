/*
 * Wraps one MediaPlayer at a time together with the SurfaceView it draws on.
 * createNewPlayerInstance builds the player and wires its callbacks to the PlayerListener; then
 * callers drive setDataSource, prepare and start, and later stop, reset or release. A prepared
 * flag guards the queries, seeks and speed changes, so they return 0 or do nothing instead of
 * reaching a player in a state it rejects. Prepare and the prepared callback set the flag; stop,
 * reset, release, clearing and errors clear it. Surface callbacks attach or detach the display as
 * the surface comes and goes.
 */
package com.nd.android.bk.video.videomanager.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.nd.android.bk.video.utils.LogUtil;

import java.io.IOException;

/**
 * A MediaPlayer with its surface. The player messages call the player methods on the manager's
 * thread; the media player's own events go to the PlayerListener.
 */
public class VideoPlayerView extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "VideoPlayerView";

    /** Media player events, as the manager turns them into video events. */
    public interface PlayerListener {
        void onPrepared(VideoPlayerView player);

        void onCompletion(VideoPlayerView player);

        void onBufferingUpdate(VideoPlayerView player, int percent);

        void onInfo(VideoPlayerView player, int what, int extra);

        void onVideoSizeChanged(VideoPlayerView player, int width, int height);

        void onError(VideoPlayerView player, int what, int extra);
    }

    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    /**
     * Volatile because the media player's callbacks write these fields, and isPrepared and
     * getCurrentBuffer read them without synchronization.
     */
    private volatile boolean prepared;
    private volatile int buffer;
    private boolean fullScreen;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(this);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Any earlier player is replaced here without being released; the new one starts unprepared,
     * with a buffer of 0.
     */
    public synchronized void createNewPlayerInstance() {
        mediaPlayer = new MediaPlayer();
        prepared = false;
        buffer = 0;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) listener.onPrepared(this);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletion(this);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            buffer = percent;
            if (listener != null) listener.onBufferingUpdate(this, percent);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (listener != null) listener.onInfo(this, what, extra);
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) listener.onVideoSizeChanged(this, width, height);
        });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener; prepared drops so queries stop reaching the failed player.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (listener != null) listener.onError(this, what, extra);
            return true;
        });
        // When the surface already exists, surfaceCreated will not fire again for it, so the
        // display is attached now; otherwise surfaceCreated attaches it later.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
    }

    public synchronized void clearPlayerInstance() {
        mediaPlayer = null;
        prepared = false;
    }

    /**
     * Needs a player from createNewPlayerInstance; the checked IOException is rethrown unchecked
     * as IllegalStateException, as in prepare.
     */
    public synchronized void setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocks until the source is ready and marks prepared itself, so the guarded queries work as
     * soon as this returns.
     */
    public synchronized void prepare() {
        try {
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() {
        mediaPlayer.start();
    }

    public synchronized void pause() {
        mediaPlayer.pause();
    }

    /**
     * A stopped media player must be prepared again before it can start, hence prepared is
     * cleared.
     */
    public synchronized void stop() {
        mediaPlayer.stop();
        prepared = false;
    }

    public synchronized void reset() {
        mediaPlayer.reset();
        prepared = false;
    }

    /**
     * Does nothing to the media player when there is none; after release the prepared flag keeps
     * queries and seeks away from the released player.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        prepared = false;
    }

    /**
     * Returns 0 rather than touching a player that is missing or unprepared, e.g. before prepare
     * or after stop; getCurrentPosition does the same.
     */
    public synchronized int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public synchronized int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public synchronized void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getCurrentBuffer() {
        return buffer;
    }

    /**
     * PlaybackParams exists only from API 23 (M), so on older devices setSpeed does nothing.
     */
    public boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public synchronized void setSpeed(float speed) {
        if (mediaPlayer != null && prepared && isSpeedSupported()) {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            mediaPlayer.setPlaybackParams(params.setSpeed(speed));
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Synchronized with createNewPlayerInstance, so a surface that arrives while a player is being
     * built attaches to the finished instance.
     */
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug(TAG, "surfaceCreated");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Detaches the display so the player no longer draws to a surface that is gone.
     */
    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public String toString() {
        return TAG + "@" + Integer.toHexString(hashCode());
    }
}
