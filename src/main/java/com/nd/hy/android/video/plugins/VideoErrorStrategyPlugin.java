/*
 * Handles playback failure. Each error is logged, passed with the current video list to a lazily
 * created PlaybackErrorHandler, and reported as an upload message through the gesture registry.
 * The handler calls back into retryPlay, reloadPlay or errorFinish. Retries share one counter with
 * onBeforeTryPlay and are capped per engine at 5 for the original engine and 3 otherwise. Running
 * out raises onPlayErrorFinish, which shows the error view and finishes the player three seconds
 * later. When a video finishes, the registry is asked to try playing it again from its last
 * position.
 */
package com.nd.hy.android.video.plugins;

import android.widget.TextView;

import com.hy.android.frame.common.util.exception.ChatSession;
import com.hy.android.frame.lib.util.log.Logger2;
import com.nd.hy.android.error.log.helper.MessageFactory;
import com.nd.hy.android.error.log.model.ErrorMessage;
import com.nd.hy.android.error.log.model.ResourceType;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.listener.OnTryPlayListener;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.engine.model.EngineType;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.format.VideoLog;
import com.nd.hy.android.video.playback.PlaybackErrorHandler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 播放错误时启动错误策略.
 */
public class VideoErrorStrategyPlugin extends VideoPlugin implements PlaybackErrorHandler.PlaybackErrorListener, OnTryPlayListener {

    private static final int ORIGINAL_TRY_MAX_COUNT = 5;
    private static final int VLC_TRY_MAX_COUNT = 3;
    private PlaybackErrorHandler mPlayErrorHandler;
    private TextView mTvErrorDesc;
    /**
     * Attempts made so far; both retryPlay and onBeforeTryPlay raise it and compare it with
     * getMaxTryCount().
     */
    private int mErrorTryCount = 0;

    public VideoErrorStrategyPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mTvErrorDesc = (TextView) findViewById(R.id.error_desc);
        // The error view starts hidden; onPlayErrorFinish shows it.
        hide();
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
    }

    @Override
    public void onVideoFinish(VideoState state) {
        super.onVideoFinish(state);
        Video video = getVideo();
        if (video == null) return;
        // 判断是否进行重播
        GestureListenerRegistry.get(getAppId()).onTryPlay(video, video.getLastPosition(), false);
    }

    @Override
    public void onPlayError(VideoState state, PlayError playError) {
        super.onPlayError(state, playError);
        Video video = getVideo();
        if (video == null) return;

        VideoLog.logPlayError(getContext(), playError);
        getPlayErrorHandler().handleError(playError, video, getVideoPlayer().getVideoList(), this);
        // 上报错误服务器
        uploadErrorInfo(getVideo(), playError);
    }

    public boolean onBeforeTryPlay(Video video, long position) {
        // Allows a try only when the last saved position is more than 1500 away from the length,
        // so playback that stopped near its end is not retried, and only while attempts remain.
        // The post-increment compares the old value, so with a cap of 3 the calls see 0, 1 and 2
        // and allow three tries. Short-circuiting means the count is not raised when the position
        // test fails.
        if (Math.abs(video.getLastPostitionBack() - video.getLength()) > 1500
                && (mErrorTryCount++ < getMaxTryCount())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTryPlay(Video video, long time, boolean isAutoTry) {
        // 播放失败
        if (isAutoTry) {
            // Only automatic tries replay here, starting from the given time.
            replay(time);
            Logger2.log(this, "=== 产生错误，视频进行重试播放");
        }
    }

    @Override
    public void onPlayErrorFinish(PlayError playError) {
        show();
        // 延迟3秒后，关闭播放器
        finishDelay(3 * 1000);
    }

    @Override
    public void retryPlay(PlayError playError) {
        int maxTry = getMaxTryCount();
        // The count is raised before each retry. If nothing else raised it, the original engine
        // gets retries 1 through 5 and the sixth call ends in errorFinish.
        if (mErrorTryCount < maxTry) {
            mErrorTryCount++;

            // Without a current video the attempt is still counted, but nothing replays.
            if (getVideo() != null) {
                retryPlay(getVideo().getLastPosition());
                Logger2.log(this, "视频播放错误，需要重试 --> 重试次数" + mErrorTryCount);
            }
        } else {
            errorFinish(playError);
        }
    }

    @Override
    public void reloadPlay(PlayError playError, List<Video> videos) {
        // 重新加载
        GestureListenerRegistry.get(getAppId()).onReload(videos);
    }

    @Override
    public void errorFinish(PlayError playError) {
        // 重试次数超出，进行完成
        GestureListenerRegistry.get(getAppId()).onPlayErrorFinish(playError);
    }

    private void setDesc(PlayError playError) {
        if (mTvErrorDesc != null && playError != null) {
            mTvErrorDesc.setText(playError.getDetail());
        }
    }

    private int getMaxTryCount() {
        if (EngineType.ORIGINAL == EngineFactory.getEngineType()) {
            return ORIGINAL_TRY_MAX_COUNT;
        } else {
            return VLC_TRY_MAX_COUNT;
        }
    }

    /**
     * Created on first use with the plugin context and reused after that.
     */
    public PlaybackErrorHandler getPlayErrorHandler() {
        if (mPlayErrorHandler == null) {
            mPlayErrorHandler = new PlaybackErrorHandler(getContext());
        }
        return mPlayErrorHandler;
    }

    /**
     * The message joins the error's detail and message, and the cause is formatted by
     * ChatSession.formatException with 1000 as its second argument. The request part carries only
     * the video URL. The message is delivered through the registry's onVideoError rather than to
     * an uploader directly.
     */
    private void uploadErrorInfo(Video video, PlayError playError) {
        // 1.组装错误对象
        UploadErrorMessage errorMessage = UploadErrorMessage.builder()
                .setErrorMessage(ErrorMessage.builder()
                        .setCode(1005)
                        .setMessage(playError.getDetail() + "(" + playError.getMessage() + ")")
                        .setCause(ChatSession.formatException(playError.getCause(),
                                1000))
                        .build())
                .setResourceMessage(MessageFactory.createResourceMessage(ResourceType.VIDEO,
                        video.getTitle(),
                        video.getVideoId(),
                        video.getVideoUrl()))
                .setRequestMessage(MessageFactory.createRequestMessage(video.getVideoUrl(),
                        "",
                        "",
                        ""))
                .build();

        GestureListenerRegistry.get(getAppId()).onVideoError(errorMessage);
    }

    private void finishDelay(long millisecond) {
        // 延迟中的错误不做处理
        Observable.timer(millisecond, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> getVideoPlayer().finish(), throwable -> { });
    }
}
