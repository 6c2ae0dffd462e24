/*
 * Holds the video and visible sizes and a ScaleType, and reapplies the subclass's applyFit on the
 * main thread whenever either changes. Each change posts a message, and the handler runs applyFit
 * once the container has a width; until then it polls again every 100 ms.
 */
package com.nd.hy.android.video.engine.render;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.nd.hy.android.video.engine.model.ScaleType;
import com.nd.hy.android.video.engine.widget.VideoView;

/**
 * FitSizer 通过对比 播放器宽高 与 {@link VideoView} 父容器宽高,
 * 实现播放器的缩放处理.
 */

public abstract class FitSizer {
    private int videoWidth;
    private int videoHeight;
    private int visibleWidth;
    private int visibleHeight;

    private int retryCount;

    protected VideoView videoView;
    protected ViewGroup container;
    private ScaleType scaleType = ScaleType.FitFill;
    /**
     * Applied to the VideoView in the constructor, so the view's format is set before any fit.
     */
    private int format = 2;
    /**
     * Bound to the main looper, so applyFit always touches views on the UI thread, whichever
     * thread posted the change.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 等到container的宽度可用时, 再进行尺寸适配处理;
            // 重试上限为10次, 约1秒后放弃检测.
            if (container != null && container.getWidth() > 0) {
                applyFit(videoWidth, videoHeight, visibleWidth, visibleHeight);
            } else {
                retryCount++;
                if (retryCount < 10)
                    sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    public FitSizer(VideoView videoView, ViewGroup container) {
        this.videoView = videoView;
        this.container = container;

        setFormat(format);

    }

    public void setFormat(int format) {
        this.format = format;
        videoView.setFormat(this.format);
    }

    public void setScaleType(ScaleType adjustType) {
        this.scaleType = adjustType;
        handler.sendEmptyMessage(0);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Stores all four sizes and posts a refit; ScaleFitSizer uses the visible pair only for
     * FitOriginal.
     */
    public void setVideoRect(final int videoWidth, final int videoHeight, final int visibleWidth, final int visibleHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        handler.sendEmptyMessage(0);
    }

    /**
     * 播放器缩放执行逻辑
     *
     * @param videoWidth
     * @param videoHeight
     * @param visibleWidth
     * @param visibleHeight
     */
    protected abstract void applyFit(int videoWidth, int videoHeight, int visibleWidth, int visibleHeight);
}
