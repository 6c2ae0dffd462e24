/*
 * Builds a button that, under a non-default skin, takes the skin's background and text colour
 * unless the layout set its own. ButtonHelper is read three times: layout plus app button style,
 * app button style alone, and layout against the skin theme's mapped button style. A skin value is
 * applied only when the first two agree, the skin's ID differs, and the skin's ID exists.
 */
package com.nd.android.skin.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.nd.android.skin.R;
import com.nd.android.skin.theme.SkinResourceProvider;

public class SkinButton extends AppCompatButton {
    /**
     * Unlike the other compat views, this one has its skin provider supplied by the caller.
     */
    public SkinButton(Context context, SkinResourceProvider skinProvider, AttributeSet attrs) {
        this(context, skinProvider, attrs, R.attr.buttonStyle);
    }

    public SkinButton(Context context, SkinResourceProvider skinProvider, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (skinProvider.isDefaultSkin()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonHelper, R.attr.buttonStyle, 0);
        TypedArray defaultStyle = context.obtainStyledAttributes(null, R.styleable.ButtonHelper, R.attr.buttonStyle, 0);
        TypedArray b = skinProvider.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonHelper, skinProvider.getSkinResId(R.attr.buttonStyle), 0);

        //判断是否用户设置了background
        int aResId = a.getResourceId(R.styleable.ButtonHelper_android_background, -1);
        int defaultResId = defaultStyle.getResourceId(R.styleable.ButtonHelper_android_background, -1);
        int bResId = b.getResourceId(R.styleable.ButtonHelper_android_background, -1);

        // Example: the layout sets no background, so a and defaultStyle both give the app style's
        // drawable ID. If the skin style gives another, valid ID, that skin drawable replaces it.
        if (aResId == defaultResId && aResId != bResId && bResId != -1) {
            setBackgroundDrawable(skinProvider.getResources().getDrawable(bResId));
        }

        //判断是否用户设置了textColor
        aResId = a.getResourceId(R.styleable.ButtonHelper_android_textColor, -1);
        defaultResId = defaultStyle.getResourceId(R.styleable.ButtonHelper_android_textColor, -1);
        bResId = b.getResourceId(R.styleable.ButtonHelper_android_textColor, -1);

        // The text colour follows the same rule, but only the colour's default value is applied,
        // not a state list.
        if (aResId == defaultResId && aResId != bResId && bResId != -1) {
            setTextColor(skinProvider.getResources().getColor(bResId));
        }

        a.recycle();
        defaultStyle.recycle();
        b.recycle();
    }
}
