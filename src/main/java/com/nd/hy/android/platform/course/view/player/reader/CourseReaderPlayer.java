/*
 * Variant of ReaderPlayer whose reader host closes the player host instead of switching display
 * mode. Both setActive and unloadReader call host.finish(). release() only unloads the reader's
 * plugins, unlike the base release, which goes through releaseReader and re-encodes a PDF. That
 * re-encoding still happens when the host unloads the reader, because unloadReader calls
 * releaseReader. As in the base class, pause() builds the configuration before calling this
 * createReader, and initPlayer later sets extras and loads the plugins.
 */
package com.nd.hy.android.platform.course.view.player.reader;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.reader.Reader;
import com.nd.hy.android.reader.ReaderHost;

public class CourseReaderPlayer extends ReaderPlayer {

    public CourseReaderPlayer(PlayerHost host, CoursePlayer player, boolean landscapeLock) {
        super(host, player, landscapeLock);
    }

    /**
     * Unloads plugins only. The reader field stays set and a decoded PDF is not re-encoded here;
     * the host's unloadReader path does that through releaseReader.
     */
    @Override
    public void release() {
        // 此处不关闭阅读器
        if (reader != null) {
            reader.unloadPlugin();
        }
    }

    @Override
    protected void createReader() {
        // Same builder chain as ReaderPlayer.createReader. It relies on readerConfiguration having
        // been built by createConfiguration inside pause() just before.
        reader = new Reader.Builder().setContainerId(player.getId())
                .setContainer(new ReaderHost<PlayerHost>(host) {
                    @Override
                    public void setActive(boolean isActive) {
                        // Any activation change from the reader ends the host rather than toggling
                        // fullscreen as the base host does.
                        host.finish();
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
                        // releaseReader re-encodes a loaded PDF before unloading plugins, and only
                        // then is the host finished.
                        releaseReader(reader);
                        if (CourseReaderPlayer.this.host != null) {
                            CourseReaderPlayer.this.host.finish();
                        }
                    }
                }).setConfig(readerConfiguration).build();
        // The lambda reads the reader field when the plugins report in, and onApplicationStart
        // then lets onReaderStart attach the pending document loader.
        reader.setPluginCallback(registry -> onApplicationStart(reader));
        reader.setName(getCover());
        // The plugins load in initPlayer, once the reader has its extras (their constructors read them).
    }

}
