/*
 * Operations a player screen exposes so the launcher can switch its display mode, push new
 * arguments, pause, release or close it, and query full-screen state.
 */
package com.nd.hy.android.platform.course.view.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public interface PlayerHost {
    void setPlayerMode(boolean fullScreen, boolean fitWidth);

    Activity getActivity2();

    void updateArguments(Bundle args);

    void pause();

    void release();

    FragmentManager getSupportFragmentManager();

    boolean isFullScreen();

    void finish();
}
