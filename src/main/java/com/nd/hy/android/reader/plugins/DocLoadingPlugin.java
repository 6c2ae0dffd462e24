/*
 * Loading screen plugin that shows itself when loading starts and writes the raw progress number
 * into a text view. It hides when the document is ready and finishes the plugin context if loading
 * fails.
 */
package com.nd.hy.android.reader.plugins;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.reader.R;

public class DocLoadingPlugin extends ReaderPlugin {

    protected TextView mTvProgress;

    protected ImageView mLoading;

    public DocLoadingPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mTvProgress = (TextView) this.findViewById(R.id.tv_progress);
        mLoading = (ImageView) this.findViewById(R.id.iv_loading);
        // The drawable must be an AnimationDrawable, since the background is cast and started
        // right away.
        mLoading.setBackgroundResource(R.drawable.reader_loading);
        ((AnimationDrawable) mLoading.getBackground()).start();
    }

    @Override
    public void onDocLoadingStart() {
        super.onDocLoadingStart();
        this.show();
    }

    @Override
    public void onDocLoadingFailed(Exception ex) {
        super.onDocLoadingFailed(ex);
        this.getPluginContext().finish();
    }

    @Override
    public void onDocLoadingComplete(Document document) {
        super.onDocLoadingComplete(document);
        this.hide();
    }

    @Override
    public void onDocLoading(int progress) {
        // Progress is shown as the bare number; nothing is written before onCreated has found the
        // view.
        super.onDocLoading(progress);
        if (mTvProgress != null) {
            mTvProgress.setText(String.valueOf(progress));
        }
    }
}
