/*
 * Wraps a plugin container as a document reader host: the Builder collects the ReaderHost adapter,
 * the container view id and a configuration, and the constructor checks them, assigns a unique
 * host id, registers an event dispatcher under that id and creates the plugin container from the
 * configured plugin path. Callers then load or unload the plugins, which sets or clears the ready
 * flag, and supply a page controller and a delegate. Page and scale calls go to the page
 * controller, while activity, context and fragment manager queries go to the ReaderHost. The
 * delegate is given a loading listener that records the loaded document on this reader.
 */
package com.nd.hy.android.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.PluginFrameHost;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.reader.core.PageController;
import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.core.listener.DocLoadingDispatcher;
import com.nd.hy.android.reader.core.exception.EnvironmentException;
import com.nd.hy.android.reader.core.exception.NullContainerFoundException;
import com.nd.hy.android.reader.core.exception.NullPointerAppDelegateException;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.ScaleMode;
import com.nd.hy.android.reader.core.model.ViewMode;

public class Reader extends PluginFrameHost {


    private ViewMode viewMode = ViewMode.SINGLE_PAGE;
    private Bundle extras;
    private PluginContainer<Reader> pluginHost;
    private String instanceId;
    private ReaderHost container;
    private ReaderConfiguration config;
    private ReaderDelegate delegate;
    private int containerId;
    private boolean ready = false;
    /**
     * Shared by all readers; each construction bumps it so host ids differ, e.g. the third reader
     * built gets the class name followed by 3.
     */
    private static int instanceCount;
    private PageController pageController;
    private boolean withAnimation = false;
    private boolean withToolbar = false;
    private String name;
    private Document document;
    private DocLoadingDispatcher docListener;

    private Reader(Builder docReaderBuilder) {
        // The count is bumped before any validation, so a construction that throws still uses up a
        // number.
        instanceCount++;
        this.instanceId = Reader.class.getName() + instanceCount;
        this.container = docReaderBuilder.container;
        this.containerId = docReaderBuilder.containerId;
        this.config = docReaderBuilder.config;
        withAnimation = docReaderBuilder.withAnimation;
        withToolbar = docReaderBuilder.withToolbar;
        // Zero is the Builder default, so this means setContainerId was never called.
        if (containerId == 0) {
            throw new NullContainerFoundException();
        }
        if (container == null) {
            throw new NullPointerAppDelegateException();
        }

        // instanceof is false for null, so this also rejects a host that returns no
        // FragmentManager.
        if (!(container.getFragmentManager() instanceof FragmentManager)) {
            throw new EnvironmentException();
        }

        // Registered before the plugin container exists; the dispatcher looks up the plugins by
        // this id each time an event arrives, not at registration.
        ReaderEventDispatcher.register(getHostId());

        // config cannot be null here because the constructor is private and Builder.build supplies
        // a default configuration.
        pluginHost = new PluginContainer<Reader>(this, this.config.getPluginPath());
        // Keeps the loaded document on this reader so getDocument can return it, then lets the
        // inherited handler process the event.
        docListener = new DocLoadingDispatcher(getHostId()){
            @Override
            public void onDocLoadingComplete(Document doc) {
                Reader.this.document = doc;
                super.onDocLoadingComplete(doc);
            }
        };
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    /**
     * ready becomes true only after loadPlugin returns, so a load that throws leaves it false.
     */
    public void loadPlugin() {
        pluginHost.loadPlugin(containerId);
        ready = true;
    }

    public void unloadPlugin() {
        // Cleared before unloading, so isReady is already false while the plugins are being
        // removed.
        ready = false;
        pluginHost.unloadPlugin();
    }

    public int getPluginState() {
        return pluginHost.getPluginState();
    }

    public int getPluginCode() {
        return pluginHost.getPluginCode();
    }

    public int[] getPluginIds() {
        return pluginHost.getPluginIds();
    }

    public void setPageController(PageController pageController) {
        this.pageController = pageController;
    }

    public void setDelegate(ReaderDelegate delegate) {
        // The listener is attached only when the plugin registry exists; otherwise the delegate is
        // just stored and bindDelegate can attach it later.
        this.delegate = delegate;
        if (pluginHost != null && pluginHost.getPluginRegistry() != null) {
            this.delegate.setDocEventListener(docListener);
        }
    }

    public boolean isWithAnimation() {
        return withAnimation;
    }

    public boolean isWithToolbar() {
        return withToolbar;
    }

    /**
     * Re-runs setDelegate with the stored delegate, so the loading listener can be attached once
     * the registry exists, for example after loadPlugin.
     */
    public void bindDelegate() {
        setDelegate(this.delegate);
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public Document getDocument() {
        return document;
    }

    public void setPluginCallback(PluginContainer.Callback callback){
         if(pluginHost!=null){
             pluginHost.setCallback(callback);
         }
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setScale(float scale) {
        if (pageController != null) {
            pageController.setScale(scale);
        }
    }

    public void setScale(ScaleMode scale) {
        if (pageController != null) {
            pageController.setScale(scale);
        }
    }

    /**
     * Returns 0 when no page controller has been set, the same as getPageCount, so callers cannot
     * tell a missing controller from page 0.
     */
    public int getPageNumber() {
        if (pageController != null) {
            return pageController.getPageNumber();
        }
        return 0;
    }

    /**
     * Ignored when no page controller is set; the index is passed through without a range check.
     */
    public void gotoPage(int pageIndex) {
        if (pageController != null) {
            pageController.gotoPage(pageIndex);
        }
    }

    public int getPageCount() {
        if (pageController != null) {
            return pageController.getPageCount();
        }
        return 0;
    }

    @Override
    public void release() {
        container.unloadReader(this);
    }

    @Override
    public void setActive(boolean isActive) {
        container.setActive(isActive);
    }

    @Override
    public boolean isActive() {
        return container.isActive();
    }

    @Override
    public Context getContext() {
        return container.getContext();
    }

    @Override
    public PluginRegistry getPluginRegistry() {
        return pluginHost.getPluginRegistry();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return container.getFragmentManager();
    }

    @Override
    public String getHostId() {
        return instanceId;
    }

    /**
     * True once the plugins are loaded, until they are unloaded.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Reader Builder
     */
    public static class Builder {

        private ReaderHost container;

        private int containerId = 0;

        private ReaderConfiguration config;

        private boolean withAnimation = false;

        private boolean withToolbar = false;

        public Builder() {
        }

        /**
         * 设置配置文件
         *
         * @param config
         * @return
         */
        public Builder setConfig(ReaderConfiguration config) {
            this.config = config;
            return this;
        }

        public Builder setContainer(ReaderHost container) {
            this.container = container;
            return this;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setWithAnimation(boolean withAnimation) {
            this.withAnimation = withAnimation;
            return this;
        }

        public Builder setWithToolbar(boolean withToolbar) {
            this.withToolbar = withToolbar;
            return this;
        }

        /**
         * A missing configuration is replaced by one with the default plugin path; the container
         * checks run in the Reader constructor and throw from there.
         */
        public Reader build() {
            if (config == null) {
                config = new ReaderConfiguration.Builder().build();
            }
            return new Reader(this);
        }
    }
}
