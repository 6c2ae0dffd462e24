/*
 * Makes an inline image in styled text clickable. A source ending in .gif opens in a GIF dialog,
 * and any other source opens in a lightbox dialog, both through the host activity's support
 * fragment manager. A tap does nothing unless the span's drawable is a ScaledImageDrawable that is
 * ready and the activity exists and is not finishing.
 */
package com.up91.android.exercise.image;

import android.support.v4.app.FragmentActivity;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.nd.hy.android.hermes.assist.view.d.ScaledImageDrawable;
import com.up91.android.exercise.view.fragment.GifShowFragmentDialog;
import com.up91.android.exercise.view.fragment.ImgLightBoxFragment;

/**
 * 图片点击
 */
public class ImageClickSpan extends ClickableSpan {

    private ImageSpan imageSpan;
    private FragmentActivity activity;

    public ImageClickSpan(){}

    public ImageClickSpan(ImageSpan imageSpan, FragmentActivity activity) {
        this.imageSpan = imageSpan;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPreviewable() && (activity != null) && !activity.isFinishing()) {
            if (imageSpan.getSource().endsWith(".gif")){
                GifShowFragmentDialog.newInstance(imageSpan).show(activity.getSupportFragmentManager(), "GifShowFragmentDialog");
            } else {
                ImgLightBoxFragment.newInstance(imageSpan).show(activity.getSupportFragmentManager(), "ImgLightBoxFragment");
            }
        }
    }

    private boolean isPreviewable() {
        // GIF sources count as ready whatever their state. Other images count only once their
        // bitmap has loaded, since a null bitmap leaves nothing to show.
        if (imageSpan.getDrawable() instanceof ScaledImageDrawable) {
            if (imageSpan.getSource().endsWith(".gif")){
                return true;
            } else {
                return ((ScaledImageDrawable) imageSpan.getDrawable()).getImageBitmap() != null;
            }

        }
        return false;
    }
}
