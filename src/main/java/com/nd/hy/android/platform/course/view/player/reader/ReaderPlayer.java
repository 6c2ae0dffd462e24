/*
 * Runs an embedded document reader inside a course player. pause() rebuilds it: it releases the
 * current reader, builds a configuration from reader_configuration.xml and creates a fresh Reader.
 * initPlayer then passes extras and loads plugins, and when the plugin callback fires,
 * onReaderStart attaches the ResourceDocumentLoader made by loadResource. The reader host maps the
 * reader's active state onto the player's fullscreen mode. On unload, the host either leaves
 * fullscreen or closes the player. Releasing the reader re-encodes a PDF document through
 * FileCryptHelper.
 */
package com.nd.hy.android.platform.course.view.player.reader;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.platform.course.view.player.FileCryptHelper;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.base.AbstractPlayerController;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.reader.Reader;
import com.nd.hy.android.reader.ReaderConfiguration;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.ReaderHost;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.video.format.SystemUiHelper;

public class ReaderPlayer extends AbstractPlayerController implements PluginContainer.ApplicationListener {

    /**
     * Holds the previous active state, handed to host.setPlayerMode together with the new one.
     */
    protected boolean lastFullscreen = false;
    protected Reader reader;
    /**
     * Kept so that a loader created before the reader is ready can be attached later in
     * onReaderStart.
     */
    protected ReaderDelegate readerLoader;
    protected ReaderConfiguration readerConfiguration;
    protected boolean landscapeLock = false;

    @Override
    public void onApplicationStart(Object application) {
        onReaderStart((Reader) application);
    }

    @Override
    public void onApplicationStop(Object application) {
        onReaderStop((Reader) application);
    }

    public ReaderPlayer(PlayerHost host, CoursePlayer player, boolean landscapeLock) {
        super(host, player);
        this.landscapeLock = landscapeLock;
    }

    /**
     * Order matters: createReader reads readerConfiguration, so createConfiguration must run
     * first.
     */
    @Override
    public void pause() {
        release();
        createConfiguration();
        createReader();
    }

    @Override
    public void release() {
        releaseReader(reader);
    }

    @Override
    public void loadResource(ResourceProvider provider) {
        // reader must already exist, so pause() has to have run. If the reader is not ready, the
        // loader waits in readerLoader until the plugin callback.
        readerLoader = new ResourceDocumentLoader(host, provider);
        if (reader.isReady()) {
            reader.setDelegate(readerLoader);
        }
    }

    @Override
    public void initPlayer(Bundle initParam) {
        reader.setExtras(initParam);
        reader.loadPlugin();
    }

    private void createConfiguration() {
        readerConfiguration = new ReaderConfiguration.Builder().setConfigPath
                ("reader_configuration.xml").build();
    }


    /**
     * 创建阅读器
     */
    protected void createReader() {
        reader = new Reader.Builder().setContainerId(player.getId())
                .setContainer(new ReaderHost<PlayerHost>(host) {
                    @Override
                    public void setActive(boolean active) {
                        // setPlayerMode receives the new and the previous state, and only then is
                        // lastFullscreen updated. Active mode uses low-profile system UI, and
                        // inactive mode resets it.
                        host.setPlayerMode(active, lastFullscreen);
                        lastFullscreen = active;
                        if (active) {
                            SystemUiHelper.setLowProfileUi(host.getActivity2());
                        } else {
                            SystemUiHelper.resetSystemUi(host.getActivity2());
                        }
                    }

                    @Override
                    public FragmentManager getFragmentManager() {
                        return host.getSupportFragmentManager();
                    }

                    @Override
                    public Context getContext() {
                        return host.getActivity2();
                    }

                    @Override
                    public boolean isActive() {
                        return host.isFullScreen();
                    }

                    @Override
                    public void unloadReader(Reader reader) {
                        // A fullscreen unload only forces portrait and leaves player mode. Only an
                        // unload outside fullscreen closes the reader and finishes the host.
                        if (isActive()) {
                            host.getActivity2().setRequestedOrientation(ActivityInfo
                                    .SCREEN_ORIENTATION_PORTRAIT);
                            host.setPlayerMode(false, false);
                        } else {
                            closeReader();
                        }
                    }

                }).setConfig(readerConfiguration).build();
        reader.setPluginCallback(registry -> onApplicationStart(reader));
        reader.setName(getCover());
        // The plugins load in initPlayer, once the reader has its extras (their constructors read them).
    }

    /**
     * The field is nulled so that later release and onReaderStart calls skip this reader.
     */
    private void closeReader() {
        releaseReader(reader);
        reader = null;
        if (host != null) {
            host.finish();
        }
    }

    /**
     * Only a PDF document is re-encoded, matching the decode in
     * OfflineDocResourceGetter.createPdfDocument. Encoding happens before plugins unload, while
     * getDocument() is still read.
     */
    protected void releaseReader(Reader reader) {
        if (reader != null) {
            if (reader.getDocument() != null && reader.getDocument().getDocType() == Document.Type
                    .PDF) {
                FileCryptHelper.encodeFile(reader.getDocument().getDocUri());
            }
            reader.unloadPlugin();
        }
    }

    /**
     * The argument is ignored; the field is used. Nothing is attached unless both the loader and
     * the reader exist.
     */
    public void onReaderStart(Reader reader) {
        if (readerLoader != null && this.reader != null) {
            this.reader.setDelegate(readerLoader);
        }
    }

    public void onReaderStop(Reader reader) {
        this.reader = null;
    }

}
