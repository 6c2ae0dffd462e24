/*
 * Keeps at most one VideoTracker per activity and forwards player commands to the
 * VideoPlayerManager singleton. getTracker registers a lifecycle tracker on the activity, then
 * returns the cached tracker after prepare, or builds and caches a new one. release, driven by the
 * page's destroy callback, removes the entry again. The other static methods are thin
 * pass-throughs to the same manager instance, so every activity drives shared player state.
 */
package com.nd.android.bk.video.tracker;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nd.android.bk.video.lifecycle.FragmentLifecycleTracker;
import com.nd.android.bk.video.lifecycle.VideoPageLifecycleTracker;
import com.nd.android.bk.video.utils.LogUtil;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.android.bk.video.videomanager.interfaces.PlayerCallback;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;
import com.nd.sdp.android.lifecycle.manager.LifecycleBinder;

import java.util.WeakHashMap;

public class VideoTrackerManager {

    /**
     * Keyed weakly by activity, so this map alone does not keep an activity in memory.
     */
    private static WeakHashMap<Activity,VideoTracker> trackers=new WeakHashMap<>();

    public static VideoTracker getTracker(final Activity activity){
        // Runs on every call, cache hit or not, setting the activity's lifecycle tracker to a
        // fresh VideoPageLifecycleTracker.
        LifecycleBinder.with(activity).setTracker(new VideoPageLifecycleTracker(activity));
        VideoTracker videoTracker = trackers.get(activity);
        if(videoTracker != null){
            // A cached tracker is re-prepared before reuse; a new one from TrackerBuilder is
            // returned as built, without calling prepare.
            return videoTracker.prepare();
        }else{
            videoTracker = new TrackerBuilder(activity).build();
            trackers.put(activity, videoTracker);

            return videoTracker;
        }
    }

    /**
     * 放入 fragment
     *
     * 当前的 videoview 在一个fragment 的 activity 中
     *
     * @param fragment
     * @return a video tracker
     */
    public static VideoTracker getTrackerForFragment(Fragment fragment) {
        // The fragment gets its own lifecycle tracker that detaches the player when the fragment
        // is destroyed, while the tracker stays keyed by the host activity, so all fragments of
        // one activity share it.
        LifecycleBinder.with(fragment).setTracker(new FragmentLifecycleTracker());
        return getTracker(fragment.getActivity());
    }

    /**
     * Unlike getTracker, this creates and registers nothing; a found tracker is made visible
     * through show, otherwise null is returned.
     */
    public static VideoTracker findTracker(Activity activity) {
        VideoTracker videoTracker = trackers.get(activity);
        if (videoTracker != null) {
            return videoTracker.show();
        }else{
            return null;
        }

    }

    public static void release(Activity activity) {
        // remove returns the entry, so a second release for the same activity finds null and does
        // nothing.
        VideoTracker temp = trackers.remove(activity);
        if(temp!=null){
            temp.exitFullScreen();
        }
    }

    public static boolean isActivityPlaying(Activity activity) {
        VideoTracker videoTracker = trackers.get(activity);
        if(videoTracker != null){
            return videoTracker.isPlaying();
        }else{
            return false;
        }
    }

    public static boolean isViewPlaying(Activity activity,View videoView) {
        VideoTracker videoTracker = trackers.get(activity);
        if(videoTracker != null && videoTracker.getVideoView() != null){
            // True only when the given view equals the tracker's video view and that tracker is
            // playing; e.g. another list item's view returns false even while the first one plays.
            return videoTracker.getVideoView().equals(videoView) && videoTracker.isPlaying();
        }else{
            return false;
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if(peekTracker(activity)!=null){
            peekTracker(activity).onConfigurationChanged(newConfig);
        }
    }

    /**
     * Plain lookup with no side effects; returns null when the activity has no tracker.
     */
    public static VideoTracker peekTracker(Activity activity){
        return trackers.get(activity);
    }

    public static void stopAnyPlayback(){
        LogUtil.debug("Tracker","stopAnyPlayback");
        VideoPlayerManager.getInstance().stopAnyPlayback();
    }

    public static void resetMediaPlayer(){
        LogUtil.debug("Tracker","resetMediaPlayer");
        VideoPlayerManager.getInstance().resetMediaPlayer();
    }

    public static void releasePlayer(){
        VideoPlayerManager.getInstance().releasePlayer();
    }

    /**
     * Reports the shared player's state, not any one activity's; isActivityPlaying asks a specific
     * activity's tracker instead.
     */
    public static boolean isPlayerActive(){
        return VideoPlayerManager.getInstance().isPlaying();
    }

    public static void pausePlayer() {
        VideoPlayerManager.getInstance().pause();
    }

    public static void addListener(VideoEventListener listener) {
        VideoPlayerManager.getInstance().addListener(listener);
    }

    public static void addCallback(PlayerCallback callback) {
        VideoPlayerManager.getInstance().addCallback(callback);
    }
    public static void removeCallback(PlayerCallback callback) {
        VideoPlayerManager.getInstance().removeCallback(callback);
    }

    public static void removeListener(VideoEventListener eventListener) {
        VideoPlayerManager.getInstance().removeListener(eventListener);
    }

    public static void detachPlayer() {
        VideoPlayerManager.getInstance().detachPlayer();
    }

    public static void detachView() {
        VideoPlayerManager.getInstance().detachView();
    }

    public static void bindPlayer(VideoTracker videoTracker, VideoPlayerView player) {
        VideoPlayerManager.getInstance().bindPlayer(videoTracker, player);
    }
}
