/*
 * Runs a plugin application on one host. loadPlugin parses the asset configuration, builds each
 * entry's class by reflection into a PluginRegistry, registers this container in the process-wide
 * PluginManager under the host id, and puts plugin views into a FrameLayout it adds to the host's
 * container view. Plugins are then called in phases: onAttach with view creation, then onCreated
 * with applyIndicator, then onAppStart, each phase over all plugins before the next.
 * notifyModeChanged, onBackPressed, attachPluginView and unloadPlugin do nothing until loadPlugin
 * has set the registry, and unloadPlugin clears it again. The mode comes from host.isActive():
 * FULL_SCREEN when active, else NORMAL.
 */
package com.nd.hy.android.plugin.frame;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginConfigParser;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the plugins named in a host's configuration file (assets), puts their views into the
 * host's container view and drives their life cycle.
 */
public class PluginContainer<T extends PluginFrameHost> {

    /**
     * Told when the plugins are loaded.
     */
    public interface Callback {
        void onPluginLoaded(PluginRegistry registry);
    }

    /**
     * Told when the application (the host) starts and stops.
     */
    public interface ApplicationListener {
        void onApplicationStart(Object application);

        void onApplicationStop(Object application);
    }

    private final T host;
    private final String configPath;
    /**
     * Null before loadPlugin and after unloadPlugin; the public event methods test it to know
     * whether plugins are loaded.
     */
    private PluginRegistry registry;
    private PluginContext pluginContext;
    private Callback callback;
    private ApplicationListener applicationListener;
    /**
     * May be null when no view with the id is found; then no plugin gets a view and the size
     * queries return 0.
     */
    private ViewGroup containerView;
    /**
     * FrameLayout filling containerView that holds every plugin view, so removing it on unload
     * takes all plugin views out at once.
     */
    private FrameLayout rootView;
    /**
     * Mode at load or at the last change, handed to plugins as the old mode on the next change.
     */
    private Mode mode;

    public PluginContainer(T host, String configPath) {
        this.host = host;
        this.configPath = configPath;
    }

    public void loadPlugin(int containerId) {
        Context context = host.getContext();
        containerView = findContainer(context, containerId);
        pluginContext = new PluginContext(host, this);
        // The registry exists before any plugin is constructed, so a plugin can reach it through
        // its PluginContext while loading.
        registry = new PluginRegistry();
        // Registered before plugins are created so PluginManager finds this container by host id
        // during construction; an earlier container with the same id is replaced.
        PluginManager.getInstance().register(host.getHostId(), this);
        List<PluginEntry> entries = PluginConfigParser.parse(context, configPath);
        for (PluginEntry entry : entries) {
            // A failing entry aborts loadPlugin with an IllegalStateException; plugins added
            // before it stay in the registry.
            registry.add(create(entry));
        }
        mode = currentMode();
        if (containerView != null) {
            rootView = new FrameLayout(context);
            // -1 is MATCH_PARENT for both sides, so the plugin frame covers the whole container.
            containerView.addView(rootView, new ViewGroup.LayoutParams(-1, -1));
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Visible plugins are added in configuration order, so later entries draw above earlier
        // ones in the FrameLayout.
        for (PluginBase plugin : registry.getPlugins()) {
            plugin.onAttach();
            // A plugin that starts hidden gets its view when it is first shown.
            if (plugin.getPluginEntry().visible) {
                attachView(plugin, inflater);
            }
        }
        for (PluginBase plugin : registry.getPlugins()) {
            // A plugin whose view comes later is created together with its view (attachPluginView).
            if (!plugin.getPluginEntry().visible && plugin.genLayoutId() != 0) {
                continue;
            }
            plugin.onCreated();
            plugin.applyIndicator();
        }
        // onAppStart runs only after every plugin has been created, so plugins can rely on each
        // other existing there.
        for (PluginBase plugin : registry.getPlugins()) {
            plugin.onAppStart();
        }
        if (applicationListener != null) {
            applicationListener.onApplicationStart(host);
        }
        // The callback is told after onAppStart, so it must be set before loadPlugin to hear of
        // the load at all.
        if (callback != null) {
            callback.onPluginLoaded(registry);
        }
    }

    /**
     * The container view: in the activity's window, or else in a fragment's view or a dialog
     * fragment's window (a player shown in a dialog).
     */
    private ViewGroup findContainer(Context context, int containerId) {
        // The activity's window is searched first; on a miss the search goes through the support
        // fragments, or the host's fragment manager when the context is not a FragmentActivity.
        View found = context instanceof Activity ? ((Activity) context).findViewById(containerId) : null;
        FragmentManager fm = context instanceof FragmentActivity
                ? ((FragmentActivity) context).getSupportFragmentManager() : host.getFragmentManager();
        if (found == null && fm != null) {
            found = findIn(fm.getFragments(), containerId);
        }
        return (ViewGroup) found;
    }

    /**
     * Depth-first search: for each added fragment it tries the fragment's view, then its dialog's
     * window, then its child fragments, returning the first match in list order.
     */
    private static View findIn(List<Fragment> fragments, int id) {
        for (Fragment f : fragments) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            View view = f.getView() != null ? f.getView().findViewById(id) : null;
            if (view == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                view = ((DialogFragment) f).getDialog().findViewById(id);
            }
            if (view == null) {
                view = findIn(f.getChildFragmentManager().getFragments(), id);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Each plugin class needs a public constructor taking (PluginContext, PluginEntry) and must
     * extend PluginBase; any reflection or constructor failure becomes an IllegalStateException
     * naming the class.
     */
    private PluginBase create(PluginEntry entry) {
        try {
            Class<?> cls = Class.forName(entry.name);
            Constructor<?> constructor = cls.getConstructor(PluginContext.class, PluginEntry.class);
            return (PluginBase) constructor.newInstance(pluginContext, entry);
        } catch (Exception e) {
            throw new IllegalStateException("plugin " + entry.name + " can't be created", e);
        }
    }

    /**
     * Creates, adds and binds the plugin's view now (for a plugin first shown after loading).
     */
    public void attachPluginView(PluginBase plugin) {
        if (registry != null) {
            attachView(plugin, LayoutInflater.from(host.getContext()));
            // onCreated runs only once a view exists; with no layout or no root frame the plugin
            // is not created here.
            if (plugin.getContentView() != null) {
                plugin.onCreated();
            }
        }
    }

    private void attachView(PluginBase plugin, LayoutInflater inflater) {
        // No root frame means no container view was found, so the plugin gets no content view.
        if (rootView == null) {
            return;
        }
        View view = plugin.onCreateView(inflater);
        if (view == null) {
            return;
        }
        PluginEntry entry = plugin.getPluginEntry();
        // Width and height are taken as the parser left them, e.g. -1 for match_parent or a dp
        // size already turned into pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(entry.width, entry.height, entry.gravity);
        params.leftMargin = entry.left;
        params.topMargin = entry.top;
        // A plugin may go into a frame of an earlier plugin's view (its "container" in the file).
        View parent = entry.container != 0 ? rootView.findViewById(entry.container) : null;
        // An id that is missing or not a FrameLayout falls back to the root frame, so the plugin
        // is still shown.
        ViewGroup target = parent instanceof FrameLayout ? (ViewGroup) parent : rootView;
        target.addView(view, params);
        // The view is stored before onBindView so the plugin can already use getContentView inside
        // it.
        plugin.setContentView(view);
        plugin.onBindView(view);
    }

    public void unloadPlugin() {
        if (registry == null) {
            return;
        }
        // Works on a copy so callbacks may change the registry; every plugin hears
        // onBeforeAppDestroy before any plugin is torn down, then each gets onAppDestroy, onUnLoad
        // and onDestroy in turn.
        List<PluginBase> plugins = new ArrayList<>(registry.getPlugins());
        for (PluginBase plugin : plugins) {
            plugin.onBeforeAppDestroy();
        }
        for (PluginBase plugin : plugins) {
            plugin.onAppDestroy();
            plugin.onUnLoad();
            plugin.onDestroy();
        }
        // Removing the root frame takes every plugin view out of the host's container in one step.
        if (containerView != null && rootView != null) {
            containerView.removeView(rootView);
        }
        rootView = null;
        // After this PluginManager no longer finds a container for this host id, and the event
        // methods return early.
        PluginManager.getInstance().unregister(host.getHostId());
        registry = null;
        if (applicationListener != null) {
            applicationListener.onApplicationStop(host);
        }
    }

    /**
     * The host changed between full screen and normal: plugins hear of it and indicators apply.
     */
    public void notifyModeChanged() {
        if (registry == null) {
            return;
        }
        Mode oldMode = mode;
        mode = currentMode();
        LayoutInflater inflater = LayoutInflater.from(host.getContext());
        for (PluginBase plugin : registry.getPlugins()) {
            View old = plugin.getContentView();
            // A view is rebuilt only when the layout the indicator picks now differs from the
            // inflated one; e.g. an indicator that returns another layout id in FULL_SCREEN makes
            // the old view be removed and a new one inflated, added and bound.
            if (old != null && plugin.genLayoutId() != plugin.getLayoutId()) {
                ((ViewGroup) old.getParent()).removeView(old);
                attachView(plugin, inflater);
            }
            // onModeChanged runs after any rebuild, so the plugin already has its new view;
            // applyIndicator then shows or hides it for the new mode.
            plugin.onModeChanged(oldMode);
            plugin.applyIndicator();
        }
    }

    public void onBackPressed() {
        if (registry == null) {
            return;
        }
        // Every plugin hears the back press, on a copy of the list; none can stop the others from
        // being told.
        for (PluginBase plugin : new ArrayList<>(registry.getPlugins())) {
            plugin.onBackPressed();
        }
    }

    private Mode currentMode() {
        // PluginContext.setFullScreen changes this flag and then calls notifyModeChanged.
        return host.isActive() ? Mode.FULL_SCREEN : Mode.NORMAL;
    }

    public Mode getMode() {
        return mode;
    }

    /** Width of the plugin area. */
    public int getPluginState() {
        // Also 0 before the first layout pass, since an unmeasured view reports a width of 0.
        return containerView == null ? 0 : containerView.getWidth();
    }

    /** Height of the plugin area. */
    public int getPluginCode() {
        return containerView == null ? 0 : containerView.getHeight();
    }

    /** Location of the plugin area on screen. */
    public int[] getPluginIds() {
        // Returned as {x, y}; stays {0, 0} when there is no container view.
        int[] location = new int[2];
        if (containerView != null) {
            containerView.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * Both registry getters return the same object, null outside a load.
     */
    public PluginRegistry getPluginRegistry() {
        return registry;
    }

    public PluginRegistry getRegistry() {
        return registry;
    }

    public PluginContext getPluginContext() {
        return pluginContext;
    }

    public T getHost() {
        return host;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The listener is told at the end of loadPlugin and of unloadPlugin, with the host passed as
     * the application.
     */
    public void setApplicationListener(ApplicationListener applicationListener) {
        this.applicationListener = applicationListener;
    }
}
