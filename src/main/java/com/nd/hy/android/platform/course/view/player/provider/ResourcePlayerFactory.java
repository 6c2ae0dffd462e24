/*
 * Maps a resource type to the controller that plays it, choosing offline or online variants for
 * video and documents.
 */
package com.nd.hy.android.platform.course.view.player.provider;

import android.support.annotation.NonNull;

import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.base.AbstractPlayerController;
import com.nd.hy.android.platform.course.view.player.exercise.ExercisePlayer;
import com.nd.hy.android.platform.course.view.player.reader.CourseReaderPlayer;
import com.nd.hy.android.platform.course.view.player.reader.ReaderPlayer;
import com.nd.hy.android.platform.course.view.player.video.OfflineVideoController;
import com.nd.hy.android.platform.course.view.player.video.VideoController;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;

public class ResourcePlayerFactory {

    /**
     * Returns null for any type without a case below; isSupportedType lists the same four types
     * and should be checked first. canMiniPlay is applied only to online video and document
     * players, attachViewImmediately only to document players, and isOffline is ignored for papers
     * and exercises.
     */
    public static AbstractPlayerController createPlayer(PlayerHost hostWrapper, CoursePlayer player, ResourceType type, boolean isOffline, boolean canMiniPlay, boolean attachViewImmediately) {
        AbstractPlayerController resourcePlayer = null;
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case VIDEO:
                if (isOffline) {
                    resourcePlayer = new OfflineVideoController(hostWrapper, player);
                } else {
                    VideoController videoController = new VideoController(hostWrapper, player);
                    videoController.setCanMiniPlay(canMiniPlay);
                    resourcePlayer = videoController;
                }
                break;
            case DOCUMENT:
                if (isOffline) {
                    resourcePlayer = new CourseReaderPlayer(hostWrapper, player, attachViewImmediately);
                } else {
                    ReaderPlayer readerController = new ReaderPlayer(hostWrapper, player, attachViewImmediately);
                    readerController.setCanMiniPlay(canMiniPlay);
                    resourcePlayer = readerController;
                }
                break;
            // Papers and exercises share one controller; the fragment it shows comes from the
            // course info, not from this type.
            case PAPER:
            case EXERCISE:
                resourcePlayer = new ExercisePlayer(hostWrapper, player);
                break;
        }
        return resourcePlayer;
    }

    /**
     * Must stay in step with the cases in createPlayer: a type that returns true here but has no
     * case there would make createPlayer return null.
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
