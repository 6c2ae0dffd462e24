package com.nd.sdp.p6;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Printer;

import com.nd.sdp.anrmonitor.core.BlockCanary;
import com.nd.sdp.anrmonitor.core.BlockCanaryContext;
import com.nd.sdp.anrmonitor.core.internal.BlockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 6 (block monitor): a main-thread message that runs past the threshold is reported with its
 * time cost and the main-thread stacks sampled while it ran.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockMonitorTest {

    @Test
    public void slowMainThreadMessageIsReported() throws Exception {
        final CountDownLatch reported = new CountDownLatch(1);
        final AtomicReference<BlockInfo> info = new AtomicReference<>();
        BlockCanary canary = BlockCanary.install(RuntimeEnvironment.getApplication(), new BlockCanaryContext() {
            @Override
            public long provideBlockThreshold() {
                return 200;
            }

            @Override
            public void onBlock(Context context, BlockInfo blockInfo) {
                info.set(blockInfo);
                reported.countDown();
            }
        });
        canary.start();

        // On a device Looper.loop() prints around each dispatched message; Robolectric's paused
        // looper does not, so the test prints as the looper would, around a slow message.
        Printer logging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        logging.println(">>>>> Dispatching to Handler (test) null: 0");
        // the samplers' delays run on the (test) system clock, moved along with the slow work
        for (int i = 0; i < 12; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        logging.println("<<<<< Finished to Handler (test) null");

        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertTrue(info.get().timeCost >= 600);
        assertNotNull(info.get().cpuRateState);
        assertTrue(info.get().threadStackEntries.get(0), info.get().threadStackEntries.get(0).contains("BlockMonitorTest"));
        canary.stop();
    }
}
