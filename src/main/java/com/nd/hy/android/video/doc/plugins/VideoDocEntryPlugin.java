/*
 * Entry plugin that sizes and shows the video, document, page-number and overlay containers for
 * the three display modes. Its constructor builds the DocVideoController and registers the
 * DocPluginRegistry under the app id. A display mode that arrives before onCreated finds the views
 * is stored and replayed once they exist. Layout is recomputed on display-mode, app-mode and
 * toolbar-visibility changes. The controller is released when the app is destroyed.
 */
package com.nd.hy.android.video.doc.plugins;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.Mode;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.core.listener.ToolBarActionListener;
import com.nd.hy.android.video.doc.DocPluginRegistry;
import com.nd.hy.android.video.doc.DocVideoController;
import com.nd.hy.android.video.doc.R;
import com.nd.hy.android.video.doc.listener.DisplayModeListener;
import com.nd.hy.android.video.doc.model.VideoDisplayMode;
import com.nd.hy.android.video.doc.widget.SizeFrameLayout;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.plugins.entry.EntryPlugin;

/**
 * 教育视频文档入口插件
 * </p>
 */

public class VideoDocEntryPlugin extends EntryPlugin implements ToolBarActionListener, DisplayModeListener {

    private FrameLayout mFrOverLay;

    private SizeFrameLayout mFrVideo;

    private SizeFrameLayout mFrDoc;

    private SizeFrameLayout mFrPageNumber;

    /**
     * Last mode requested before the views existed; onCreated replays it.
     */
    private VideoDisplayMode  mVideoDisplayMode;

    /**
     * In full screen, while this is true, the video gets a bottom margin equal to the control bar
     * height.
     */
    private boolean mToolBarIsVisible = true;

    private boolean isViewCreated = false;

    /**
     * Both calls use getAppId, so the controller and the registry share the plugin container's id.
     * Building replaces any earlier controller for that id.
     */
    public VideoDocEntryPlugin(PluginContext pluginContext, PluginEntry entry) {
        super(pluginContext, entry);
        new DocVideoController.Builder(getAppId()).build();
        DocPluginRegistry.register(getAppId());
    }

    @Override
    public void onCreated() {
        super.onCreated();
        mFrVideo      = (SizeFrameLayout) findViewById(R.id.fr_video_content);
        mFrDoc        = (SizeFrameLayout) findViewById(R.id.fr_video_doc);
        mFrPageNumber = (SizeFrameLayout) findViewById(R.id.fr_video_doc_page_number);
        mFrOverLay    = (FrameLayout) findViewById(R.id.fr_doc_video_overlay);
        isViewCreated = true;
        if(mVideoDisplayMode != null) {
            changeViewByDisplayMode(mVideoDisplayMode);
        }
    }

    /**
     * A change of app mode alters the available size, so the controller's current display mode is
     * applied again.
     */
    @Override
    public void onModeChanged(Mode mode) {
        super.onModeChanged(mode);
        changeViewByDisplayMode(DocVideoController.getInstance(getAppId()).getDisplayMode());
    }

    @Override
    public void onDisplayModeChanged(VideoDisplayMode displayMode) {
        changeViewByDisplayMode(displayMode);
    }

    /**
     * Calls gotoPage with the reader's getPageNumber value, going through the controller's seekTo
     * and getDuration.
     */
    private void forceShowContentPlugin(){
        DocVideoController.getInstance(getAppId()).seekTo(DocVideoController.getInstance(getAppId()).getDuration());
    }

    /**
     * Before onCreated the containers are still null, so the mode is only remembered. A null
     * displayMode after creation would throw NullPointerException at the enum switch.
     */
    private void changeViewByDisplayMode(VideoDisplayMode displayMode){
        if (!isViewCreated){
            mVideoDisplayMode = displayMode;
            return;
        }
        switch (displayMode){
            case VIDEO_AND_DOC:
                videoAndDocMode();
                break;
            case VIDEO:
                videoMode();
                break;
            case DOC:
                docMode();
                break;
        }
    }

    /**
     * Full-screen example with a 1920 by 1080 app: the document is 1440 by 1080 and the video is
     * 480 by 360. The page-number box is 480 wide and 1080 minus 360 minus the control bar height
     * tall. Outside full screen the video fills its parent and the document is 0 by 0, but the
     * page-number box keeps the computed size.
     */
    private void videoAndDocMode(){
        int docWidth = getAppHeight() * 4 / 3;
        int docHeight = getAppHeight();
        int videoWidth = getAppWidth() - docWidth;
        int videoHeight = videoWidth * 3 / 4;
        int pageNumberHeight = videoHeight + getContext().getResources().getDimensionPixelSize(R.dimen.video_ctrl_bar_height);
        int pageNumberWidth = videoWidth;
        pageNumberHeight = getAppHeight() - pageNumberHeight;
        if(!isFullScreen()) {
            videoWidth  = LayoutParams.MATCH_PARENT;
            videoHeight = LayoutParams.MATCH_PARENT;
            docWidth    = 0;
            docHeight   = 0;
        }
        mFrDoc.setVisibility(View.VISIBLE);
        mFrPageNumber.setVisibility(View.VISIBLE);
        mFrOverLay.setVisibility(View.VISIBLE);
        mFrDoc.setSize(docWidth, docHeight);
        mFrVideo.setSize(videoWidth, videoHeight);
        mFrPageNumber.setSize(pageNumberWidth, pageNumberHeight);

        forceShowContentPlugin();
        invalidateIfToolBarIsVisible();
    }

    /**
     * Hides the document, page-number and overlay containers and clears all video margins, so no
     * toolbar padding remains.
     */
    private void videoMode(){
        mFrDoc.setVisibility(View.GONE);
        mFrPageNumber.setVisibility(View.GONE);
        mFrOverLay.setVisibility(View.GONE);
        mFrVideo.setSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        resetVideoMargin();
        forceShowContentPlugin();
    }

    /**
     * In full screen the document gets the whole app area and the video 0 by 0; otherwise the
     * reverse applies. Overlay visibility and the page-number size are left unchanged.
     */
    private void docMode(){
        int docWidth  = getAppWidth();
        int docHeight = getAppHeight();
        int videoWidth  = 0;
        int videoHeight = 0;
        if(!isFullScreen()) {
            docWidth    = 0;
            docHeight   = 0;
            videoWidth  = LayoutParams.MATCH_PARENT;
            videoHeight = LayoutParams.MATCH_PARENT;
        }
        mFrPageNumber.setVisibility(View.VISIBLE);
        mFrDoc.setVisibility(View.VISIBLE);
        mFrDoc.setSize(docWidth, docHeight);
        mFrVideo.setSize(videoWidth, videoHeight);
        invalidateIfToolBarIsVisible();
    }

    /**
     * Assumes the video container's layout params are margin params. Calling setLayoutParams again
     * makes the new margins trigger a layout pass.
     */
    private void resetVideoMargin(){
        FrameLayout.MarginLayoutParams mlp = (FrameLayout.MarginLayoutParams)mFrVideo.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        mFrVideo.setLayoutParams(mlp);
    }

    @Override
    public void onToolBarActionStart() {

    }

    /**
     * Visibility is stored first, so later layouts use it even when the mode is not VIDEO_AND_DOC.
     * This repeats the VIDEO_AND_DOC sizing without the page-number box. Any exception, such as a
     * NullPointerException before the views exist, is swallowed.
     */
    @Override
    public void onToolBarStateChanged(boolean isVisible) {
        mToolBarIsVisible = isVisible;
        try{
            if(DocVideoController.getInstance(getAppId()).getDisplayMode() != VideoDisplayMode.VIDEO_AND_DOC){
                return;
            }

            int docWidth = getAppHeight() * 4 / 3;
            int docHeight = getAppHeight();
            int videoWidth = getAppWidth() - docWidth;
            int videoHeight = videoWidth * 3 / 4;

            if(!isFullScreen()) {
                videoWidth = LayoutParams.MATCH_PARENT;
                videoHeight = LayoutParams.MATCH_PARENT;
                docWidth = 0;
                docHeight = 0;
            }
            mFrDoc.setSize(docWidth, docHeight);
            mFrVideo.setSize(videoWidth, videoHeight);
            invalidateIfToolBarIsVisible();
        } catch (Exception ignored){

        }
    }

    /**
     * The bottom margin is the control bar height only when the toolbar is visible and the app is
     * full screen; otherwise it is 0.
     */
    private void invalidateIfToolBarIsVisible() {
        int padding = 0;
        if (mToolBarIsVisible && isFullScreen()) {
            padding = getContext().getResources().getDimensionPixelSize(R.dimen.video_ctrl_bar_height);
        }

        MarginLayoutParams mlp = (MarginLayoutParams)mFrVideo.getLayoutParams();
        mlp.setMargins(0,0,0,padding);
        mFrVideo.setLayoutParams(mlp);
    }

    @Override
    public void onToolBarActionEnd() {

    }

    /**
     * Releases the controller after the superclass cleanup. Exceptions, including a null
     * controller when neither the id nor the fallback remains, are printed and ignored.
     */
    @Override
    public void onAppDestroy() {
        super.onAppDestroy();
        try {
            DocVideoController.getInstance(getAppId()).release();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls show once the playback error has finished being handled.
     */
    @Override
    public void onPlayErrorFinish(PlayError result) {
        show();
    }
}
