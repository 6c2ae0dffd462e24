package com.up91.android.exercise.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.view.c.IntCallback;
import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.widget.ToggleFontSizeButton;

/**
 * Dialog with the four-stop font size slider. Slider stops run small, medium, large, extra large;
 * FontManager's style indexes run medium, small, large, extra large. A change is stored and
 * announced with the "UPDATE_FONT_SIZE" event, on which the question pages resize their text.
 */
public class ToggleFontSizeDialogFragment extends DialogFragment {

    private static final int[] LEVEL_TO_INDEX = {1, 0, 2, 3};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout root = new LinearLayout(getActivity());
        root.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(getActivity(), 16);
        root.setPadding(padding, padding, padding, padding);
        ToggleFontSizeButton button = new ToggleFontSizeButton(getActivity(), null);
        FontManager.getFontStyle();
        int index = FontManager.getFontIndex();
        for (int level = 0; level < LEVEL_TO_INDEX.length; level++) {
            if (LEVEL_TO_INDEX[level] == index) {
                button.setCurrentState(level);
            }
        }
        button.setmOnFontSizeChangeListener(new IntCallback() {
            @Override
            public void onValueChanged(int level) {
                FontManager.setFontIndex(LEVEL_TO_INDEX[level]);
                EventBus2.post("UPDATE_FONT_SIZE", LEVEL_TO_INDEX[level]);
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 240),
                DisplayUtil.dip2px(getActivity(), 40)));
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }
}
