/*
 * Hosts a document reader in this plugin's view beside the video. Each call to open shows the
 * view, releases any earlier Reader and builds a new one into the fr_doc_reader container from the
 * video_doc_reader.xml configuration. The reader's host ties its active state to the player's full
 * screen. Its delegate wraps the caller's delegate so that a completed document is stored on the
 * DocVideoController for this app id before the reader hears of it. The reader is released and
 * dropped when the app is destroyed.
 */
package com.nd.hy.android.video.doc.plugins.video;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.Reader;
import com.nd.hy.android.reader.ReaderConfiguration;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.ReaderHost;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.video.R;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.doc.DocVideoController;

/**
 * The document pane beside the video: a Reader (plugins from video_doc_reader.xml) in this
 * plugin's view shows the pages of the video's document.
 */
public class DocPlugin extends VideoPlugin {

    /**
     * Null until open first runs and again after onAppDestroy, so getReaderPlayer can return null.
     */
    private Reader reader;

    public DocPlugin(PluginContext context, PluginEntry pluginEntry) {
        super(context, pluginEntry);
    }

    public Reader getReaderPlayer() {
        return reader;
    }

    /** Opens the document the delegate loads; the loaded document is kept on the controller. */
    public void open(final ReaderDelegate delegate) {
        show();
        // The old reader is released before it is replaced, so calling open more than once leaves
        // only one live reader.
        if (reader != null) {
            reader.release();
        }
        reader = new Reader.Builder()
                .setContainerId(R.id.fr_doc_reader)
                .setConfig(new ReaderConfiguration.Builder().setConfigPath("video_doc_reader.xml").build())
                .setContainer(new ReaderHost<FragmentActivity>(getActivity()) {
                    @Override
                    public boolean isActive() {
                        // The reader counts as active exactly when the player is in full screen.
                        // Setting it active or inactive switches full screen on or off.
                        return isFullScreen();
                    }

                    @Override
                    public void setActive(boolean isActive) {
                        setFullScreen(isActive);
                    }

                    @Override
                    public Context getContext() {
                        return DocPlugin.this.getContext();
                    }

                    @Override
                    public FragmentManager getFragmentManager() {
                        return DocPlugin.this.getFragmentManager();
                    }
                }).build();
        reader.loadPlugin();
        reader.setDelegate(new ReaderDelegate() {
            @Override
            public void setDocEventListener(final DocLoadingListener listener) {
                // The listener the reader supplies is wrapped. Start, progress and failure pass
                // through unchanged.
                delegate.setDocEventListener(new DocLoadingListener() {
                    @Override
                    public void onDocLoadingStart() {
                        listener.onDocLoadingStart();
                    }

                    @Override
                    public void onDocLoading(int percent) {
                        listener.onDocLoading(percent);
                    }

                    @Override
                    public void onDocLoadingFailed(Exception e) {
                        listener.onDocLoadingFailed(e);
                    }

                    @Override
                    public void onDocLoadingComplete(Document document) {
                        // The document is stored before the reader's listener runs.
                        // VideoDocCtrlPlugin reads it from the same controller at play start to
                        // decide whether to show its document button.
                        DocVideoController.getInstance(getAppId()).setDocument(document);
                        listener.onDocLoadingComplete(document);
                    }
                });
            }
        });
    }

    @Override
    public void onAppDestroy() {
        super.onAppDestroy();
        // The null check covers apps destroyed before open ever ran. Clearing the field makes a
        // later open skip the release.
        if (reader != null) {
            reader.release();
            reader = null;
        }
    }
}
