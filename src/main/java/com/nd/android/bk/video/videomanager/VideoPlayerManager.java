/*
 * Keeps one current tracker, player and state in volatile fields, set through setCurrentPlayer and
 * onPlayerStateChanged and read from any thread. Public commands check the last reported state
 * before queueing, so start, pause and stop are dropped when the player is not in a state that
 * accepts them. Each state change goes two ways: PlayerCallback objects are called on the
 * reporting thread, while VideoEventListener objects get the mapped event later on the main
 * handler. When the current player reports PLAYER_INSTANCE_CLEARED, tracker and player return to
 * null and state to IDLE.
 */
package com.nd.android.bk.video.videomanager;

import android.os.Handler;
import android.os.Looper;

import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.ViewTracker;
import com.nd.android.bk.video.url.UrlProvider;
import com.nd.android.bk.video.utils.LogUtil;
import com.nd.android.bk.video.videomanager.interfaces.PlayerCallback;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.interfaces.TrackerUpdateListener;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;
import com.nd.android.bk.video.videomanager.messages.ClearPlayerMessage;
import com.nd.android.bk.video.videomanager.messages.CreatePlayerMessage;
import com.nd.android.bk.video.videomanager.messages.PausePlayerMessage;
import com.nd.android.bk.video.videomanager.messages.PlayerMessageHandler;
import com.nd.android.bk.video.videomanager.messages.PreparePlayerMessage;
import com.nd.android.bk.video.videomanager.messages.ReleasePlayerMessage;
import com.nd.android.bk.video.videomanager.messages.ResetPlayerMessage;
import com.nd.android.bk.video.videomanager.messages.SetDataSourceMessage;
import com.nd.android.bk.video.videomanager.messages.SetPlayerMessage;
import com.nd.android.bk.video.videomanager.messages.StartPlayerMessage;
import com.nd.android.bk.video.videomanager.messages.StopPlayerMessage;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one player of the app. Every player operation is a message run in order on one worker
 * thread; each message reports its pending and completed state here, and these states become the
 * video events the listeners get on the main thread. A message that fails reports ERROR, and the
 * rest of that batch is dropped.
 */
public class VideoPlayerManager implements PlayerStateCallback, VideoPlayerView.PlayerListener {

    private static final String TAG = "VideoPlayerManager";
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    /**
     * One thread runs the queued batches in submission order, so the release queued in bindPlayer
     * finishes before the new player's messages start; as a daemon thread it does not keep the
     * process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "bk-video-player");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VideoEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<PlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<TrackerUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

    private volatile ViewTracker currentTracker;
    private volatile VideoPlayerView currentPlayer;
    private volatile PlayerMessageState state = PlayerMessageState.IDLE;
    /**
     * Set on PAUSED and cleared on STARTED or a new player, so the next STARTED after a pause
     * becomes onPlaybackResumed instead of onStarted.
     */
    private volatile boolean paused;

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public ViewTracker getCurrentTracker() {
        return currentTracker;
    }

    public PlayerMessageState getState() {
        return state;
    }

    /** Plays the tracker's video in the player, after releasing the one playing before. */
    public void bindPlayer(VideoTracker tracker, VideoPlayerView player) {
        UrlProvider url = tracker.getUrlProvider();
        worker.execute(() -> {
            // Read on the worker after any earlier batch, so the release targets the player those
            // batches left current, not the one seen when bindPlayer was called.
            VideoPlayerView old = currentPlayer;
            if (old != null) {
                // If this release fails, runBatch stops this task only; the new player's batch is
                // a separate task and still runs.
                runBatch(new ReleasePlayerMessage(old, this), new ClearPlayerMessage(old, this));
            }
        });
        post(new SetPlayerMessage((ViewTracker) tracker, player, this),
                new CreatePlayerMessage(player, this),
                new SetDataSourceMessage(player, url, this),
                new PreparePlayerMessage(player, this),
                new StartPlayerMessage(player, this));
    }

    public void start() {
        VideoPlayerView player = currentPlayer;
        // PREPARED is accepted so a player that finished preparing without starting can be
        // started.
        if (player != null && (state == PlayerMessageState.PAUSED || state == PlayerMessageState.PREPARED)) {
            post(new StartPlayerMessage(player, this));
        }
    }

    public void pause() {
        VideoPlayerView player = currentPlayer;
        if (player != null && state == PlayerMessageState.STARTED) {
            post(new PausePlayerMessage(player, this));
        }
    }

    public void stopAnyPlayback() {
        VideoPlayerView player = currentPlayer;
        if (player == null) {
            return;
        }
        if (state == PlayerMessageState.STARTED || state == PlayerMessageState.PAUSED || state == PlayerMessageState.PREPARED) {
            post(new StopPlayerMessage(player, this), new ResetPlayerMessage(player, this));
        }
    }

    public void resetMediaPlayer() {
        VideoPlayerView player = currentPlayer;
        if (player != null && state != PlayerMessageState.RELEASED && state != PlayerMessageState.PLAYER_INSTANCE_CLEARED) {
            post(new ResetPlayerMessage(player, this));
        }
    }

    public void releasePlayer() {
        VideoPlayerView player = currentPlayer;
        if (player != null) {
            post(new ReleasePlayerMessage(player, this), new ClearPlayerMessage(player, this));
        }
    }

    public boolean isPlaying() {
        VideoPlayerView player = currentPlayer;
        return player != null && state == PlayerMessageState.STARTED && player.isPlaying();
    }

    public void detachPlayer() {
        releasePlayer();
    }

    /** Takes the current tracker's float layer off the page. */
    public void detachView() {
        ViewTracker tracker = currentTracker;
        if (tracker != null) {
            // Views change on the main thread, so removal is posted; the tracker is captured now,
            // so the layer removed is the one current at call time.
            mainHandler.post(() -> {
                android.view.ViewGroup parent = (android.view.ViewGroup) tracker.getFloatLayer().getParent();
                if (parent != null) {
                    parent.removeView(tracker.getFloatLayer());
                }
            });
        }
    }

    /** The page that played is gone: release the player and forget the page's listeners. */
    public void onPageDestroy() {
        releasePlayer();
        // Listeners are cleared at once, while the release runs later on the worker, so the
        // cleared listeners and callbacks get none of its events.
        listeners.clear();
        callbacks.clear();
    }

    public void addListener(VideoEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(VideoEventListener listener) {
        listeners.remove(listener);
    }

    public void addCallback(PlayerCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(PlayerCallback callback) {
        callbacks.remove(callback);
    }

    public void addTrackerUpdateListener(TrackerUpdateListener listener) {
        if (!updateListeners.contains(listener)) updateListeners.add(listener);
    }

    public void removeTrackerUpdateListener(TrackerUpdateListener listener) {
        updateListeners.remove(listener);
    }

    private void post(PlayerMessageHandler... batch) {
        worker.execute(() -> runBatch(batch));
    }

    private void runBatch(PlayerMessageHandler... batch) {
        for (PlayerMessageHandler message : batch) {
            // The pending state goes out before run; the completed state only after run returns
            // without throwing.
            message.dispatchPending();
            try {
                message.run();
            } catch (RuntimeException e) {
                LogUtil.info(TAG, message + " failed: " + e);
                // ERROR is reported against currentPlayer at this moment, and the remaining
                // messages are skipped; for example, a failed SetDataSourceMessage keeps Prepare
                // and Start from running.
                onPlayerStateChanged(currentPlayer, PlayerMessageState.ERROR);
                return;
            }
            message.dispatchCompleted();
        }
    }

    @Override
    public void setCurrentPlayer(ViewTracker tracker, VideoPlayerView player) {
        currentTracker = tracker;
        currentPlayer = player;
        paused = false;
        player.setPlayerListener(this);
        // Tracker updates and activation are posted to the main thread after the fields above are
        // set.
        mainHandler.post(() -> {
            for (TrackerUpdateListener listener : updateListeners) {
                listener.onTrackerUpdated(tracker);
            }
            if (tracker.getListener() != null) {
                tracker.getListener().onActivated(tracker);
            }
        });
    }

    @Override
    public void onPlayerStateChanged(VideoPlayerView player, PlayerMessageState newState) {
        // Events from a player that is no longer current are dropped, except RELEASED and
        // PLAYER_INSTANCE_CLEARED, so the release of the previous player in bindPlayer still
        // reaches the callbacks.
        if (player != currentPlayer && newState != PlayerMessageState.RELEASED
                && newState != PlayerMessageState.PLAYER_INSTANCE_CLEARED) {
            return;
        }
        if (player == currentPlayer) {
            // Only the current player's events move state, so an old player's RELEASED does not
            // overwrite the new player's progress.
            state = newState;
        }
        for (PlayerCallback callback : callbacks) {
            callback.onStateChanged(newState);
        }
        // Read before the reset below, so the current player's PLAYER_INSTANCE_CLEARED is still
        // delivered with its tracker.
        ViewTracker tracker = currentTracker;
        if (player == currentPlayer && newState == PlayerMessageState.PLAYER_INSTANCE_CLEARED) {
            currentPlayer = null;
            currentTracker = null;
            state = PlayerMessageState.IDLE;
        }
        if (tracker == null) {
            return;
        }
        // Computed before paused changes: a STARTED after PAUSED gives true, and then paused is
        // cleared; the first STARTED of a new player gives false because setCurrentPlayer reset
        // the flag.
        final boolean resumed = newState == PlayerMessageState.STARTED && paused;
        if (newState == PlayerMessageState.PAUSED) paused = true;
        if (newState == PlayerMessageState.STARTED) paused = false;
        mainHandler.post(() -> {
            if (newState == PlayerMessageState.PREPARED) tracker.getFloatLayer().setLoading(false);
            for (VideoEventListener listener : listeners) {
                switch (newState) {
                    case PREPARED:
                        listener.onPrepared(tracker);
                        break;
                    case STARTED:
                        if (resumed) listener.onPlaybackResumed(tracker);
                        else listener.onStarted(tracker);
                        break;
                    case PAUSED:
                        listener.onPaused(tracker);
                        break;
                    case RELEASED:
                        listener.onReleased(tracker);
                        break;
                    default:
                        break;
                }
                // Every state, including those without a named callback, also goes out as its enum
                // ordinal, so reordering PlayerMessageState changes these numbers.
                listener.onStateChanged(tracker, newState.ordinal());
            }
        });
    }

    @Override
    public void onPrepared(VideoPlayerView player) {
    }

    @Override
    public void onCompletion(VideoPlayerView player) {
        ViewTracker tracker = currentTracker;
        if (tracker == null || player != currentPlayer) return;
        mainHandler.post(() -> {
            for (VideoEventListener listener : listeners) listener.onCompleted(tracker);
        });
    }

    @Override
    public void onBufferingUpdate(VideoPlayerView player, int percent) {
    }

    @Override
    public void onInfo(VideoPlayerView player, int what, int extra) {
        ViewTracker tracker = currentTracker;
        if (tracker == null || player != currentPlayer) return;
        mainHandler.post(() -> {
            for (VideoEventListener listener : listeners) listener.onInfo(tracker, what, extra);
        });
    }

    @Override
    public void onVideoSizeChanged(VideoPlayerView player, int width, int height) {
        ViewTracker tracker = currentTracker;
        if (tracker == null || player != currentPlayer) return;
        mainHandler.post(() -> {
            for (VideoEventListener listener : listeners) listener.onVideoSizeChanged(tracker, width, height);
        });
    }

    @Override
    public void onError(VideoPlayerView player, int what, int extra) {
        // Player errors take the same path as failed messages: for the current player, state
        // becomes ERROR and listeners get onStateChanged with that ordinal.
        onPlayerStateChanged(player, PlayerMessageState.ERROR);
    }
}
