/*
 * After the activity is created, looks up toolbar_divider in the fragment's view and sets its
 * height from the skin provider's dimension, in the same way as the base activity. Any exception
 * is caught and ignored, including one from a null getView().
 */
package com.nd.sdp.android.common.res;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.skin.base.BaseFragment;

public class CommonBaseFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            View divider = getView().findViewById(R.id.toolbar_divider);
            if (divider == null)
                return;
            ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            int height = getActivitySkin().getSkinProvider().getDimensionPixelSize(R.dimen.common_toolbar_divider_height);
            if (layoutParams == null)
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.height = height;
        } catch (Exception e) {

        }
    }
}
