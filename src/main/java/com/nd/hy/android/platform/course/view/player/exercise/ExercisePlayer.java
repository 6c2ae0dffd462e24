/*
 * Plays exercise and paper resources by mounting a fragment rather than driving a media player.
 * loadResource reads the fragment class from the course info's extra data and creates it with its
 * no-argument constructor. It hands the fragment the ResourceProvider as an argument and places it
 * in the player view's container under a tag. release removes the fragment with that tag, and
 * pause calls release and then returns the host to portrait, non-player mode.
 */
package com.nd.hy.android.platform.course.view.player.exercise;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.base.AbstractPlayerController;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;

public class ExercisePlayer extends AbstractPlayerController {

    public ExercisePlayer(PlayerHost hostWrapper, CoursePlayer player) {
        super(hostWrapper, player);
    }

    /**
     * Nothing is prepared here; all the work happens in loadResource.
     */
    @Override public void initPlayer(Bundle savedInstanceState) {

    }

    @Override public void pause() {
        release();
        host.getActivity2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.setPlayerMode(false, true);
    }

    @Override public void release() {
        try {
            android.support.v4.app.Fragment oldFragment = host.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (oldFragment != null) {
                FragmentTransaction fragmentTransaction = host.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(oldFragment);
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, where commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Simple class name of the last loaded exercise fragment. It is static, so a new player can
     * find and remove a fragment added by an earlier one.
     */
    public static String fragmentTag;

    @Override public void loadResource(ResourceProvider provider) {

        // The cast assumes the extra-data entry holds a Class object; when the entry is missing,
        // loading stops with a logged message.
        Class<?> exerciseClass = (Class<?>) provider.getPlatformCourseInfo().getExData().get("exerciseClass");
        if (exerciseClass == null) {
            ExceptionLogger.logMessage("未配置练习准备页！");
            return;
        }
        Fragment exerciseFragment = null;
        try {
            // newInstance needs an accessible no-argument constructor; if that fails, the
            // exception is printed and exerciseFragment stays null.
            exerciseFragment = (Fragment) exerciseClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (null == exerciseFragment) {
            ExceptionLogger.logMessage("Exercise Fragment Create Fail! " + exerciseClass.getName());
            return;
        }

        try {
            // 初始化View
            Bundle bundle = new Bundle();
            // Passing the provider through arguments lets the fragment get it back after the
            // FragmentManager recreates it; this is why ResourceProvider is Serializable.
            bundle.putSerializable("exercise_provider", provider);
            exerciseFragment.setArguments(bundle);
            fragmentTag = exerciseFragment.getClass().getSimpleName();

            FragmentTransaction fragmentTransaction = host.getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever fragment currently sits in the player's container.
            fragmentTransaction.replace(player.getId(), exerciseFragment, fragmentTag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

}
