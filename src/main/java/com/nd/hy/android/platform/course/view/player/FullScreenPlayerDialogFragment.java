/*
 * Dialog version of the player that stays full screen. newInstance marks the arguments as not mini
 * play, and onCreate enters full screen. Leaving goes through finish(), which releases the player,
 * closes the dialog and restores the system UI. setPlayerMode sizes the window to the screen width
 * and the available height when enabled, and finishes otherwise.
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
import com.nd.hy.android.video.format.SystemUiHelper;

/**
 * 全屏播放器
 */
public class FullScreenPlayerDialogFragment extends AbsPlayerDialogFragment {

    public static FullScreenPlayerDialogFragment newInstance(Bundle bundle) {
        // This writes into the caller's bundle, so that same Bundle carries the flag wherever else
        // it is used.
        bundle.putSerializable("miniPlay", false);
        FullScreenPlayerDialogFragment fragment = new FullScreenPlayerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is the starting state, set at creation before the low-profile UI is applied.
        mIsFullScreen = true;
        onEnterFullScreen();
        SystemUiHelper.setLowProfileUi(getActivity());
    }

    @Override
    protected void handleBackPress() {
        finish();
    }

    @Override
    public void finish() {
        // The player is released before the dialog closes, and the full-screen exit and system UI
        // reset follow.
        player.release();
        super.finish();
        onExitFullScreen();
        SystemUiHelper.resetSystemUi(getActivity());
    }

    @Override
    public void setPlayerMode(boolean enabled, boolean immediate) {

        // Orientation follows the resource type: video gets sensor landscape and a document gets
        // the free sensor; any other type is only logged and the orientation is left as it is.
        if (mPlatformResource.getType() == ResourceType.VIDEO) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else if (mPlatformResource.getType() == ResourceType.DOCUMENT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        } else {
            Log.w("SimplePlayerDialog", "ResourceType error, " + mPlatformResource.getType());
        }
        mIsFullScreen = enabled;

        if (enabled) {
            // Only the width comes from the screen size; the height comes from DisplayUtils'
            // available height instead.
            int[] size = DeviceScreenUtils.getScreenSize(getContext());
            int w = size[0];

            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.width = w;
            lp.height = DisplayUtils.getAvailableHeight(getActivity());
            // With not-touch-modal set, touches outside the dialog window reach the windows behind
            // it.
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            window.setAttributes(lp);
        } else {
            // Disabling full mode closes this dialog instead of shrinking it.
            finish();
        }

    }
}
