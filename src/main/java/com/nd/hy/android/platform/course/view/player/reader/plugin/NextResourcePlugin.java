/*
 * Reader plugin that shows a "next" button only on the last page. Tapping it posts the current
 * PlatformResource on EventBus2 under "eOnNextResource" and then hides the button.
 */
package com.nd.hy.android.platform.course.view.player.reader.plugin;

import android.view.View;
import android.widget.Button;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

public class NextResourcePlugin extends ReaderPlugin implements View.OnClickListener {


    private Button mBtnNext;


    public NextResourcePlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void onAfterPageChanged(int newPageIndex) {
        super.onAfterPageChanged(newPageIndex);
        // With 5 pages, index 4 shows the button and indexes 0 to 3 hide it. The >= also covers an
        // index past the end.
        if (newPageIndex >= getPageCount() - 1) {
            show();
        } else {
            hide();
        }
    }


    @Override
    public void onClick(View view) {
        // The resource comes from the reader player's extras, keyed by PlatformResource's simple
        // class name, so whoever opens the reader must put it there.
        EventBus2.post("eOnNextResource", (PlatformResource) getReaderPlayer().getExtras().getSerializable(PlatformResource.class.getSimpleName()));
        hide();
    }


}
