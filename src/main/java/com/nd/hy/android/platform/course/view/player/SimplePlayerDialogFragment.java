/*
 * Mini player dialog that switches between a small window and full screen. newInstance marks the
 * arguments as mini play. setPlayerMode sets the orientation by resource type, resizes the dialog
 * window to the screen minus the status bar or to the minimum size, and then signals entering or
 * exiting full screen. In small mode a back press closes the dialog; in full screen it returns to
 * small mode instead.
 */
package com.nd.hy.android.platform.course.view.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.base.AbsPlayerDialogFragment;

/**
 * 小窗播放器
 */
public class SimplePlayerDialogFragment extends AbsPlayerDialogFragment {

    public static SimplePlayerDialogFragment newInstance(Bundle bundle) {
        bundle.putSerializable("miniPlay", true);
        SimplePlayerDialogFragment fragment = new SimplePlayerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleBackPress() {
        if (!isFullScreen()) {
            // In small mode, back pauses playback and then closes the dialog.
            pause();
            finish();
        } else {
            // Example: a full-screen video has sensor-landscape, so fullScreen is true,
            // setPlayerMode(false, true) shrinks the window, and portrait is requested again
            // below.
            boolean fullScreen = true;
            if (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == getActivity().getRequestedOrientation()
                    || ActivityInfo.SCREEN_ORIENTATION_SENSOR == getActivity()
                    .getRequestedOrientation()) {
                fullScreen = true;
            } else {
                fullScreen = false;
            }
            setPlayerMode(false, fullScreen);
            if (fullScreen == true) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void setPlayerMode(boolean isFullscreen, boolean immediate) {
        // Video uses landscape only when full and a document uses the free sensor; both fall back
        // to portrait in small mode, while other types keep the current orientation and are
        // logged.
        if (mPlatformResource.getType() == ResourceType.VIDEO) {
            getActivity().setRequestedOrientation(
                    isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mPlatformResource.getType() == ResourceType.DOCUMENT) {
            if (isFullscreen) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            Log.w("SimplePlayerDialog", "ResourceType error, " + mPlatformResource.getType());
        }
        mIsFullScreen = isFullscreen;

        int width = 0;
        int height = 0;
        // Example: a 1080 x 1920 screen with a 72 px status bar gives a 1080 x 1848 full-screen
        // window; small mode uses mMinWidth and mMinHeight whatever the screen size.
        int[] size = DeviceScreenUtils.getScreenSize(getContext());
        width = size[0];
        height = size[1];

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (isFullscreen) {
            lp.width = width;
            lp.height = height - DeviceScreenUtils.getStatusBarHeight(getContext());
        } else {
            lp.width = mMinWidth;
            lp.height = mMinHeight;
        }
        // Flags and top-left gravity apply in both modes, so the small window sits at the top-left
        // and touches outside it pass through.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        dialogWindow.setAttributes(lp);

        // The enter or exit call runs only after the new window attributes have been applied.
        if (isFullscreen) {
            onEnterFullScreen();
        } else {
            onExitFullScreen();
        }
    }

}
