/*
 * Shows the drawable of an ImageSpan in a full-screen transparent dialog through a zoomable
 * PhotoView. The span arrives through the constructor, and onBaseCreate puts its drawable into the
 * view. A single tap on the image closes the dialog.
 */
package com.up91.android.exercise.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.up91.android.exercise.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgLightBoxFragment extends AssistDialogFragment {

    private PhotoView photoView;
    private ImageSpan imageSpan;
    private FrameLayout layoutContainer;

    public static ImgLightBoxFragment newInstance(ImageSpan span) {
        ImgLightBoxFragment fragment = new ImgLightBoxFragment(span);
        return fragment;
    }

    /**
     * The only path that sets imageSpan; newInstance uses it.
     */
    public ImgLightBoxFragment(ImageSpan span) {
        this.imageSpan = span;
    }

    /**
     * Used by the framework when re-creating the fragment, so imageSpan is null then.
     */
    public ImgLightBoxFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_imagespan_lightbox;
    }

    @Override
    protected void onBaseCreate(Bundle bundle) {
        // The span is held only in a field, so a dialog re-created by the system has none and closes itself.
        if (imageSpan == null) {
            dismissAllowingStateLoss();
            return;
        }
        photoView = (PhotoView) getView().findViewById(R.id.iv_light_box);
        layoutContainer = (FrameLayout) getView().findViewById(R.id.fl_light_box_layout);
        // The span's own Drawable object is handed to the view, not a copy made here.
        Drawable drawable = imageSpan.getDrawable();
        photoView.setImageDrawable(drawable);
        // A tap anywhere on the photo view dismisses, without the state-loss check.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

}
