/*
 * Passes exercise events on to the plugins registered in one app id's plugin container. Each
 * callback reads the plugin list from PluginManager again on every call. It then forwards the
 * event to each plugin that implements the matching listener interface. The enter-question event
 * stops at the first plugin that reports it handled; pick, start, stop and list-change events
 * reach every matching plugin. create must run for an app id before get returns a dispatcher for
 * it.
 */
package com.nd.hy.android.video.exercise;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.video.exercise.listener.OnEnterQuestionListener;
import com.nd.hy.android.video.exercise.listener.OnExerciseListener;
import com.nd.hy.android.video.exercise.listener.OnQuestionPickListener;
import com.nd.hy.android.video.exercise.mode.QuestionList;
import com.nd.hy.android.video.exercise.mode.VideoQuestion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将试题相关事件分发给当前容器下的所有插件
 */
public class PluginExerciseDispatcher implements QuestionListHost.QuestionListListener, OnExerciseListener, OnEnterQuestionListener, OnQuestionPickListener {

    private final static String TAG = "a";

    /**
     * One dispatcher per app id. create keeps an existing one rather than replacing it.
     */
    private static Map<String, PluginExerciseDispatcher> instances = new HashMap<>();

    public static void create(String appId) {
        if (!instances.containsKey(appId)) {
            instances.put(appId, new PluginExerciseDispatcher(appId));
        }
    }

    /**
     * Returns null if create has not been called for this app id.
     */
    public static PluginExerciseDispatcher get(String appId) {
        return instances.get(appId);
    }

    private String appId;

    private PluginExerciseDispatcher(String appId) {
        this.appId = appId;
    }

    /**
     * Returns null when the app id has no container or the container has no registry, and callers
     * treat null as nothing to notify.
     */
    private List<PluginBase> getPlugins() {
        //获取插件容器
        PluginContainer pluginContainer = PluginManager.getInstance().getContainer(appId);
        if (pluginContainer == null) {
            return null;
        }

        //获取插件注册器
        PluginRegistry pluginRegistry = pluginContainer.getPluginRegistry();

        if (pluginRegistry == null) {
            return null;
        }

        //获取所有插件实例
        List<PluginBase> plugins = pluginRegistry.getPlugins();
        return plugins;
    }

    /**
     * Offers the question to plugins in list order and returns true as soon as one takes it, so at
     * most one overlay reacts. Returns false when no plugin takes it or there are no plugins. The
     * answer prompt takes unanswered questions when ignoreUnanswered is false, and the answered
     * prompt takes answered questions when it is true.
     */
    @Override
    public boolean onEnterQuestion(VideoQuestion question, boolean ignoreUnanswered) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return false;
        }
        for (PluginBase plugin : plugins) {
            if (plugin instanceof OnEnterQuestionListener) {
                if (((OnEnterQuestionListener) plugin).onEnterQuestion(question, ignoreUnanswered)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the enter event, every plugin that listens for picks receives the question and its
     * screen coordinates.
     */
    @Override
    public void onQuestionPick(VideoQuestion question, int x, int y) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }
        for (PluginBase plugin : plugins) {
            if (plugin instanceof OnQuestionPickListener) {
                ((OnQuestionPickListener) plugin).onQuestionPick(question, x, y);
            }
        }
    }

    /**
     * Every plugin implementing OnExerciseListener is told to start, with the mode choosing
     * between answering (DO) and only viewing.
     */
    @Override
    public void onStartExercise(VideoQuestion question, Mode mode) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }
        for (PluginBase plugin : plugins) {
            if (plugin instanceof OnExerciseListener) {
                ((OnExerciseListener) plugin).onStartExercise(question, mode);
            }
        }
    }

    /**
     * The receiver calls this after applying a result broadcast to the question.
     */
    @Override
    public void onStopExercise(VideoQuestion question) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }
        for (PluginBase plugin : plugins) {
            if (plugin instanceof OnExerciseListener) {
                ((OnExerciseListener) plugin).onStopExercise(question);
            }
        }
    }

    /**
     * Hands the new list to every plugin that listens for list changes.
     */
    @Override
    public void onQuestionListChanged(QuestionList questionList) {
        List<PluginBase> plugins = getPlugins();
        if (plugins == null) {
            return;
        }
        for (PluginBase plugin : plugins) {
            if (plugin instanceof QuestionListHost.QuestionListListener) {
                ((QuestionListHost.QuestionListListener) plugin).onQuestionListChanged(questionList);
            }
        }
    }
}
