/*
 * Picks the layout and placement of the answer-prompt overlay according to whether the player is
 * full screen. In full screen it is a centred, modal panel whose width comes from a dimension
 * resource and whose height wraps its content. Otherwise it fills the player from the top-left
 * corner and is not modal. The placement is written into the plugin's entry before the layout id
 * is returned.
 */
package com.nd.hy.android.video.exercise.indicator;

import android.view.Gravity;
import android.view.ViewGroup;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.indicator.PluginIndicator;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.exercise.R;

/**
 * 开始答题
 */
public class QuestionAnswerIndicator extends PluginIndicator {

    @Override
    public int genLayoutId(PluginBase plugin) {
        //横屏
        if (plugin.getPluginContext().isFullScreen()) {
            PluginEntry pluginEntry = plugin.getPluginEntry();
            // The pixel size is read from resources on each call, so it follows the current
            // configuration.
            pluginEntry.width = plugin.getPluginContext().getContext().getResources().getDimensionPixelSize(R.dimen.video_exercise_common_width);
            pluginEntry.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pluginEntry.gravity = Gravity.CENTER;
            pluginEntry.modal = true;

            return R.layout.video_exercise_answer_large;
        } else {//竖屏
            PluginEntry pluginEntry = plugin.getPluginEntry();
            pluginEntry.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pluginEntry.height = ViewGroup.LayoutParams.MATCH_PARENT;
            pluginEntry.gravity = Gravity.TOP | Gravity.LEFT;
            pluginEntry.modal = false;

            return R.layout.video_exercise_answer;
        }
    }

    /**
     * 屏幕方向改变时是否应该显示的控制
     */
    @Override
    protected boolean getVisibleOnModeChanged(PluginBase plugin) {
        // Always true, so an open prompt stays visible when the screen mode switches.
        return true;
    }
}
