package com.nd.android.bk.video.videomanager.interfaces;

import com.nd.android.bk.video.tracker.ViewTracker;
import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * What the player messages report to: the new current player, and each state change.
 */
public interface PlayerStateCallback {

    void setCurrentPlayer(ViewTracker tracker, VideoPlayerView player);

    void onPlayerStateChanged(VideoPlayerView player, PlayerMessageState state);
}
