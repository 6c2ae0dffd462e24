/*
 * Gives an activity a single full-screen FrameLayout as its content, with a fixed resource id, and
 * swaps support-library fragments into that container by tag. setupContentLayout must run before
 * replaceFragment, because the fragment transaction looks the container up by that same id.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.nd.hy.android.hermes.assist.R;

public class LayoutUtils {

    public static void setupContentLayout(Activity activity) {
        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setId(R.id.content_view_id);
        activity.setContentView(layout);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_view_id, fragment, tag);
        // commit() runs asynchronously and throws if it is called after the activity has saved its
        // instance state.
        fragmentTransaction.commit();
    }

}
