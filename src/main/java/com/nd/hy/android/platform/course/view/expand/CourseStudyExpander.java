/*
 * Connects the course study screen to a set of loadable plugins and fans screen events out to
 * them. create() wraps a FragmentActivity in an anonymous CourseStudyHost, fills a private
 * builder, constructs the expander and then loads the plugins for the tab index. Each dispatch
 * method reads the current plugin list from the registry and calls the matching AbsCsPlugin
 * callback on each plugin in list order, discarding any exception. Course info and catalog updates
 * are also stored on the expander as they pass through.
 */
package com.nd.hy.android.platform.course.view.expand;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.platform.course.view.CourseStudyActivity;
import com.nd.hy.android.platform.course.view.CourseStudyConfiguration;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.expand.listener.OnCatalogListener;
import com.nd.hy.android.platform.course.view.expand.listener.OnResourceListener;
import com.nd.hy.android.platform.course.view.expand.plugins.base.AbsCsPlugin;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.PluginFrameHost;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.reader.core.exception.EnvironmentException;
import com.nd.hy.android.reader.core.exception.NullPointerAppDelegateException;

import java.util.List;

public class CourseStudyExpander extends PluginFrameHost implements OnResourceListener, OnCatalogListener {

    /**
     * Supplies the context, fragment manager, current tab, study state and back handling; the
     * expander's matching methods delegate to it.
     */
    private CourseStudyHost host;
    /**
     * Created in the constructor; owns the plugin registry that every dispatch loop reads.
     */
    private PluginContainer<CourseStudyExpander> pluginManager;
    /**
     * Last catalog passed to onCatalogUpdate.
     */
    private PlatformCatalog catalog;
    /**
     * Set by the builder, then replaced by each dispatchCourseUpdate call.
     */
    private PlatformCourseInfo courseInfo;
    private int          tabIndex;
    private CourseStudyConfiguration configuration;

    /**
     * Asks plugins in order whether the action may proceed. The first plugin returning false ends
     * the loop with false, so one veto is enough. With a null list, no plugins, or every plugin
     * agreeing, the result is true.
     */
    public boolean dispatchBeforeResourceAction(OnResourceListener.Action action, PlatformResource resource) {
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                // The list is cast through a raw List, so a plugin that is not an AbsCsPlugin
                // raises ClassCastException when it is reached, and the catch below absorbs it.
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    if (plugin.onBeforeResourceAction(action, resource)) {
                        continue;
                    }
                    return false;
                }
            }
        }catch (Exception e){}
        return true;
    }

    /**
     * Notifies plugins of a resource action in registry order; an exception from one plugin skips
     * the plugins after it.
     */
    public void dispatchResourceAction(OnResourceListener.Action action, PlatformResource resource) {
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onResourceAction(action, resource);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Forwards the player's switch between full screen and normal size to each plugin.
     */
    public void dispatchPlayerScreenSizeChanged(boolean isFullScreen){
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onPlayerScreenSizeChanged(isFullScreen);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Forwards the newly selected study tab to each plugin.
     */
    public void dispatchStudyTabChanged(StudyTabItem tabItem){
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onStudyTabChanged(tabItem);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Offers the back press to plugins in order; the first to return true consumes it, and later
     * plugins are not asked. Returns false when no plugin claims it or an exception occurs,
     * leaving the caller to handle back itself.
     */
    public boolean dispatchStudyBackPressed(){
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    if(plugin.onStudyBackPressed()){
                        return true;
                    };
                }
            }
        }catch (Exception e){}
        return false;
    }

    public void dispatchRecordResource(PlatformResource resource){
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onRecordResource(resource);
                }
            }
        }catch (Exception e){}
    }

    public void dispatchCourseUpdate(PlatformCourseInfo courseInfo){
        try {
            // Stored before notifying, so getCourseInfo returns the new value even if a plugin
            // throws.
            this.courseInfo = courseInfo;
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onCourseUpdate(courseInfo);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Forwards a course loading failure to each plugin's onCourseError.
     */
    public void dispatchCourseError(Exception e){
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onCourseError(e);
                }
            }
        }catch (Exception e1){}
    }

    @Override
    public void onCatalogUpdate(PlatformCatalog catalog) {
        try {
            // Kept before dispatch, as in dispatchCourseUpdate.
            this.catalog = catalog;
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onCatalogUpdate(catalog);
                }
            }
        }catch (Exception e){}
    }

    @Override
    public void onCatalogError(Exception e) {
        try {
            List<PluginBase> list = this.getPluginRegistry().getPlugins();
            if (list != null) {
                for (AbsCsPlugin plugin : (List<AbsCsPlugin>) (List) list) {
                    plugin.onCatalogError(e);
                }
            }
        }catch (Exception e1){}
    }


    /**
     * Builds an expander bound to the activity and loads its plugins at once, so the returned
     * instance is ready for dispatch. The anonymous host casts the activity to CourseStudyActivity
     * for the tab and study-state queries, so those calls need a CourseStudyActivity. The fragment
     * manager, context and back handling work with any FragmentActivity.
     */
    public static CourseStudyExpander create(FragmentActivity activity, CourseStudyConfiguration configuration, int tabIndex,PlatformCourseInfo courseInfo) {
        CourseStudyExpander expander = new CourseStudyExpanderBuilder().setHost(new CourseStudyHost(activity) {

            @Override
            public FragmentManager getFragmentManager() {
                return activity.getSupportFragmentManager();
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public StudyTabItem getStudyTabItem() {
                return ((CourseStudyActivity)activity).getCurrentTabItem();
            }

            @Override
            public boolean isStudyState() {
                return ((CourseStudyActivity)activity).isStudyState();
            }

            @Override
            public void handleBackPressed() {
                activity.onBackPressed();
            }
        }).setConfiguration(configuration).setTabIndex(tabIndex).setCourseInfo(courseInfo).build();
        // Loading runs after the constructor has set every field, so plugins that query the host
        // while loading see a fully set-up expander.
        expander.loadPlugins();
        return expander;
    }

    /**
     * Copies the builder fields and then checks the host; a null host throws
     * NullPointerAppDelegateException.
     */
    private CourseStudyExpander(CourseStudyExpanderBuilder builder) {
        host = builder.host;
        tabIndex=builder.tabIndex;
        configuration=builder.configuration;
        courseInfo=builder.courseInfo;

        if (host == null) {
            throw new NullPointerAppDelegateException();
        }
        // instanceof is false for null, so a host whose getFragmentManager returns null makes
        // construction throw EnvironmentException.
        if (!(host.getFragmentManager() instanceof FragmentManager)) {
            throw new EnvironmentException();
        }
        // The configuration must be non-null here, because its plugin path is read during
        // construction.
        pluginManager = new PluginContainer<>(this, configuration.getPluginPath());
    }

    /**
     * Loads the plugins for the tab index given at construction; create calls this once.
     */
    public void loadPlugins() {
        pluginManager.loadPlugin(tabIndex);
    }

    @Override
    public void onCancel(boolean iscancel) {

    }

    @Override
    public String getHostName() {
        // A fixed literal equal to this class's fully qualified name; renaming the class does not
        // change it.
        return "com.nd.hy.android.platform.course.view.CourseStudyExpander";
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    @Override
    public PluginRegistry getPluginRegistry() {
        return pluginManager.getPluginRegistry();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return host.getFragmentManager();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    public int getPluginState() {
        return pluginManager.getPluginState();
    }

    public int getPluginCount() {
        return pluginManager.getPluginCode();
    }


    /**
     * 获取课程信息，不建议使用该方法，可以从插件的onCourseUpdate(PlatformCourseInfo)方法获取
     */
    @Deprecated
    public PlatformCourseInfo getCourseInfo() {
        return courseInfo;
    }

    /**
     * Delegates to the host; with the host from create, this is the CourseStudyActivity's current
     * tab.
     */
    public StudyTabItem getStudyTabItem(){
        return host.getStudyTabItem();
    }

    public CourseStudyConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * A back request made through this host goes to handleBackPressed, which with create's host
     * calls the activity's onBackPressed.
     */
    @Override
    public void onBackPressed() {
        host.handleBackPressed();
    }

    public boolean isStudyState2(){
        return host.isStudyState();
    }

    /**
     * Ids of the plugins the container holds, as the container reports them.
     */
    public int[] getPluginIndexes(){
        return pluginManager.getPluginIds();
    }

    /**
     * Collects the constructor's inputs. Fields left unset stay null or zero, and build() runs the
     * constructor's host checks.
     */
    private static class CourseStudyExpanderBuilder{

        private CourseStudyHost host;
        private int tabIndex;
        private PlatformCourseInfo courseInfo;
        private CourseStudyConfiguration configuration;

        public CourseStudyExpanderBuilder setConfiguration(
            CourseStudyConfiguration configuration) {
            this.configuration=configuration;
            return this;
        }

        public CourseStudyExpanderBuilder setHost(CourseStudyHost host) {
            this.host=host;
            return this;
        }

        public CourseStudyExpanderBuilder setTabIndex(int tabIndex) {
            this.tabIndex=tabIndex;
            return this;
        }

        public CourseStudyExpanderBuilder setCourseInfo(PlatformCourseInfo courseInfo) {
            this.courseInfo=courseInfo;
            return this;
        }

        public CourseStudyExpander build() {
            return new CourseStudyExpander(this);
        }
    }

}
