/*
 * Keeps a page seek bar and the page-number labels in step with the reader, and turns a finished
 * drag into a page jump. The bar's maximum is the page count and its progress is the current page
 * number. mIsFromUser marks a drag so that onBeforePageChanged leaves the label to
 * onProgressChanged while the user is dragging. Toolbar visibility changes show or hide the
 * plugin.
 */
package com.nd.android.lesson.view.plugin.reader;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.listener.ToolBarListener;
import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

/**
 * 控制栏 Plugin
 */
public class ReaderCtrlBarPlugin extends ReaderPlugin implements SeekBar.OnSeekBarChangeListener, ToolBarListener {

    private SeekBar mSeekBarReader;
    private TextView mTvPageNumber;
    private TextView mTvPageTotal;

    /**
     * 是否是拖动改变
     */
    private boolean mIsFromUser = false;

    public ReaderCtrlBarPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // 拖动进度条控件
        mSeekBarReader = (SeekBar) findViewById(R.id.sb_document);
        mSeekBarReader.setOnSeekBarChangeListener(this);

        // 文档页码标签
        mTvPageNumber = (TextView) findViewById(R.id.tv_page_number);
        // 文档总页数标签
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);

        // Seeds the bar and labels from the already-open document; onAfterDocOpen repeats this for
        // documents opened after binding.
        mSeekBarReader.setMax(getPageCount());
        mSeekBarReader.setProgress(getCurrentPageNumber());
        setPageNumber(getCurrentPageNumber());
    }

    @Override
    public void onAfterDocOpen(Document document) {
        super.onAfterDocOpen(document);
        // The null check covers a document that opens before onBindView has found the views.
        if (mSeekBarReader != null) {
            mSeekBarReader.setMax(getPageCount());
            setPageNumber(getCurrentPageNumber());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both drags and programmatic setProgress calls, so the label follows either
        // one.
        setPageNumber(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // 标记本次用户改变
        mIsFromUser = true;
        ReaderEventDispatcher.get(getAppId()).onToolBarActionStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Progress 0 maps to page 1, since the bar's range starts at 0 while page numbers start at
        // 1 here.
        int progress = seekBar.getProgress();
        if (progress == 0) {
            progress = 1;
        }

        // Jumps only when the page actually differs; otherwise the bar is snapped back to the page
        // and the drag flag is cleared here.
        if (getCurrentPageNumber() != progress) {
            // 拖动停止后跳转页码
            gotoPageNumber(progress);
        } else {
            // 调整至正确页码
            mSeekBarReader.setProgress(progress);
            mIsFromUser = false;
        }
        ReaderEventDispatcher.get(getAppId()).onToolBarActionEnd();
    }

    @Override
    public void onAfterPageChanged(int pageNumber) {
        super.onAfterPageChanged(pageNumber);
        // 页面改变后.改变seek进度
        if (mSeekBarReader != null) {
            mSeekBarReader.setProgress(pageNumber);
        }
    }

    @Override
    public boolean onBeforePageChanged(int oldPageNumber, int newPageNumber) {
        // 如果不是用户通过拖动Seekbar发起的跳转,那么就应该改变页码
        if (!mIsFromUser) {
            // During a drag the label already tracks the thumb, so only jumps started elsewhere
            // update it here.
            setPageNumber(newPageNumber);
        }

        return super.onBeforePageChanged(oldPageNumber, newPageNumber);
    }

    private void setPageNumber(int number) {
        mTvPageNumber.setText(getContext().getString(R.string.reader_page_number, number));
        // The total label reads the bar's max, so setMax must run before this call, as it does in
        // onBindView and onAfterDocOpen.
        mTvPageTotal.setText(getContext().getString(R.string.reader_page_number, mSeekBarReader.getMax()));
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
