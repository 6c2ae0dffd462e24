/*
 * A reader control bar that ties a seek bar to the current page and shows a "page / total" label.
 * onBindView wires the views, sets the bar's maximum to the page count and its progress to the
 * current page, and onAfterDocOpen refreshes the maximum once a document opens. Dragging sets
 * mIsFromUser, so onBeforePageChanged leaves the label to the drag. Releasing jumps to the chosen
 * page or snaps back if it is unchanged. Toolbar show and hide events drive this plugin's
 * visibility.
 */
package com.nd.hy.android.reader.plugins.bar;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.listener.OnToolBarListener;
import com.nd.hy.android.reader.core.ReaderCore;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.plugins.ReaderPlugin;
import com.nd.hy.reader.R;

public class CtrlBarPlugin extends ReaderPlugin implements SeekBar.OnSeekBarChangeListener, OnToolBarListener
{

    private SeekBar  mSeekBarReader;

    private TextView mTvPageNumber;

    /**
     * Set when the user starts dragging; while it is true, onBeforePageChanged does not overwrite
     * the label with the target page.
     */
    private boolean  mIsFromUser = false;

    public CtrlBarPlugin(PluginContext pluginContext, PluginEntry entry)
    {
        super(pluginContext, entry);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        mSeekBarReader = (SeekBar) findViewById(R.id.sb_document);
        mSeekBarReader.setOnSeekBarChangeListener(this);
        mTvPageNumber = (TextView) findViewById(R.id.tv_page_number);
        // The maximum equals the page count, so progress values map directly to page numbers, e.g.
        // 120 pages gives a range of 0 to 120.
        mSeekBarReader.setMax(getPageCount());
        mSeekBarReader.setProgress(getCurrentPageNumber());
        setPageNumber(getCurrentPageNumber());
    }

    @Override
    public void onAfterDocOpen(Document document) {
        super.onAfterDocOpen(document);
        if (mSeekBarReader != null) {
            mSeekBarReader.setMax(getPageCount());
            // setPageNumber reads getMax for the total, so the maximum must be updated before the
            // label is redrawn.
            setPageNumber(getCurrentPageNumber());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every progress change, whether it comes from a drag or from
        // setProgress in onAfterPageChanged.
        setPageNumber(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsFromUser = true;
        // 弹动工具栏
        ReaderCore.getInstance(getAppId()).onToolBarActionStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int toPage = seekBar.getProgress();
        // Progress 0 is not a page, because pages start at 1, so dragging to the far left goes to
        // page 1.
        if (toPage == 0) {
            toPage = 1;
        }
        if (getCurrentPageNumber() != toPage) {
            gotoPageNumber(toPage);
        } else {
            // No navigation happens here, so the bar is snapped to the resolved page; e.g.
            // dragging to 0 while on page 1 gives toPage 1, and progress and label show page 1
            // again.
            mSeekBarReader.setProgress(toPage);
            mIsFromUser = false;
        }
        // 收缩工具栏
        ReaderCore.getInstance(getAppId()).onToolBarActionEnd();;
    }

    @Override
    public void onAfterPageChanged(int pageNumber) {
        super.onAfterPageChanged(pageNumber);
        if (mSeekBarReader != null) {
            // Page changes can arrive before onBindView has bound the seek bar, hence the null
            // check.
            mSeekBarReader.setProgress(pageNumber);
        }
    }

    @Override
    public boolean onBeforePageChanged(int fromPage, int toPage) {
        // 如果不是手动拖动进度条
        if (!mIsFromUser) {
            setPageNumber(toPage);
        }
        return super.onBeforePageChanged(fromPage, toPage);
    }

    /**
     * Both views must already be bound; calling this before onBindView dereferences null fields.
     */
    private void setPageNumber(int pageNumber) {
        mTvPageNumber.setText(String.valueOf(pageNumber) + " / " + mSeekBarReader.getMax());
    }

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
