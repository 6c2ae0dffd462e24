/*
 * Shows "current / total" on a button and keeps it in step with the video. The text is rebuilt on
 * creation, on each mode change, after each page change and whenever the video position maps to a
 * page. Clicking the button looks up the page list plugin, gives it this plugin's width and shows
 * it. Page number, total and seeking all go through the per-app DocVideoController.
 */
package com.nd.hy.android.video.doc.plugins.video;

import android.view.View;
import android.widget.Button;

import com.hy.android.frame.lib.util.log.Logger2;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.listener.PageChangeListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.doc.R;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.model.VideoDocPage;

/**
 * @Description 页码插件
 * 
 */
public class VideoDocPageNumber extends VideoPlugin implements View.OnClickListener, PageChangeListener {

    private Button mBtnPageNumber;
    private Document mDocument;

    public VideoDocPageNumber(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mBtnPageNumber = ((Button) findViewById(R.id.btn_page));
        mBtnPageNumber.setOnClickListener(this);
        setPageNumber();
    }

    @Override
    public void onModeChanged(Mode newMode) {
        super.onModeChanged(newMode);
        setPageNumber();
    }

    @Override
    public void onClick(View v) {
        // If no plugin is registered under this id, the click does nothing.
        PluginBase pageListPlugin = getPluginContext().getPluginManager().getPlugin("@+id/video_doc_page_list");
        if (null != pageListPlugin) {
            pageListPlugin.getPluginEntry().width = getView().getWidth();
            pageListPlugin.show();
        }
    }

    @Override
    public boolean onBeforePageChanged(int newPageIndex, int oldPageIndex) {
        return false;
    }

    @Override
    public void onAfterPageChanged(int newPageIndex) {
        setPageNumber();
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
        // The document is fetched lazily, since it may not be loaded when the plugin is created.
        if (null == mDocument) {
            mDocument = DocVideoController.getInstance(getAppId()).getDocument();
        }
        if (null == mDocument || !DocVideoController.getInstance(getAppId()).getEnabled()) {
            return;
        }
        // getTime() divided by 1000 is compared with each page's getDuration.
        long duration = getTime() / 1000;
        int position = -1;
        // The loop does not stop at the first match, so the result is the number of the last page
        // in list order whose getDuration is not above the time; with page durations 0, 30 and 90
        // and a time of 45, the second page's number is chosen.
        for (int i = 0; i < mDocument.getPageList().size(); i++) {
            VideoDocPage page = (VideoDocPage) mDocument.getPageList().get(i);
            if (duration >= page.getDuration()) {
                position = page.getNumber();
            }
        }
        // When no page starts at or before the current time, position stays -1 and neither the
        // page nor the button changes.
        if (-1 != position) {
            // Seeking only when the page differs keeps the controller from seeking again on every
            // position tick within the same page.
            if (DocVideoController.getInstance(getAppId()).getDuration() != position) {
                DocVideoController.getInstance(getAppId()).seekTo(position);
            }
            setPageNumber();
        }
    }

    private void setPageNumber() {
        // Skips calls that arrive before onCreated has found the button.
        if (null != mBtnPageNumber) {
            int playbackPosition = DocVideoController.getInstance(getAppId()).getPlaybackPosition();
            int currentPage =  DocVideoController.getInstance(getAppId()).getDuration();
            // A getDuration value of 0 is shown as page 1.
            if (currentPage == 0) {
                currentPage = 1;
            }
            Logger2.log(this,"doc page number"+currentPage);
            // The current page is capped at the total; with a total of 12, a getDuration of 15
            // shows "12 / 12" and a getDuration of 0 shows "1 / 12".
            mBtnPageNumber.setText((currentPage > playbackPosition ? playbackPosition : currentPage) + " / " + playbackPosition);
        }
    }
}
