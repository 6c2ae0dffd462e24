/*
 * Adapts the video host contract to a support FragmentActivity reached through hostRef.
 * Orientation requests, configuration reads, fragment manager and context lookups, and exit all go
 * to that activity. Each call is wrapped so that any exception, for example from calling into a
 * host that hostRef no longer yields, is swallowed. The caller then gets a neutral value (null or
 * false) instead of a crash.
 */
package com.nd.hy.android.video.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.video.BaseVideoHost;
import com.nd.hy.android.video.PlayerListener;

public class ActivityPlayerHost extends BaseVideoHost<FragmentActivity> {

    public ActivityPlayerHost(FragmentActivity host) {
        super(host);
    }

    @Override
    public void setLandscape(boolean isLand) {
        try {
            if (isLand) {
                hostRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                hostRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public FragmentManager getFragmentManager() {
        try {
            return hostRef.get().getSupportFragmentManager();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public Context getContext() {
        try {
            return hostRef.get();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the live configuration, so the result reflects the orientation actually applied, which
     * can differ from the one last requested through setLandscape.
     */
    @Override
    public boolean isLandscape() {
        try {
            return hostRef.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
        }
        return  false;
    }

    @Override
    public void exit(PlayerListener playerListener) {
        // The base exit runs with the listener before finish() is called, so it runs while the
        // activity has not yet been asked to finish.
        super.exit(playerListener);
        try {
            hostRef.get().finish();
        } catch (Exception e) {
        }
    }
}
