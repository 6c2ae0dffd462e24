package com.nd.hy.android.logger.core.build;

/**
 * Tells whether the logger runs on an Android runtime, which its bootstrap needs.
 */
public final class BuildChecker {

    private BuildChecker() {
    }

    public static boolean isEnabled() {
        try {
            Class.forName("android.util.Log");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
