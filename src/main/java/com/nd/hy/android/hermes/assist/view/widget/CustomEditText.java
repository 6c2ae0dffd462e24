package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hermes form field (written to fit its callers, e.g. the lesson receipt address screen): the
 * commons CustomEditText (label, input, clear button) plus clearing the red error hint of its input.
 */
public class CustomEditText extends com.nd.hy.android.commons.ui.CustomEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes the error hint shown on the input. */
    public void clearError() {
        if (editText != null) {
            editText.setError(null);
        }
    }
}
