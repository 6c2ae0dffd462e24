/*
 * Base class for course-study plugins. Most accessors fetch the CourseStudyExpander held by the
 * plugin context and forward to it, so all of them fail in the same way if that context object is
 * of another type. Opening and downloading a resource skip the expander and instead post named
 * events on EventBus2, with the resource as payload. The bound view is held only through a
 * SoftReference, so getView and findViewById can see null. The remaining course, catalog, tab,
 * player and resource callbacks are empty or return defaults for subclasses to override; only
 * onBackPressed acts, by closing the course.
 */
package com.nd.hy.android.platform.course.view.expand.plugins.base;

import android.util.Log;
import android.view.View;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.platform.course.view.CourseStudyActivity;
import com.nd.hy.android.platform.course.view.CourseStudyConfiguration;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.expand.CourseStudyExpander;
import com.nd.hy.android.platform.course.view.expand.listener.OnCatalogListener;
import com.nd.hy.android.platform.course.view.expand.listener.OnResourceListener;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;

import java.lang.ref.SoftReference;

/**
 * 插件基类
 * <p>定义插件基本功能</p>
 */
public class AbsCsPlugin extends PluginBase implements OnResourceListener, OnCatalogListener {

    /** 插件容器视图 */
    private SoftReference<View> mView;

    public AbsCsPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    /**
     * 获取课程学习-扩展管理器
     *
     * @return 课程学习-扩展管理器
     */
    public CourseStudyExpander getExpander() {
        // The cast throws ClassCastException if the plugin context holds any other type, and every
        // final accessor below goes through this call.
        return (CourseStudyExpander) getPluginContext().get();
    }

    /**
     * 获取App窗口宽度
     *
     * @return int
     */
    @Override
    public final int getAppWidth() {
        // Returns whatever the expander's getPluginState gives; being final, subclasses cannot
        // change where this value comes from.
        return getExpander().getPluginState();
    }

    /**
     * 获取App窗口高度
     *
     * @return int
     */
    @Override
    public final int getAppHeight() {
        // Returns the expander's getPluginCount value unchanged.
        return getExpander().getPluginCount();
    }

    /**
     * 获取插件位置
     *
     * @return int[]
     */
    @Override
    public final int[] getLocationOnScreen() {
        // Hands back the array from the expander's getPluginIndexes as given.
        return getExpander().getPluginIndexes();
    }

    /**
     * 获取视图
     *
     * @return View
     */
    public View getView() {
        // Null both before onBindView has run and after the soft reference has been cleared under
        // memory pressure.
        if (mView != null) {
            return mView.get();
        }
        return null;
    }

    /**
     * 获取课程基本信息
     *
     * @return PlatformCourseInfo
     */
    public final PlatformCourseInfo getCourseInfo() {
        return getExpander().getCourseInfo();
    }

    /**
     * 获取当前Tab内容
     *
     * @return StudyTabItem
     */
    public final StudyTabItem getStudyTabItem() {
        return getExpander().getStudyTabItem();
    }

    /**
     * 获取配置
     *
     * @return CourseStudyConfiguration
     */
    public final CourseStudyConfiguration getConfiguration() {
        return getExpander().getConfiguration();
    }

    /**
     * 关闭课程
     */
    public final void finish() {
        getExpander().finish();
    }

    /**
     * 是否处于课程学习状态
     *
     * @return boolean
     */
    public final boolean isStudyState() {
        return getExpander().isStudyState2();
    }

    /**
     * 打开学习资源
     *
     * @param resource 学习资源
     */
    public final void openPlatformResource(PlatformResource resource) {
        // Posts under the event name eOnOpenResource with the resource as payload, and does not
        // pass through the expander; any subscriber registered for that name receives it.
        EventBus2.post("eOnOpenResource", resource);
    }

    /**
     * 下载学习资源
     *
     * @param resource 学习资源
     */
    public final void downloadPlatformResource(PlatformResource resource) {
        EventBus2.post("eOnDownloadResource", resource);
    }

    @Override
    public void onBindView(View view) {
        // A soft reference lets the view be reclaimed under memory pressure, so other code must go
        // through getView and handle null.
        mView = new SoftReference<>(view);
    }

    /**
     * 从插件视图中获取控件
     *
     * @param id 控件Id
     *
     * @return T
     */
    public <T> T findViewById(int id) {
        // The cast is unchecked, so a wrong type surfaces as ClassCastException at the caller's
        // assignment; a null view from getView throws NullPointerException here.
        return (T) getView().findViewById(id);
    }

    /**
     * 当按下返回键时触发，并关闭课程
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e(CourseStudyActivity.class.getSimpleName(), "onBackPressed : " + getId());
        // Runs after the base handling and the log line, closing the whole course through the
        // expander whenever this plugin receives the back press.
        finish();
    }

    /**
     * 当在播放课件界面按下返回键时触发
     * <p>注：如需拦截返回事件请返回true</p>
     */
    public boolean onStudyBackPressed() {
        // The default false lets the back press through; a subclass returns true to intercept it.
        return false;
    }

    /**
     * 当课程元信息更新时触发
     *
     * @param courseInfo 课程元信息
     */
    public void onCourseUpdate(PlatformCourseInfo courseInfo) {
    }

    /**
     * 当课程元信息发生错误时触发
     *
     * @param e 错误
     */
    public void onCourseError(Exception e) {
    }

    /**
     * 当课程内容目录更新时触发
     *
     * @param catalog 目录内容
     */
    @Override
    public void onCatalogUpdate(PlatformCatalog catalog) {
    }

    /**
     * 当加载课程内容目录错误时触发
     *
     * @param e 错误
     */
    @Override
    public void onCatalogError(Exception e) {
    }

    // - 以下为Tab事件

    /**
     * 当Tab内容切换时触发
     *
     * @param item 更新后的Tab内容
     */
    public void onStudyTabChanged(StudyTabItem item) {
    }

    // - 以下为Player事件

    /**
     * 当播放器的尺寸发生改变时触发
     *
     * @param fullScreenPlayer 是否全屏播放
     */
    public void onPlayerScreenSizeChanged(boolean fullScreenPlayer) {

    }

    /**
     * 当播放资源开始播放前触发
     *
     * @param action   播放动作
     * @param resource 课件资源
     *
     * @return boolean
     */
    public boolean onBeforeResourceAction(final OnResourceListener.Action action,
                                          PlatformResource resource) {
        // The default answer is true for every action and resource; subclasses override it to
        // answer otherwise.
        return true;
    }

    /**
     * 当播放课件时触发
     *
     * @param action   播放动作（播放/切换）
     * @param resource 课件资源
     */
    public void onResourceAction(final OnResourceListener.Action action,
                                 PlatformResource resource) {
    }

    /**
     * 当记录课件资源时触发
     *
     * @param resource 课件资源
     */
    public void onRecordResource(PlatformResource resource) {
    }
}
