/*
 * Lets the user cycle the playback speed and shows the current speed as a label. Each click reads
 * the rate from the player's controller and steps through 1.0, 1.2 and 1.5. setVideoRate applies a
 * rate and updates the label, and play start resyncs the label with the controller. The controls
 * appear only on VLC engines.
 */
package com.nd.android.lesson.view.plugin.video;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.engine.BaseVideoEngine;
import com.nd.hy.android.video.engine.model.EngineType;

public class VideoRatePlugin extends VideoPlugin implements View.OnClickListener {

    View mChangeRate;
    TextView mTvRate;

    /**
     * Last rate applied; the click cycle reads the controller's rate, not this field.
     */
    float mRate = 1.0f;

    public VideoRatePlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        mChangeRate = findViewById(R.id.btn_change_rate);
        mTvRate = (TextView) findViewById(R.id.tv_rate);
        mChangeRate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        float rate = getVideoPlayer().getVideoController().getRate();
        // Exact float comparisons: a controller rate other than these three leaves the click with
        // no effect.
        if (rate == 1.0f) {
            setVideoRate(1.2f);
        } else if (rate == 1.2f) {
            setVideoRate(1.5f);
        } else if (rate == 1.5f) {
            setVideoRate(1.0f);
        }
    }

    private void setVideoRate(float rate) {
        if (rate == 1.0f) {
            mRate = rate;
            getVideoPlayer().getVideoController().setRate(mRate);
            mTvRate.setText("1x");
        } else if (rate == 1.2f) {
            mRate = rate;
            getVideoPlayer().getVideoController().setRate(mRate);
            mTvRate.setText("1.2x");
        } else if (rate == 1.5f) {
            mRate = rate;
            getVideoPlayer().getVideoController().setRate(mRate);
            mTvRate.setText("1.5x");
        } else {
            // An unsupported rate changes neither the controller nor the label.
            Log.d("VideoRatePlugin", "unknown rate: " + rate);
        }
    }

    @Override
    public void onVideoPlayStart() {
        super.onVideoPlayStart();
        // The label exists only after onBindView, so a play start before binding skips the sync.
        if (mTvRate != null) {
            setVideoRate(getVideoPlayer().getVideoController().getRate());
        }
    }

    @Override
    public void show() {
        BaseVideoEngine videoEngine = getVideoPlayer().getVideoEngine();
        if (videoEngine == null) {
            return;
        }
        EngineType type = videoEngine.getEngineType();
        // With another engine type, or with no engine, super.show is not called.
        if (type == EngineType.VLC || type == EngineType.VLC_NEW) {
            super.show();
        }
    }
}
