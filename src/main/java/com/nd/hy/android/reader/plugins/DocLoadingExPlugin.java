/*
 * Extends the loading screen with a blurred cover image, formatted progress text and a delayed
 * shutdown on failure. Loading callbacks post their UI changes to the progress view and record a
 * state in mLoadingState. A failure that arrives before the views exist is stored and then shown
 * in onCreated. On failure the reader is released three seconds later through mExitHandler,
 * instead of the base class finishing the context at once. Once loading completes, mode changes no
 * longer reach the base class.
 */
package com.nd.hy.android.reader.plugins;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nd.hy.android.blur.glide.BlurTransformation;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.reader.R;

public class DocLoadingExPlugin extends DocLoadingPlugin implements View.OnClickListener{

    /**
     * 加载失败用此状态
     */
    private static int STATE_LOADING_FAILED = 0;
    /**
     * 加载完成用此状态
     */
    private static int STATE_LOADING_COMPLETE = 1;
    /**
     * 加载中用此状态
     */
    private static int STATE_LOADING_START = 2;

    /**
     * Starts as loading; onCreated, onModeChanged and the posted tasks all read it.
     */
    private int mLoadingState = STATE_LOADING_START;

    private ImageView mCover;

    private ImageView mIvBlur;

    /**
     * Any message releases the reader, and errors from the release are ignored.
     */
    private Handler mExitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                getReaderPlayer().release();
            } catch (Exception e) {
            }
        }
    };

    public DocLoadingExPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    @Override
    public void onCreated() {
        super.onCreated();

        mCover = (ImageView) findViewById(R.id.iv_origin_cover);
        mIvBlur = (ImageView) findViewById(R.id.iv_cover);

        mTvProgress.setOnClickListener(this);

        // A failure reported while mTvProgress was still null is shown here instead, with the same
        // 3000 ms delayed release.
        if (mLoadingState == STATE_LOADING_FAILED) {
            mTvProgress.setText(getContext().getString(R.string.doc_loading_failed));
            mLoading.setVisibility(View.GONE);

            mLoadingState = STATE_LOADING_FAILED;

            // Post延时关闭
            mExitHandler.sendEmptyMessageDelayed(0, 3000);
        }

        setCover();

    }

    private void setCover() {

        // The reader's name is used as the image source for Glide.
        String path =getReaderPlayer().getName();
        // The blur transformation is given a radius argument of 8.
        Glide.with(getContext()).load(path).bitmapTransform(new BlurTransformation(getContext(),8)).into(mCover);

    }

    @Override
    public void onDocLoadingStart() {
        super.onDocLoadingStart();
        // The base show() runs first, then the progress text is reset to 0.
        this.onStart();
    }

    @Override
    public void onDocLoadingFailed(Exception ex) {
        // super is not called, so the context is not finished at once; onError schedules a release
        // after 3000 ms instead.
        onError();
    }

    @Override
    public void onDocLoadingComplete(Document document) {
        super.onDocLoadingComplete(document);
        // The base class hides the screen first; the complete state then stops later mode changes
        // from reaching the base class.
        mLoadingState = STATE_LOADING_COMPLETE;
    }

    @Override
    public void onDocLoading(final int progress) {
        if (mTvProgress != null) {
            // View.post runs the update on the view's UI thread, so this callback may arrive on
            // any thread.
            mTvProgress.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The string resource is a format that takes one integer, the progress.
                        String fmtText = String.format(getContext().getString(R.string.doc_loading_progress), progress);
                        mTvProgress.setText(fmtText);
                        mLoading.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    private void onStart() {
        if (mTvProgress != null) {
            mTvProgress.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        String fmtText = String.format(getContext().getString(R.string.doc_loading_progress), 0);
                        mTvProgress.setText(fmtText);
                        mLoading.setVisibility(View.VISIBLE);

                        mLoadingState = STATE_LOADING_START;
                    } catch (Exception e) {

                    }

                }
            });
        }
    }

    private void onError() {
        if (mTvProgress != null) {
            mTvProgress.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTvProgress.setText(getContext().getString(R.string.doc_loading_failed));
                        mLoading.setVisibility(View.GONE);

                        mLoadingState = STATE_LOADING_FAILED;

                        // Post延时关闭
                        mExitHandler.sendEmptyMessageDelayed(0, 3000);
                    } catch (Exception e) {

                    }

                }
            });
        } else {
            // With no views yet, the failure is only recorded so onCreated can show it later.
            mLoadingState = STATE_LOADING_FAILED;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onModeChanged(Mode mode) {
        if (mLoadingState != STATE_LOADING_COMPLETE) {
            super.onModeChanged(mode);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reader is released after the base class has handled the back press.
        getReaderPlayer().release();
    }
}
