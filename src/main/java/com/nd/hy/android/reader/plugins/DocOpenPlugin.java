/*
 * Opens a loaded document with the first render plugin that accepts it, and keeps the reading
 * position for each document. When loading completes, the document is stored and each RenderPlugin
 * from the plugin manager is tried in order. The first one that opens without a
 * RenderFoundException hands its PageController to the reader and is shown. After the document
 * opens, the page is taken from the document or from SharedPreferences and moved into range. Every
 * later page change is written back under a key made of the Page class name plus the document id.
 */
package com.nd.hy.android.reader.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.PageController;
import com.nd.hy.android.reader.core.exception.RenderFoundException;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;
import com.nd.hy.android.reader.plugins.render.RenderPlugin;

import java.util.ArrayList;
import java.util.List;

public class DocOpenPlugin extends ReaderPlugin {

    protected Document mDocument;

    public DocOpenPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    /**
     * Field initializers run after the super constructor, so getContext() is already usable here.
     */
    private SharedPreferences mSharedPreferences = this.getContext().getSharedPreferences(DocOpenPlugin.class.getSimpleName(), Context.MODE_PRIVATE);

    @Override
    public void onDocLoadingComplete(Document document) {
        super.onDocLoadingComplete(document);
        this.mDocument = document;
        this.open();
    }

    @Override
    public void onAfterPageChanged(int newPage) {
        super.onAfterPageChanged(newPage);
        this.savePageNumber(newPage);
    }

    @Override
    public void onAfterDocOpen(Document document) {
        int pageNumber = this.recordPageNumber();

        if (pageNumber < 1) {
            pageNumber = 1;
        } else if (pageNumber >= this.getPageCount()) {
            pageNumber = 1;
            this.savePageNumber(pageNumber);
        }

        this.gotoPageNumber(pageNumber);
    }

    private void open() {
        if (null != mDocument) {
            for (RenderPlugin renderPlugin : this.get()) {
                try {
                    PageController pageController = renderPlugin.open(mDocument);
                    this.getReaderPlayer().setPageController(pageController);
                    renderPlugin.setIsActive(true);
                    renderPlugin.show();
                    // Stops at the first success; render plugins after it are left untouched.
                    return;
                } catch (RenderFoundException e) {
                    // A renderer that refused is deactivated and hidden before the next one is
                    // tried.
                    renderPlugin.setIsActive(false);
                    renderPlugin.hide();
                }
            }
        }
    }

    private List<RenderPlugin> get() {
        List<RenderPlugin> renderPlugins = new ArrayList<RenderPlugin>();
        for (PluginBase pluginBase : this.getPluginContext().getPluginManager().getPlugins()) {
            if (pluginBase instanceof RenderPlugin) {
                renderPlugins.add((RenderPlugin) pluginBase);
            }
        }
        return renderPlugins;
    }

    private int recordPageNumber() {
        int pageNumber;

        // When the document reports page 0, the stored value is used, defaulting to 1.
        if (mDocument.getCurPage() == 0) {
            pageNumber = mSharedPreferences.getInt(Page.class.getName() + this.getDocument().getId(), 1);
        } else {
            pageNumber = mDocument.getCurPage();
        }

        return pageNumber;
    }

    private void savePageNumber(int pageNumber) {
        // commit writes synchronously on the calling thread before returning.
        mSharedPreferences
            .edit()
            .putInt(Page.class.getName() + this.getDocument().getId(), pageNumber)
            .commit();
    }
}
