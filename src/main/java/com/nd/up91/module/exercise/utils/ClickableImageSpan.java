/*
 * Makes an image inside parsed HTML text clickable and, when that image was shrunk to fit, opens
 * it enlarged in a dialog. HtmlUtils wraps each ImageSpan in this span; onClick checks the
 * HtmlImageDrawable's scaled flag and shows ImgLightBoxFragment through the activity's support
 * fragment manager. The dialog takes the source bitmap from the same drawable and shows it in a
 * zoomable PhotoView.
 */
package com.nd.up91.module.exercise.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * 解析后的HTML，点击图片弹出放大大图
 * 
 */
public class ClickableImageSpan extends ClickableSpan {

    /**
     * The wrapped image; the lightbox reads its drawable, so it must be set before any click.
     */
    private ImageSpan imageSpan;
    private FragmentActivity activity;
    
    public ClickableImageSpan() {
    }

    public ClickableImageSpan(ImageSpan span, FragmentActivity act) {
        imageSpan = span;
        activity = act;
    }

    private boolean canShowLightBox() {
        // Only an HtmlImageDrawable that was scaled down opens the lightbox; other drawables and
        // unscaled images ignore clicks.
        if (imageSpan.getDrawable() instanceof HtmlImageDrawable) {
            return ((HtmlImageDrawable)imageSpan.getDrawable()).isScaled();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (canShowLightBox()) {
            ImgLightBoxFragment dialogFragment = ImgLightBoxFragment.newInstance(imageSpan);
            dialogFragment.show(activity.getSupportFragmentManager(), "ImgLightBoxFragment");
        }
    }

    /**
     * Dialog that shows the span's source bitmap at twice its size in a PhotoView, capped to part
     * of the screen height.
     */
    public static class ImgLightBoxFragment extends DialogFragment {

        private ImageView imageView;
        
        private ImageSpan imageSpan;
        
        /**
         * The span is kept only in a field. A fragment rebuilt by the system through the no-arg
         * constructor has no span, so it closes itself.
         */
        public static ImgLightBoxFragment newInstance(ImageSpan span) {
            return new ImgLightBoxFragment(span);
        }
        
        public ImgLightBoxFragment(ImageSpan imageSpan) {
            this.imageSpan = imageSpan;
        }
        
        public ImgLightBoxFragment() {
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (imageSpan == null) {
                dismissAllowingStateLoss();
                return null;
            }
            imageView = new PhotoView(inflater.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The cast holds because onClick only opens this dialog after canShowLightBox found an
            // HtmlImageDrawable.
            Bitmap bitmap = ((HtmlImageDrawable) imageSpan.getDrawable()).getSourceBitmap();
            // The shift doubles each side, so a 100 by 60 bitmap gives 200 and 120 before
            // DimenUtils.toPixels converts them.
            int drawW = DimenUtils.toPixels(inflater.getContext(), bitmap.getWidth() << 1);
            int drawH =DimenUtils.toPixels(inflater.getContext(), bitmap.getHeight() << 1);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setBounds(0, 0, drawW, drawH);
            // The minimum height becomes the smaller of two thirds of the screen height and the
            // drawable height: on a 1920 high screen the cap is 1280, so a 600 high drawable keeps
            // 600.
            int[] result = computeSize(DimenUtils.getScreenSize(inflater.getContext()), drawW, drawH);
            // The minimum width is the screen width less 16 converted by toPixels.
            imageView.setMinimumWidth(result[0] - DimenUtils.toPixels(inflater.getContext(), 16.0F));
            imageView.setMinimumHeight(result[1]);
            imageView.setImageDrawable(drawable);
            return imageView;
        }
        
        private int[] computeSize(int[] screenSize, int drawW, int drawH) {
            int w = screenSize[0];
            int h = screenSize[1];
            int height = ((2 * h) / 3);
            if (height > drawH) {
                height = drawH;
            }
            return new int[]{w, height};
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No title bar; a theme of 0 keeps the default dialog theme.
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Dialog dialog = getDialog();
            // A touch outside the image closes the lightbox.
            dialog.setCanceledOnTouchOutside(true);
        }
        
    }
}
