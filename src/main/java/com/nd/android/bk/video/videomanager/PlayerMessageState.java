package com.nd.android.bk.video.videomanager;

/**
 * States the player passes through while the manager runs its messages: each message reports its
 * pending state before it runs and its completed state after.
 */
public enum PlayerMessageState {
    SETTING_NEW_PLAYER,
    IDLE,
    CREATING_PLAYER_INSTANCE,
    PLAYER_INSTANCE_CREATED,
    CLEARING_PLAYER_INSTANCE,
    PLAYER_INSTANCE_CLEARED,
    SETTING_DATA_SOURCE,
    DATA_SOURCE_SET,
    PREPARING,
    PREPARED,
    STARTING,
    STARTED,
    PAUSING,
    PAUSED,
    STOPPING,
    STOPPED,
    RESETTING,
    RESET,
    RELEASING,
    RELEASED,
    ERROR
}
