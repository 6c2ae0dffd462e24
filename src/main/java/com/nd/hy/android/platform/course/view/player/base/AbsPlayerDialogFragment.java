/*
 * Shows one course resource in a frameless dialog fragment that fills the window and hosts a
 * CoursePlayer. Fields marked @Restore are read from a Bundle by RestoreUtil.loadState in
 * updateArguments. onBaseCreate finds the player, registers this fragment as
 * PlayerLauncher.currentPlayer and hooks the back key. It then calls updateArguments(null), which
 * configures the player, applies the screen mode, opens the resource and tells the
 * CourseStudyExpander plugin. finish and release both post "eOnCloseResource" and dismiss, and
 * only release sets closed, which decides whether onDismiss clears PlayerLauncher.currentPlayer.
 */
package com.nd.hy.android.platform.course.view.player.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.CourseStudyActivity;
import com.nd.hy.android.platform.course.view.base.BaseCourseDialogFragment;
import com.nd.hy.android.platform.course.view.expand.CourseStudyExpander;
import com.nd.hy.android.platform.course.view.expand.listener.OnResourceListener;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.plugin.frame.core.PluginManager;
import com.nd.hy.android.video.engine.model.ScaleType;

import java.lang.ref.WeakReference;

public abstract class AbsPlayerDialogFragment extends BaseCourseDialogFragment implements PlayerHost {

    public static final String TAG = AbsPlayerDialogFragment.class.getSimpleName();

    /**
     * Each field is filled from the Bundle key named in its annotation when updateArguments
     * receives a bundle; setupPlayer and loadResource read them, so the resource and course must
     * be non-null by then.
     */
    @Restore("resource")
    protected PlatformResource mPlatformResource;
    @Restore("course")
    protected PlatformCourseInfo mPlatformCourseInfo;
    @Restore("miniPlay")
    protected boolean mCanMiniPlay;
    @Restore("width")
    protected int mMinWidth;
    @Restore("height")
    protected int mMinHeight;
    @Restore("fitWidth")
    protected boolean mReaderFitWidth;
    @Restore("scaleType")
    protected ScaleType mScaleType;
    @Restore("fullScreen")
    protected boolean mIsFullScreen;

    protected CoursePlayer player;
    /**
     * Set only by release and read in onDismiss, so a release-driven dismissal leaves
     * PlayerLauncher.currentPlayer as it is.
     */
    protected boolean closed;



    @Override
    public Activity getActivity2() {
        // Exposes the fragment's host activity to PlayerHost callers.
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_FRAME;
        int theme = R.style.StudyCourseCoursePlayer;
        // A frameless style with the player theme; onCreateDialog then stretches the window to
        // full size.
        setStyle(style, theme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After release the launcher reference is kept; on any other dismissal it is cleared so
        // the launcher no longer points at a closed host.
        if (closed) {
            return;
        }
        PlayerLauncher.currentPlayer = null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from no container; the
        // full-size window in onCreateDialog gives the view its space.
        return inflater.inflate(R.layout.plt_course_player, null);
    }

    protected void setupPlayer() {
        // Releasing first lets a repeated call from updateArguments start from a cleared player;
        // the setters must run before open() so it opens with the new type, cover and scale.
        player.release();
        player.setActivity(this)
                .setResourceType(mPlatformResource.getType());
        player.setCover(mPlatformCourseInfo.getImageUrl());
        player.setCanMiniPlay(mCanMiniPlay);
        player.setReaderFitWidth(mReaderFitWidth);
        player.setScaleType(mScaleType);
        player.open();
    }

    protected void loadResource(PlatformCourseInfo courseInfo, PlatformResource resource) {
        // prepare runs before openResource, which gets a ResourceProvider built from the data
        // layer, the course and the resource.
        player.prepare();
        player.openResource(new ResourceProvider(getDataLayer(), courseInfo, resource));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both dimensions are MATCH_PARENT, so the dialog covers the whole screen instead of
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        player = findChildView(R.id.cp_course_player, CoursePlayer.class);
        // A WeakReference in the launcher's static field does not keep this fragment alive once
        // the system drops it.
        PlayerLauncher.currentPlayer = new WeakReference<PlayerHost>(this);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.e(CourseStudyActivity.class.getSimpleName(), "onBackPressed course-player ");
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Both the down and up events of Back are consumed for this dialog, but
                    // handleBackPress runs only on ACTION_UP, so one press triggers it once; other
                    // keys return false and get default handling.
                    if (dialog == getDialog()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            handleBackPress();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // With a null bundle nothing is reloaded, so the fields must already hold their values
        // when this runs.
        updateArguments(null);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Child fragments of the player go through this fragment's own child manager instead of
        // the activity's.
        return getChildFragmentManager();
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public void updateArguments(Bundle bundle) {
        if (bundle != null) {
            // A new bundle replaces the arguments wholesale (clear then putAll), so no keys from
            // the old resource remain; getArguments() must be non-null here.
            getArguments().clear();
            getArguments().putAll(bundle);
            RestoreUtil.loadState(bundle, this);
        }

        setupPlayer();
        setPlayerMode(mIsFullScreen, false);
        loadResource(mPlatformCourseInfo, mPlatformResource);
        try {
            // Any failure while looking up or casting the plugin host is caught and printed, so
            // playback continues without the OPEN notification.
            CourseStudyExpander target = (CourseStudyExpander) PluginManager.getInstance()
                    .getContainer("com.nd.hy.android.platform.course.view.CourseStudyExpander")
                    .getHost();
            target.dispatchResourceAction(OnResourceListener.Action.OPEN, mPlatformResource);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void pause() {
        if (player != null) {
            // Pausing releases the player rather than suspending it; setupPlayer is needed again
            // before further playback.
            player.release();
        }
    }

    @Override
    public void finish() {
        if (getActivity() != null) {
            // Portrait is forced before dismissing so the activity does not stay in the landscape
            // a full-screen player may have set.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 抛出关闭资源事件
        EventBus2.post("eOnCloseResource", mPlatformResource);
        // dismissAllowingStateLoss still dismisses if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * release player
     */
    @Override
    public void release() {
        // Must be set before dismissAllowingStateLoss so onDismiss sees it and keeps
        // PlayerLauncher.currentPlayer.
        closed = true;
        // 抛出关闭资源事件
        EventBus2.post("eOnCloseResource", mPlatformResource);
        dismissAllowingStateLoss();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On rotation the current mode is applied again with the second flag true, but only while
        // the player, dialog and activity all exist.
        if (player != null && getDialog() != null
                && getActivity() != null) {
            setPlayerMode(mIsFullScreen, true);
        }
    }



    protected void onEnterFullScreen() {
        // Full-screen changes are broadcast on the bus as true on enter and false on exit.
        EventBus2.post("eventPlayerFullScreenChanged", true);
    }

    protected void onExitFullScreen() {
        EventBus2.post("eventPlayerFullScreenChanged", false);
    }

    /**
     * 后退事件
     */
    protected abstract void handleBackPress();
}
