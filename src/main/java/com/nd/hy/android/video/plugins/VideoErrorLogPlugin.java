/*
 * Forwards video errors to an error uploader and collects loading statistics for manual reports.
 * The constructor starts the uploader's activity and general monitors, and onBeforeAppDestroy
 * stops the general monitors. Loading callbacks accumulate the time between buffering events and a
 * running rate average; each play start resets them, so a manual report covers only the current
 * playback. manualUpload combines these figures with the playing video's identity into an upload
 * message and returns the uploader's subscription, or null after passing a failure to the
 * observer.
 */
package com.nd.hy.android.video.plugins;

import android.util.Log;

import com.nd.hy.android.error.log.handler.ErrorUploader;
import com.nd.hy.android.error.log.helper.MessageFactory;
import com.nd.hy.android.error.log.model.ErrorMessage;
import com.nd.hy.android.error.log.model.ResourceType;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.OnVideoErrorListener;
import com.nd.hy.android.video.core.model.Video;

import rx.Observer;
import rx.Subscription;

/**
 * 错误日志采集
 */
public class VideoErrorLogPlugin extends VideoPlugin implements OnVideoErrorListener {

    public static final String TAG = "VideoErrorPlugin";

    private ErrorUploader mErrorHandler;
    /**
     * Sum of milliseconds between consecutive onVideoLoading calls since the last play start.
     */
    private long totalLoadTime;
    /**
     * Counts every onVideoLoading call, including the first one, which adds no time.
     */
    private long loadTimeCount = 0; //累加次数
    /**
     * -1 means no loading event has arrived since play start.
     */
    private long lastLoadingTime = -1;
    private float averageLoadRate = 0f;

    public VideoErrorLogPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
        mErrorHandler = new ErrorUploader();
        mErrorHandler.startActivityMonitors(getActivity());
        mErrorHandler.startMonitors(getActivity());
    }

    @Override
    public void onVideoError(UploadErrorMessage errorMessage) {
        mErrorHandler.uploadErrorAsync(getActivity(), errorMessage);
    }

    @Override
    public boolean onBeforeAppDestroy() {
        mErrorHandler.stopMonitors(getActivity());
        return super.onBeforeAppDestroy();
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
    }

    @Override
    public void onVideoLoadingRate(float rate) {
        super.onVideoLoadingRate(rate);
        // A running value of 0 is treated as "no sample yet", so the next rate is taken as is.
        // Later rates are averaged with the running value, which weights recent samples more: 100,
        // then 200, then 400 give 150 and then 275.
        if (averageLoadRate == 0f) {
            averageLoadRate = rate;
        } else {
            averageLoadRate = (averageLoadRate + rate) / 2;
        }
    }

    @Override
    public void onVideoLoading(float percent) {
        super.onVideoLoading(percent);
        // The first event only stamps the time, and each later one adds the gap since the previous
        // event. Events at 1000, 1400 and 2000 ms give a total of 1000 ms over a count of 3.
        if (lastLoadingTime != -1) {
            totalLoadTime += System.currentTimeMillis() - lastLoadingTime;
        }
        lastLoadingTime = System.currentTimeMillis();
        loadTimeCount++;
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        totalLoadTime = 0;
        loadTimeCount = 0;
        lastLoadingTime = -1;
        averageLoadRate = 0;
    }

    protected Subscription manualUpload(final Observer<String> subscriber) {
        try {
            UploadErrorMessage errorMessage = new UploadErrorMessage();
            errorMessage.errorMessage = new ErrorMessage();
            errorMessage.errorMessage.message = getRunInfo();

            // If getPlayingVideo() returns null, the dereference below throws; the catch then
            // hands the exception to subscriber.onError and null is returned.
            Video video = getVideoPlayer().getPlayingVideo();
            errorMessage.resourceMessage = MessageFactory.createResourceMessage(ResourceType.VIDEO,
                    video.getTitle(),
                    video.getVideoId(),
                    video.getVideoUrl());
            errorMessage.requestMessage = MessageFactory.createRequestMessage(video.getVideoUrl(),
                    "",
                    "",
                    "");

            return mErrorHandler.uploadWithSubscriber(getActivity(), subscriber, errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
        return null;
    }

    private String getRunInfo() {
        StringBuilder builder = new StringBuilder();

        // Integer division, and 0 when there were no events. For example, 1000 ms over 3 events
        // gives 333.
        long avgTime = loadTimeCount == 0 ? 0 : totalLoadTime / loadTimeCount;
        String des = "手动上报";
        builder.append(des).append("\n");
        builder.append("播放时长：").append(getTime()).append("/").append(getLength()).append("\n");
        builder.append("总花费加载时间：").append(totalLoadTime).append("\n");
        builder.append("加载次数: ").append(loadTimeCount).append("\n");
        builder.append("平均加载时间: ").append(avgTime).append("\n");
        builder.append("平均加载速率: ").append(averageLoadRate).append("KB/S\n");
        Log.d(TAG, builder.toString());
        return builder.toString();
    }
}
