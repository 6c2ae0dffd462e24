/*
 * Extends MediaPlayer with its own PlayState record so that calls made in the wrong state fail
 * fast with a readable IllegalStateException instead of reaching the native player. Each control
 * method checks the current state, calls the superclass, and only then stores the new state code,
 * so a call that throws leaves the recorded state untouched. Asynchronous transitions arrive
 * through the listener setters, which always install a wrapper that reports back via the
 * package-private notify methods. One PlayState instance is shared by direct calls and those
 * callbacks.
 */
package com.nd.hy.android.video.engine.mp;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 有状态的媒体播放器
 */
public class StatefulMediaPlayer extends MediaPlayer {

    /**
     * Only ever read through getState, which creates it lazily, so no method sees it null.
     */
    private PlayState state;

    @Override
    public void reset() {
        // Reset is allowed from every state, a new player's unknown one included, as MPEngine
        // resets each new player before setDataSource.
        super.reset();
        // The state is written after super.reset(), so a reset that throws keeps the previous
        // state.
        getState().setState(0);

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Every setDataSource overload repeats this guard: only an idle state accepts a source,
        // and code 1 is stored only after the superclass accepts it, so an IOException from super
        // keeps the recorded state idle.
        if (!getState().isIdle()) {
            throw new IllegalStateException(describeIllegalCall("setDataSource"));
        }
        super.setDataSource(context, uri);
        getState().setState(1);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (!getState().isIdle()) {
            throw new IllegalStateException(describeIllegalCall("setDataSource"));
        }
        super.setDataSource(context, uri, headers);
        getState().setState(1);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (!getState().isIdle()) {
            throw new IllegalStateException(describeIllegalCall("setDataSource"));
        }
        super.setDataSource(path);
        getState().setState(1);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        if (!getState().isIdle()) {
            throw new IllegalStateException(describeIllegalCall("setDataSource"));
        }
        super.setDataSource(fd);
        getState().setState(1);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        if (!getState().isIdle()) {
            throw new IllegalStateException(describeIllegalCall("setDataSource"));
        }
        super.setDataSource(fd, offset, length);
        getState().setState(1);
    }

    @Override
    public void setDataSource(MediaDataSource dataSource) throws IllegalArgumentException, IllegalStateException {
        if (!getState().isIdle()) {
            throw new IllegalStateException(describeIllegalCall("setDataSource"));
        }
        super.setDataSource(dataSource);
        getState().setState(1);
    }



    //region  Preparing & Prepared

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // prepare and prepareAsync share this guard, and both name the failing call "prepare" in
        // the message.
        if (!getState().isInitializedOrStopped()) {
            throw new IllegalStateException(describeIllegalCall("prepare"));
        }
        super.prepare();
        // The synchronous prepare stores code 3 at once, the same code notifyPrepared writes,
        // because the call returns only when preparation is done.
        getState().setState(3);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (!getState().isInitializedOrStopped()) {
            throw new IllegalStateException(describeIllegalCall("prepare"));
        }
        super.prepareAsync();
        // prepareAsync returns before preparation ends, so it stores code 2 here. Code 3 follows
        // only when the prepared callback reaches notifyPrepared, for example 1 to 2 on this call
        // and then 2 to 3 on the callback.
        getState().setState(2);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // A wrapper is installed even when listener is null, so state tracking keeps working
        // without a client listener; notifyPrepared skips the null.
        super.setOnPreparedListener(PreparedListenerWrapper.wrap(this, listener));
    }

    void notifyPrepared(OnPreparedListener listener, MediaPlayer mp) {
        getState().setState(3);
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    //endregion


    //region Started & Paused & Stopped

    @Override
    public void start() throws IllegalStateException {
        if (!getState().isPlayable()) {
            throw new IllegalStateException(describeIllegalCall("start"));
        }
        super.start();
        getState().setState(4);
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!getState().isStarted()) {
            throw new IllegalStateException(describeIllegalCall("pause"));
        }
        super.pause();
        getState().setState(5);
    }

    @Override
    public void stop() throws IllegalStateException {
        if (!getState().isPreparedOrActive()) {
            throw new IllegalStateException(describeIllegalCall("stop"));
        }
        super.stop();
        getState().setState(6);
    }
    //endregion

    //region  Completed & Error & Info

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(CompletionListenerWrapper.wrap(this, listener));
    }

    void notifyCompletion(OnCompletionListener listener, MediaPlayer mp) {
        getState().setState(7);
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        super.setOnErrorListener(ErrorListenerWrapper.wrap(this, listener));
    }

    boolean notifyError(OnErrorListener listener, MediaPlayer mp, int what, int extra) {
        // Code 9 is stored first. Returning false, either with no listener or when the listener
        // returns false, makes MediaPlayer go on to call the completion listener, whose wrapper
        // then overwrites 9 with 7.
        getState().setState(9);
        return listener != null && listener.onError(mp, what, extra);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // Buffering updates pass through unwrapped, so they never change the tracked state.
        super.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        super.setOnInfoListener(InfoListenerWrapper.wrap(this, listener));
    }


    boolean notifyInfo(OnInfoListener listener, MediaPlayer mp, int what, int extra) {
        handleInfo(mp, what, extra);
        // Any info event, whatever its what code, sets the ready flag before the client listener
        // sees it.
        getState().setReady(true);
        return listener != null && listener.onInfo(mp, what, extra);
    }
    //endregion


    //region Release

    @Override
    public void release() {
        // The state is stored as code 8 only after super.release() returns without throwing.
        if (!getState().canOperate()) {
            throw new IllegalStateException(describeIllegalCall("release"));
        }
        super.release();
        getState().setState(8);
    }
    //endregion

    //region 播放操作

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // seekTo checks the state but stores nothing, since seeking leaves the recorded code
        // unchanged.
        if (!getState().isPreparedOrLater()) {
            throw new IllegalStateException(describeIllegalCall("seekTo"));
        }
        super.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        // Outside the states accepted by isActiveAndReady, 0 is returned without querying the
        // native player; a real reading is also cached through setPosition.
        if (getState().isActiveAndReady()) {
            int position = super.getCurrentPosition();
            getState().setPosition(position);
            return position;
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Duration is read only in the states accepted by isStartedOrPaused, otherwise 0 is
        // returned; each real reading is cached through setDuration.
        if (getState().isStartedOrPaused()) {
            int duration = super.getDuration();
            getState().setDuration(duration);
            return duration;
        }
        return 0;
    }

    //endregion


    //region 工具方法

    private String describeIllegalCall(String methodName) {
        // Builds messages such as "<state text> --> start 不合法", using PlayState's toString for the
        // state part.
        return new StringBuilder(getState().toString()).append(" --> ").append(methodName).append(" 不合法").toString();
    }

    /**
     * Synchronized so that concurrent first calls still create and share a single PlayState
     * instance.
     */
    public synchronized PlayState getState() {
        if (null == state) {
            state = new PlayState();
        }
        return state;
    }

    private void handleInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            default:
                return;
        }

    }
    //endregion
}
