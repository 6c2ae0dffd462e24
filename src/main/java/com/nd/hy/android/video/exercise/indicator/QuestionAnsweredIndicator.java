/*
 * Picks the layout and placement of the answered-prompt overlay according to whether the player is
 * full screen. In full screen it is a centred, modal panel with a resource-defined width and
 * content height. Otherwise it fills the player from the top-left corner and is not modal. The
 * entry is filled in before the layout id is returned.
 */
package com.nd.hy.android.video.exercise.indicator;

import android.view.Gravity;
import android.view.ViewGroup;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.PluginIndicator;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.exercise.R;

/**
 * 已答题
 */
public class QuestionAnsweredIndicator extends PluginIndicator {
    @Override
    public int genLayoutId(PluginBase plugin) {
        //横屏
        if (plugin.getPluginContext().isFullScreen()) {
            PluginEntry pluginEntry = plugin.getPluginEntry();
            pluginEntry.width = plugin.getPluginContext().getContext().getResources().getDimensionPixelSize(R.dimen.video_exercise_common_width);
            pluginEntry.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pluginEntry.gravity = Gravity.CENTER;
            pluginEntry.modal = true;
            // Unlike the portrait branch, the full-screen panel is not placed relative to the
            // context.
            pluginEntry.relativeToContext = false;
            return R.layout.video_exercise_answered_large;
        } else {//竖屏
            PluginEntry pluginEntry = plugin.getPluginEntry();
            pluginEntry.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pluginEntry.height = ViewGroup.LayoutParams.MATCH_PARENT;
            pluginEntry.gravity = Gravity.TOP | Gravity.LEFT;
            pluginEntry.modal = false;
            // The portrait overlay is placed relative to the context.
            pluginEntry.relativeToContext = true;

            return R.layout.video_exercise_answered;
        }
    }

    /**
     * 屏幕方向改变时是否应该显示的控制
     */
    @Override
    protected boolean getVisibleOnModeChanged(PluginBase plugin) {
        // Always true, so the prompt stays shown across screen mode changes.
        return true;
    }
}
