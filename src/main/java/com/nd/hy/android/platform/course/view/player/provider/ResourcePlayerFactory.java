package com.nd.hy.android.platform.course.view.player.provider;

import android.support.annotation.NonNull;

import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.HostWrapper;
import com.nd.hy.android.platform.course.view.player.base.ResourcePlayer;
import com.nd.hy.android.platform.course.view.player.exercise.ExercisePlayer;
import com.nd.hy.android.platform.course.view.player.reader.OfflineReaderPlayer;
import com.nd.hy.android.platform.course.view.player.reader.OnlineReaderPlayer;
import com.nd.hy.android.platform.course.view.player.video.OfflineVideoPlayer;
import com.nd.hy.android.platform.course.view.player.video.OnlineVideoPlayer;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;

/**
 * Maps a resource type and online/offline mode to the player that handles it.
 */
public class ResourcePlayerFactory {

    /**
     * Returns null for any type outside isSupportedType, so callers should check that first. A
     * null type throws a NullPointerException at the switch.
     */
    public static ResourcePlayer createPlayer(HostWrapper hostWrapper, CoursePlayer player, ResourceType type, boolean isOffline, boolean canMiniPlay, boolean attachViewImmediately) {
        ResourcePlayer resourcePlayer = null;
        switch (type) {
            case VIDEO:
                if (isOffline) {
                    resourcePlayer = new OfflineVideoPlayer(hostWrapper, player);
                } else {
                    OnlineVideoPlayer videoController = new OnlineVideoPlayer(hostWrapper, player);
                    // Mini-play is applied only to online players; for offline ones canMiniPlay is
                    // ignored.
                    videoController.setCanMiniPlay(canMiniPlay);
                    resourcePlayer = videoController;
                }
                break;
            case DOCUMENT:
                if (isOffline) {
                    resourcePlayer = new OfflineReaderPlayer(hostWrapper, player, attachViewImmediately);
                } else {
                    OnlineReaderPlayer readerController = new OnlineReaderPlayer(hostWrapper, player, attachViewImmediately);
                    readerController.setCanMiniPlay(canMiniPlay);
                    resourcePlayer = readerController;
                }
                break;
            // Papers and exercises share one player, and it ignores both isOffline and
            // canMiniPlay.
            case PAPER:
            case EXERCISE:
                resourcePlayer = new ExercisePlayer(hostWrapper, player);
                break;
        }
        return resourcePlayer;
    }

    /**
     * Must list the same types that createPlayer handles; adding a case in one place alone makes
     * them disagree.
     */
    public static boolean isSupportedType(@NonNull ResourceType type) {
        switch (type) {
            case VIDEO:
            case DOCUMENT:
            case PAPER:
            case EXERCISE:
                return true;
            default:
                return false;
        }
    }

}
