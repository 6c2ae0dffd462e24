/*
 * Base for reader plugins: it implements the document-loading and page-change listener interfaces
 * with empty defaults and gives subclasses shortcuts to the Reader held by their plugin context.
 * Each shortcut calls getReaderPlayer again, which casts the context's object to Reader, so the
 * context must hold a Reader. The plugin's view is kept only through a SoftReference set in
 * onBindView. View lookups therefore depend on that call having happened and the view still being
 * reachable. Page jumps go through the app's ReaderEventDispatcher first, which can veto them.
 */
package com.nd.hy.android.reader.plugins;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.Reader;
import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.listener.PageChangeListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.ScaleMode;
import com.nd.hy.android.reader.core.model.ViewMode;

import java.lang.ref.SoftReference;

public abstract class ReaderPlugin extends PluginBase implements DocLoadingListener, PageChangeListener {

    protected static final String TAG = "ReaderPlugin";

    /**
     * A soft reference lets the view be cleared under memory pressure when nothing else holds it;
     * getView then returns null.
     */
    private SoftReference<View> mView;

    public ReaderPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    public Reader getReaderPlayer() {
        return (Reader) this.getPluginContext().get();
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public void onBindView(View view) {
        mView = new SoftReference<View>(view);
    }

    public View getView() {
        return mView != null ? mView.get() : null;
    }

    @Override
    public int getAppWidth() {
        return getReaderPlayer().getPluginState();
    }

    @Override
    public int getAppHeight() {
        return getReaderPlayer().getPluginCode();
    }

    @Override
    public int[] getLocationOnScreen() {
        return getReaderPlayer().getPluginIds();
    }

    public View findViewById(int resId) {
        // Throws a NullPointerException if no view was bound or it has been cleared.
        return this.getView().findViewById(resId);
    }

    public ViewMode getViewMode() {
        return getReaderPlayer().getViewMode();
    }

    public int getPageCount() {
        return getReaderPlayer().getPageCount();
    }

    public int getCurrentPageNumber() {
        return getReaderPlayer().getPageNumber();
    }

    public void setViewMode(ViewMode viewMode) {
        getReaderPlayer().setViewMode(viewMode);
    }

    public Document getDocument() {
        return this.getReaderPlayer().getDocument();
    }

    public void setFullScreen(boolean fullScreen) {
        // The full-screen state lives in the plugin context, not in the plugin.
        this.getPluginContext().setFullScreen(fullScreen);
    }

    public boolean isFullScreen() {
        return this.getPluginContext().isFullScreen();
    }

    public void setScale(float scale) {
        this.getReaderPlayer().setScale(scale);
    }

    public void setScale(ScaleMode scaleMode) {
        this.getReaderPlayer().setScale(scaleMode);
    }

    public void gotoPageNumber(int pageNumber) {
        // If the dispatcher's onBeforePageChanged returns true, the jump is cancelled; otherwise
        // the reader goes to the page.
        if (!ReaderEventDispatcher.get(this.getAppId()).onBeforePageChanged(this.getCurrentPageNumber(), pageNumber)) {
            this.getReaderPlayer().gotoPage(pageNumber);
        }
    }

    /**
     * Arguments are read from and written to the reader's extras rather than kept by each plugin.
     */
    public Bundle getArguments() {
        return this.getReaderPlayer().getExtras();
    }

    public void setArguments(Bundle args) {
        this.getReaderPlayer().setExtras(args);
    }

    @Override
    public void onAfterPageChanged(int newPage) {

    }

    public void onPageLoading(int pageNumber) {

    }

    public void onPageLoadingStart(int pageNumber) {

    }

    @Override
    public boolean onBeforePageChanged(int oldPage, int newPage) {
        return false;
    }

    public void onPageLoadingFailed(int pageNumber) {

    }

    public void onPageLoadingComplete(int pageNumber, Bitmap bitmap) {

    }

    @Override
    public void onDocLoadingStart() {

    }

    @Override
    public void onDocLoadingComplete(Document document) {

    }

    public void onAfterDocOpen(Document document) {

    }

    public boolean onBeforeDocOpen(Document document, int pageNumber) {
        return false;
    }

    @Override
    public void onDocLoadingFailed(Exception ex) {

    }

    public void onDocOpenFailed(String docPath) {

    }

    @Override
    public void onDocLoading(int progress) {

    }
}
