/*
 * Checks how DownloadPaths chooses the download root it gives to DownloadManager. setUp derives
 * the hidden folder name that ends every expected root and installs a user state with id 7, which
 * forms the key of the saved position. The test first initialises with nothing saved. It then
 * caches a position pointing at a temporary card folder and resolves again, and finally resolves
 * with that card's path named as the removed storage.
 */
package com.nd.android.lesson;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.nd.android.lesson.download.DownloadPaths;
import com.nd.android.lesson.download.DownloadPosition;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.commons.util.code.Md52;
import com.nd.hy.android.download.core.DownloadManager;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.logging.NoOpLogConfig;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.hy.android.hermes.frame.TestHermesApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/**
 * Download setup of the app's start: DownloadPaths picks the download root: the primary
 * external storage by default, a saved storage of the user while it is mounted, and the primary
 * storage again when that storage goes away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestHermesApp.class)
public class DownloadPathsTest {

    private Context context;
    private String hidden;

    @Before
    public void setUp() {
        TestHermesApp app = (TestHermesApp) RuntimeEnvironment.getApplication();
        Loopers.idleUntil(() -> app.backgroundInitDone);
        context = app;
        // Every expected root ends in this suffix, a dot folder named by the hash of the package
        // name, so a root reads as the storage path plus the separator, a dot and the hash.
        hidden = File.separator + "." + Md52.hash(context.getPackageName());
        AssistModule.INSTANCE.setUserState(new NoOpLogConfig() {
            @Override
            public long getUserId() {
                // User id 7 yields the cache key DOWNLOAD_POSITION_CACHE_7 under which the
                // position is saved below.
                return 7;
            }
        });
    }

    @Test
    public void picksPrimarySavedAndFallbackRoots() throws Exception {
        String primary = Environment.getExternalStorageDirectory().getPath();
        DownloadPaths.initDownloadDirs();
        assertEquals(new File(primary + hidden).getAbsolutePath(), DownloadManager.getInstance().getRootDownloadDirectory());

        File card = Files.createTempDirectory("card").toFile();
        // Registering block counts for the temporary folder lets a storage query on that path
        // succeed, as if a mounted card were there.
        ShadowStatFs.registerStats(card, 100, 50, 50);
        DownloadPosition position = new DownloadPosition();
        position.setPath(card.getPath());
        new ObjectCache<String, DownloadPosition>(context, "DOWNLOAD_POSITION_CACHE", DownloadPosition.class)
                .put("DOWNLOAD_POSITION_CACHE_7", position);

        // A null second argument names no removed storage, so the cached card position is the one
        // taken.
        DownloadPaths.resolveDownloadDir(context, null);
        assertEquals(new File(card.getPath() + hidden).getAbsolutePath(), DownloadManager.getInstance().getRootDownloadDirectory());

        // the card is unmounted: its path is the key of the broadcast
        DownloadPaths.resolveDownloadDir(context, card.getPath());
        // With the card named as removed, the root falls back to the primary storage even though
        // the cached position still points at the card.
        assertEquals(new File(primary + hidden).getAbsolutePath(), DownloadManager.getInstance().getRootDownloadDirectory());
    }
}
