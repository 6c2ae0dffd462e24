/*
 * Receives MediaPlayer callbacks, turns them into numbered events posted to this Handler, and
 * reports each event to MPEngine as a VideoState plus a sub-state id on the Handler's thread.
 * While playback runs, a 300 ms RxJava poll compares the playback time with the buffered
 * percentages and with the previous tick to report playing or loading, and it restarts itself on
 * error. Buffer marks, the poll subscription and the released flag are shared by the callbacks,
 * the poll and handleMessage; release2 stops the poll and drops the engine, and events that arrive
 * after that are ignored.
 */
package com.nd.hy.android.video.engine.mp;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hy.android.frame.lib.util.log.Logger2;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.PlayErrorType;
import com.nd.hy.android.video.engine.model.VideoState;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 监听 MediaPlayer 的回调，并把播放状态转发给 MPEngine
 */
public class PlayerEventHandler extends Handler implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener
{

    private MPEngine engine;

    /**
     * Registers this object as six listeners on the engine's player, so that player must already
     * exist; the implicit no-argument Handler constructor binds to the constructing thread's
     * looper, where handleMessage then runs.
     */
    public PlayerEventHandler(MPEngine engine) {

        // 初始化
        this.engine = engine;
        this.engine.getMediaPlayer().setOnBufferingUpdateListener(this);
        this.engine.getMediaPlayer().setOnCompletionListener(this);
        this.engine.getMediaPlayer().setOnVideoSizeChangedListener(this);
        this.engine.getMediaPlayer().setOnSeekCompleteListener(this);
        this.engine.getMediaPlayer().setOnErrorListener(this);
        this.engine.getMediaPlayer().setOnInfoListener(this);
        // One slot per buffered percentage from 1 to 100; onBufferingUpdate marks slot percent-1,
        // and checkPlaying reads slot time*100/length.
        this.bufferMarks = new int[100];

    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);
        switch (msg.what) {
        // Each case logs the event, stores the sub-state id on the VideoState constant and hands
        // that same id to the engine.
        case 1: {

            Logger2.debug(this, "MP_PREPARE");
            VideoState.Preparing.setVideoState(0);
            dispatchState(VideoState.Preparing, 0, null);

            break;
        }

        case 17: {

            Logger2.debug(this, "MP_PREPARED");
            VideoState.Preparing.setVideoState(1);
            dispatchState(VideoState.Preparing, 1, null);

            break;
        }

        case 2: {
            Logger2.debug(this, "MP_PLAY_START");
            VideoState.Playing.setVideoState(16);
            dispatchState(VideoState.Playing, 16, null);
            if (engine != null) {
                // Polling starts from time 0, so a first tick that still reads 0 on an unmarked
                // slot is reported as loading.
                this.startMonitoring(engine.getMediaPlayer(), 0L);
            }
            break;
        }

        case 33: {

            Logger2.debug(this, "MP_PLAYING");
            VideoState.Playing.setVideoState(20);
            dispatchState(VideoState.Playing, 20, null);
            break;
        }

        case 34: {

            Logger2.debug(this, "MP_LOADING");
            VideoState.Playing.setVideoState(17);
            dispatchState(VideoState.Playing, 17, Float.valueOf("0.0"));
            break;
        }

        case 5: {

            Logger2.debug(this, "MP_FINISH");

            // A completion more than 1000 position units before the duration is reported as an
            // EARLY_COMPLETE error carrying the last recorded position, instead of a normal
            // finish.
            if (engine != null && isFinishedEarly()) {
                PlayError error = new PlayError();
                error.setType(PlayErrorType.EARLY_COMPLETE);
                error.setDetail("视频播放提前结束");
                error.setMessage(engine.getMediaPlayer().getState().getPosition() + "");
                VideoState.Finish.setVideoState(50);
                dispatchState(VideoState.Finish, 50, error);
            } else {
                VideoState.Finish.setVideoState(48);
                dispatchState(VideoState.Finish, 48, null);
            }

            this.stopMonitoring();
            break;
        }

        case 6: {

            Logger2.debug(this, "MP_ERROR");
            VideoState.Finish.setVideoState(50);
            // msg.obj is the PlayError built in onError and posted with sendEventWithPayload.
            dispatchState(VideoState.Finish, 50, msg.obj);
            this.stopMonitoring();
            break;
        }

        case 4: {

            Logger2.debug(this, "MP_PAUSE");
            VideoState.Pause.setVideoState(33);
            dispatchState(VideoState.Pause, 33, null);
            break;
        }
        }

    }

    /**
     * Set once by release2 and never cleared; from then on dispatchState drops every event, which
     * also keeps the nulled engine from being used there.
     */
    private boolean released;

    private void dispatchState(VideoState state, int stateID, Object data) {

        if (this.released) {
            return;
        }
        engine.onStateChanged(state, stateID, data);
    }

    public void sendEvent(int event) {

        this.sendEmptyMessage(event);
    }

    public void sendEventWithPayload(int event, Object payload) {

        Message msg = this.obtainMessage(event, payload);
        this.sendMessage(msg);
    }

    private int[] bufferMarks;

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        try {
            // Percent 0 marks nothing and percent 37 marks slot 36. Only the exact percentages
            // reported get marked, and a value above 100 throws inside the try and is only logged.
            if (percent > 0) {
                this.bufferMarks[percent - 1] = 1;
            }
            engine.getMediaPlayer().getState().setReady(true);
            Logger2.debug(this, "buffer percent --> " + percent);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendEvent(5);
        Logger2.debug(this, "onCompletion = ");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        try {
            // Errors are reported only when the engine's stop state is not 10; otherwise the
            // callback does nothing.
            if (this.engine.getOnStopMpState().getState() != 10) {
                PlayErrorBuilder builder = new PlayErrorBuilder();
                PlayError error = builder.buildError(mp, engine.getUrl(), what, extra);
                // The error is posted first and the player released after it; a
                // NullPointerException anywhere in this block is only logged.
                this.sendEventWithPayload(6, error);
                engine.getMediaPlayer().release();
                Logger2.debug(this, " onError = " + what + ", " + extra);
            }
        } catch (NullPointerException e) {
            Logger2.error(e);
        }
        // By MediaPlayer's contract, false means the error was not handled, in which case the
        // completion listener may also be called.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger2.debug(this, " onInfo = " + what + ", " + extra);

        // Only MEDIA_INFO_VIDEO_RENDERING_START changes state, by posting the playing event 33;
        // every other listed code is only logged, and the method returns false for all codes.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_BAD_INTERLEAVING");
            break;
        }
        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_BUFFERING_START");
            break;
        }
        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_BUFFERING_END");
            break;
        }
        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_METADATA_UPDATE");
            break;
        }
        case 803: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_EXTERNAL_METADATA_UPDATE");
            break;
        }
        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_NOT_SEEKABLE");
            break;
        }
        case 900: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_TIMED_TEXT_ERROR");
            break;
        }
        case MediaPlayer.MEDIA_INFO_UNKNOWN: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_UNKNOWN");
            break;
        }
        case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_UNSUPPORTED_SUBTITLE");
            break;
        }

        case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_SUBTITLE_TIMED_OUT");
            break;
        }

        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_VIDEO_RENDERING_START");
            this.sendEvent(33);
            break;
        }

        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_VIDEO_TRACK_LAGGING");
            break;
        }

        case MediaPlayer.MEDIA_INFO_STARTED_AS_NEXT: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_STARTED_AS_NEXT");
            break;
        }

        case 703: {
            Logger2.debug(this, " onInfo --> MEDIA_INFO_NETWORK_BANDWIDTH");
            break;
        }

        case 860:// 解码失败
        {
            Logger2.debug(this, " onInfo --> 该视频无法解码");
            break;
        }
        }

        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        try {
            // The reported width and height fill both pairs of setVideoRect's arguments; any
            // exception from the sizer is logged and swallowed.
            engine.getFitSizer().setVideoRect(width, height, width, height);
            Logger2.debug(this, " onVideoSizeChanged width = " + width + " height = " + height);

        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    private Subscription subscription;

    public void startMonitoring(final StatefulMediaPlayer playbackStatus, long startTime) {
        this.stopMonitoring();
        // A one-element array serves as a mutable holder for the time read on the previous tick,
        // shared with PlayingCheckFunc across ticks; stopMonitoring first keeps at most one poll
        // running.
        final long[] lastTimes = { startTime };
        // Observable.interval emits on RxJava's computation scheduler, so the check runs off the
        // main thread and only posts events; the Boolean result is moved to the main thread, and
        // any exception ends the stream and reaches RetryErrorAction.
        this.subscription = Observable.interval(300L, TimeUnit.MILLISECONDS)
                .map(PlayingCheckFunc.create(this, playbackStatus, lastTimes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VideoColorAction.create(this),
                        RetryErrorAction.create(this, playbackStatus, startTime));
    }

    // 出错时由 RetryErrorAction 重新启动循环
    Boolean checkPlaying(StatefulMediaPlayer playbackStatus, long[] lastTimes, Long tick) {
        // Returns true only while playing and when the time is on a marked slot or has moved since
        // the last tick; a false result leaves lastTimes unchanged. Example: time 30000 of length
        // 120000 gives slot 25, and if slot 25 is unmarked and the last tick also read 30000,
        // loading (34) is posted.
        if (playbackStatus.isPlaying()) {
            long time = engine.getVideoController().getTime();
            int ix = (int) ((time * 100) / engine.getVideoController().getLength());
            // Slots at or past 100, as when time equals length, count as unmarked and fall back to
            // the moved-since-last-tick test.
            if (ix >= this.bufferMarks.length || this.bufferMarks[ix] <= 0) {
                if (time == lastTimes[0]) {
                    this.sendEvent(34);// 缓冲中
                    Logger2.debug(this, "视频播放状态监听 --> 正在缓冲...");
                    return false;
                }
                this.sendEvent(33);// 正在播放
                Logger2.debug(this, "视频播放状态监听 --> 正在播放...");
            } else {
                this.sendEvent(33);// 正在播放
                Logger2.debug(this, "视频播放状态监听 --> 正在播放...");
            }
            lastTimes[0] = time;
            return true;
        }
        return false;
    }

    void applyVideoColor(Boolean value) {

        // Only a true check result makes the view transparent; false leaves the current colour,
        // and without an engine nothing happens.
        if (value && engine != null) {
            engine.setVideoViewColor(Color.TRANSPARENT);
        }
    }

    void restartMonitoring(StatefulMediaPlayer playbackStatus, long startTime, Throwable error) {
        Logger2.error(error);
        Logger2.debug(this, "循环出错 --> 重新启动循环...");
        // Restarts with the original startTime rather than the last time seen, so the stall
        // comparison begins again from that value.
        this.startMonitoring(playbackStatus, startTime);// 再来一次
    }

    public void stopMonitoring() {
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    public void release2() {

        this.stopMonitoring();
        this.released = true;
        this.engine = null;
    }

    /**
     * 视频被提前播放完成
     * 
     * @return true 是;false 否.
     */
    private boolean isFinishedEarly()
    {
        int currentPosition = engine.getMediaPlayer().getState().getPosition();
        int totalDuration = engine.getMediaPlayer().getState().getDuration();
        Log.e("mp-finish-time", currentPosition + "|" + totalDuration);
        // Example: duration 60000 and position 58500 differ by 1500, which exceeds 1000, so the
        // finish counts as early; a gap of exactly 1000 does not.
        return totalDuration - currentPosition > 1000 ? true : false;
    }
}
