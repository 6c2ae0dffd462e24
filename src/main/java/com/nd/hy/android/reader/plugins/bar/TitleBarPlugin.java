/*
 * A title bar that shows the open document's title and a back button. The title is set at bind
 * time if a document is already available and is refreshed whenever a document opens. The back
 * button first leaves full screen and only finishes the plugin context when not in full screen.
 * Visibility follows the toolbar's show and hide state.
 */
package com.nd.hy.android.reader.plugins.bar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.listener.OnToolBarListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.plugins.ReaderPlugin;
import com.nd.hy.reader.R;

public class TitleBarPlugin extends ReaderPlugin implements android.view.View.OnClickListener, OnToolBarListener
{

    private ImageButton mBtnBack;

    private TextView    mTvTitle;

    public TitleBarPlugin(PluginContext pluginContext, PluginEntry entry)
    {
        super(pluginContext, entry);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnBack.setOnClickListener(this);
        // The document may not be open yet at bind time; onAfterDocOpen fills the title in later.
        if (getDocument() != null && mTvTitle != null) {
            mTvTitle.setText(getDocument().getTitle());
        }
    }

    @Override
    public void onAfterDocOpen(Document document) {
        super.onAfterDocOpen(document);
        if (mTvTitle != null) {
            // This needs no document null check, because the opened document is passed in.
            mTvTitle.setText(document.getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        // A press in full screen only exits full screen; a second press outside full screen
        // finishes the context.
        if (!isFullScreen())
            getPluginContext().finish();
        else
            setFullScreen(false);
    }

    /**
     * Toolbar action start and end need no handling here; only onToolBarStateChanged affects this
     * bar.
     */
    @Override
    public void onToolBarActionStart() {
    }

    @Override
    public void onToolBarActionEnd() {
    }

    @Override
    public void onToolBarStateChanged(boolean isShow) {
        if (isShow) {
            show();
        } else {
            hide();
        }
    }
}
