/*
 * Routes touches on the controller panel to a gesture detector. onCreated creates a
 * VideoGestureDetector from the plugin's context and app id, then registers this plugin as the
 * panel's touch listener.
 */
package com.nd.hy.android.video.plugins.entry;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;

public class ControllerPlugin extends VideoPlugin implements View.OnTouchListener {

    private VideoGestureDetector mVideoGestureDetector;

    private RelativeLayout mReControllerPanel;

    public ControllerPlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

    // 初始化当前界面
    @Override
    public void onCreated() {
        super.onCreated();

        mVideoGestureDetector = new VideoGestureDetector(getContext(), getAppId());

        mReControllerPanel = (RelativeLayout) findViewById(R.id.re_controller);
        mReControllerPanel.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Depends on onCreated having run first. The detector's result decides whether the panel
        // consumes the touch.
        return mVideoGestureDetector.dispatchTouch(motionEvent);
    }
}
