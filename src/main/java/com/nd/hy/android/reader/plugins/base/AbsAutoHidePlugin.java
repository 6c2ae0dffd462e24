/*
 * Gives a group of plugins a shared auto-hide behaviour. Each instance registers its id in a
 * static list, and a single delayed message, held by whichever instance last restarted the timer,
 * toggles the whole group. When the timer fires, all registered plugins are hidden if any is
 * visible; otherwise all are shown and the timer is re-armed. Taps and resumes reach every
 * instance, so sLoopCount counts them and only the call that completes a round acts.
 */
package com.nd.hy.android.reader.plugins.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.BasePlugin;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.listener.OnReaderGestureListener;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

import java.util.ArrayList;
import java.util.List;

public class AbsAutoHidePlugin extends ReaderPlugin implements OnReaderGestureListener
{

    /**
     * The message code for the delayed hide posted on each instance's own handler.
     */
    private static int            AUTO_HIDE_EVENT = 1;

    /**
     * Ids of the registered auto-hide plugins, shared by all instances; the constructor skips
     * duplicates, so each id appears once.
     */
    private static final List<String>   sAutoHidePluginList = new ArrayList<String>();

    /**
     * Counts how many instances have received the current tap or resume. With 2 plugins, the first
     * call raises it to 1 and does nothing; the second raises it to 2, reaches the list size, acts
     * once and resets it to 0.
     */
    private static int            sLoopCount = 0;

    /**
     * The instance whose handler holds the pending hide, so only one timer runs across instances.
     */
    private static AbsAutoHidePlugin sTimerOwner;

    public AbsAutoHidePlugin(PluginContext pluginContext, PluginEntry entry)
    {
        super(pluginContext, entry);
        if (!sAutoHidePluginList.contains(getId())) {
            sAutoHidePluginList.add(getId());
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();
        // Starting the timer on creation hides the toolbars 4 seconds after they first appear.
        restartAutoHideTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sAutoHidePluginList.remove(getId());
        // Only the owner's handler holds the pending message, so only the owner clears it and the
        // shared owner reference.
        if (sTimerOwner == this) {
            stopAutoHideTimer();
            sTimerOwner = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing removes this instance's pending message, so nothing toggles while the reader is
        // in the background.
        stopAutoHideTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果没有插件，那么返回
        if (sAutoHidePluginList.size() > 0) {
            // This uses the same round counting as taps, so only the last instance to resume
            // restarts the timer.
            sLoopCount++;
            if (sLoopCount >= sAutoHidePluginList.size()) {
                restartAutoHideTimer();
                sLoopCount = 0;
            }
        }
    }

    private void handlerTimerEvent() {
        // If any plugin in the group is visible, the whole group is hidden; if none is, the whole
        // group is shown.
        boolean isVisible = hasVisible();
        togglePluginState(!isVisible);
        // 显示插件的时候重新计时
        if (!isVisible) {
            // After showing, the timer is re-armed so the group hides again in 4 seconds; after
            // hiding, no timer remains until the next tap or resume.
            restartAutoHideTimer();
        }
    }

    /**
     * 是否有可见的插件
     */
    private boolean hasVisible() {
        for (String id : sAutoHidePluginList) {
            // Plugins are looked up by id through the plugin manager; ids with no instance found
            // are skipped.
            BasePlugin pluginInstance = getPluginContext().getPluginManager().getPlugin(id);
            if (pluginInstance != null) {
                if (pluginInstance.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 统一切换显示或者隐藏
     */
    private void togglePluginState(boolean isShow) {
        for (String id : sAutoHidePluginList) {
            BasePlugin pluginInstance = getPluginContext().getPluginManager().getPlugin(id);
            if (pluginInstance != null) {
                if (isShow) {
                    pluginInstance.show();
                } else {
                    pluginInstance.hide();
                }
            }
        }
    }

    protected void restartAutoHideTimer() {
        // Removes any pending message first, so only one hide is ever queued across all instances.
        if (sTimerOwner != null && sTimerOwner != this) {
            sTimerOwner.stopAutoHideTimer();
        }
        stopAutoHideTimer();
        sTimerOwner = this;
        // 4s后隐藏
        mAutoHideHandler.sendEmptyMessageDelayed(AUTO_HIDE_EVENT, 1000 * 4);
    }

    protected void stopAutoHideTimer() {
        mAutoHideHandler.removeMessages(AUTO_HIDE_EVENT);
    }

    @Override
    public void onUnLoad() {
        stopAutoHideTimer();
        // This clears the shared list for every instance, not just this plugin's id.
        sAutoHidePluginList.clear();
    }

    /**
     * A Handler built with the no-argument constructor posts to the Looper of the thread that
     * creates this plugin.
     */
    private Handler mAutoHideHandler = new Handler() {

                                         @Override
                                         public void handleMessage(Message msg) {
                                             super.handleMessage(msg);
                                             try {
                                                 // handler 可能在退出后仍执行，此处忽略异常
                                                 if (getPluginContext().getPluginManager() != null) {
                                                     handlerTimerEvent();
                                                 }
                                             } catch (Exception e) {
                                             }
                                         }

                                     };

    @Override
    public void onGestureSingleTapUp(MotionEvent e) {
        if (sAutoHidePluginList.size() > 0) {
            // A tap cancels this instance's pending hide; the last instance in the round then
            // toggles the group.
            stopAutoHideTimer();
            sLoopCount++;
            if (sLoopCount >= sAutoHidePluginList.size()) {
                handlerTimerEvent();
                sLoopCount = 0;
            }
            Log.v("LOOPER", "sLoopCount = " + sLoopCount + " SIZE = " + sAutoHidePluginList.size());

        }
    }
}
