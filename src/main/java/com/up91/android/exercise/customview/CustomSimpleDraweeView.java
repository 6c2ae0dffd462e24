/*
 * An image view that paints a translucent theme colour over its canvas after the image has been
 * drawn, so every picture it shows sits under a darkening overlay.
 */
package com.up91.android.exercise.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;

/**
 * 自定义ImageView
 * 带蒙层
 */

public class CustomSimpleDraweeView extends AppCompatImageView {

    private Context context;

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image has to be drawn first: drawColor fills the canvas on top of it, and doing it
        // in the other order would hide the overlay under an opaque image.
        super.onDraw(canvas);
        //蒙层
        canvas.drawColor(ThemeManager.getThemeColor(R.attr.common_trans_black_40));
    }
}
