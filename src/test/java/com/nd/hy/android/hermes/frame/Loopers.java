/*
 * Polls a condition for up to 30 seconds, idling the main looper before every check and sleeping 5
 * ms between checks; a timeout or an interrupt fails as an AssertionError.
 */
package com.nd.hy.android.hermes.frame;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds (work posted from background threads). */
public final class Loopers {

    private Loopers() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling before the check means even an already-true condition flushes posted work
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
