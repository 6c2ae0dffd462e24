/*
 * Compares the calling thread's looper with the main looper; a thread without a looper counts as a
 * background thread.
 */
package com.nd.sdp.android.lifecycle.util;

import android.os.Looper;

public final class Util {
    private Util() {
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnBackgroundThread() {
        return !isOnMainThread();
    }
}
