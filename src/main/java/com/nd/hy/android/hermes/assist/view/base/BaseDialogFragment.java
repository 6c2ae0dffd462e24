/*
 * Dialog fragment preset as cancelable and untitled, with a bottom-entry animation theme. Its
 * window is resized on each resume to the screen width minus 32 dp, keeping the current height.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.app.Dialog;
import android.os.Bundle;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.commons.util.agent.DeviceScreenUtils;
import com.nd.hy.android.hermes.assist.R;

public abstract class BaseDialogFragment extends AssistDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonsDialog);
        setCancelable(true);
    }

    @Override
    protected int getThemeResId() {
        return R.style.DialogAnimFromBottom;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int[] screenSize = DeviceScreenUtils.getScreenSize(getActivity());
            // Index 0 of the screen size is used as the width. Example: 1080 px at density 3 gives
            // 1080 - 96 = 984 px.
            dialog.getWindow().setLayout(screenSize[0] - DensityUtil.dpToPx(getActivity(), 32.0F),
                    dialog.getWindow().getAttributes().height);
        }
    }
}
