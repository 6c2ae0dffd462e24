/*
 * Decides which videos end up in the player's list once content has loaded. A null or empty result
 * is reported as a loading failure. A non-strict checker passes the loaded list straight on. A
 * strict one groups the videos by quality for the current engine and asks the checker for a best
 * video. That video replaces the player's list and is reported as the check result, and
 * alternatives found for it are then appended to the same list. Checker results are observed on
 * the Android main thread.
 */
package com.nd.hy.android.video.plugins;

import com.hy.android.frame.lib.util.log.Logger2;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.format.TimeTracker;
import com.nd.hy.android.video.format.VideoGrouper;
import com.nd.hy.android.video.format.VideoLog;

import java.util.List;
import java.util.Map;

public class VideoCheckerPlugin extends VideoPlugin {

    /**
     * Quality grouping built in check and handed on to checkOther.
     */
    private Map<Quality, List<Video>> mQualityVideos;

    public VideoCheckerPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    /**
     * 加载成功后的处理，这里当前播放的清晰度可播放性判断，并进行最终播放视频列表的确定
     */
    @Override
    public void onContentLoadingComplete(List<Video> videos) {
        super.onContentLoadingComplete(videos);
        if (videos == null || videos.size() == 0) {
            GestureListenerRegistry.get(getAppId()).onContentLoadingFailed(new Exception("no available video list"));
            return;
        }
        if (getVideoPlayer().getVideoChecker().isStrict()) {
            check(videos);
        } else {
            GestureListenerRegistry.get(getAppId()).onCheckEnd(videos);
        }
    }

    private void check(List<Video> videos) {
        mQualityVideos = new VideoGrouper().groupByQuality(getContext(),EngineFactory.getEngineType(), videos);
        TimeTracker.clear2();
        VideoLog.logVideosInfo(getContext(), mQualityVideos);

        getVideoPlayer().getVideoChecker()
                .selectBestVideo(mQualityVideos)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(video -> {
                    if (video != null) {
                        // Clearing first makes the chosen video the only entry when onCheckEnd
                        // receives the list.
                        getVideoPlayer().getVideoList().clear();
                        getVideoPlayer().getVideoList().add(video);

                        GestureListenerRegistry.get(getAppId()).onCheckEnd(getVideoPlayer().getVideoList());

                        // Alternatives are looked up only after onCheckEnd, so listeners first see
                        // a one-element list, and later additions land in that same list object.
                        checkOther(video, mQualityVideos);
                    } else {
                        // A null selection is reported as the same loading failure as an empty
                        // list, and the error callback below does the same. Exceptions thrown by
                        // the report are caught so they don't escape the subscriber.
                        try {
                            GestureListenerRegistry.get(getAppId()).onContentLoadingFailed(new Exception("no available video list"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, e -> {
                    Logger2.logError(e);
                    try {
                        GestureListenerRegistry.get(getAppId()).onContentLoadingFailed(new Exception("no available video list"));
                    } catch (Exception ex) {
                        Logger2.logError(ex);
                    }
                });
    }

    private void checkOther(Video video, Map<Quality, List<Video>> qualityVideos) {
        getVideoPlayer().getVideoChecker()
                .selectAlternatives(video, qualityVideos)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(videos -> {
                    // An empty alternative result leaves both the list and the log state
                    // untouched.
                    if (videos.size() > 0) {
                        getVideoPlayer().getVideoList().addAll(videos);
                        VideoLog.reset();
                    }
                });
    }

    @Override
    public void onAppDestroy() {
        super.onAppDestroy();
    }
}
