/*
 * Shows the animated image behind an ImageSpan in a full-screen transparent dialog. The span is
 * given through the constructor, and onBaseCreate binds the views and starts a Glide load of the
 * span's source. The load callbacks drive a circular loading bar, and a click on the image or its
 * container closes the dialog.
 */
package com.up91.android.exercise.view.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistDialogFragment;
import com.nd.hy.android.hermes.assist.view.d.ScaledImageDrawable;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.up91.android.exercise.R;

public class GifShowFragmentDialog extends AssistDialogFragment implements View.OnClickListener {

    private ImageView gifView;
    private FrameLayout gifLayout;
    private ProgressBarCircularIndeterminate loadingBar;
    private TextView progressText;
    /**
     * Set only by the one-argument constructor; supplies both the drawable and the source address
     * used by loadGif.
     */
    private ImageSpan imageSpan;

    public static GifShowFragmentDialog newInstance(ImageSpan span) {
        GifShowFragmentDialog fragment = new GifShowFragmentDialog(span);
        return fragment;
    }

    /**
     * The framework re-creates fragments through the public no-argument constructor, which leaves
     * imageSpan null.
     */
    public GifShowFragmentDialog() {
    }

    public GifShowFragmentDialog(ImageSpan span) {
        this.imageSpan = span;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent full-screen style is applied in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Transparent_full_screen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gif_layout;
    }

    @Override
    protected void onBaseCreate(Bundle bundle) {
        // The span is held only in a field, so a dialog re-created by the system has none and closes itself.
        if (imageSpan == null) {
            dismissAllowingStateLoss();
            return;
        }
        gifView = (ImageView) getView().findViewById(R.id.sdv_gif);
        // Assumes the span's drawable is a ScaledImageDrawable; any other type fails this cast.
        ScaledImageDrawable scaledImageDrawable = (ScaledImageDrawable) this.imageSpan.getDrawable();
        Bitmap bitmap = scaledImageDrawable.getImageBitmap();
        MixedUtils.dpToPx(getActivity(), bitmap.getWidth() << 1);
        MixedUtils.dpToPx(getActivity(), bitmap.getHeight() << 1);

        loadingBar = (ProgressBarCircularIndeterminate) getView().findViewById(R.id.pb_loading);
        gifLayout = (FrameLayout) getView().findViewById(R.id.fl_gif_layout);

        progressText = (TextView) getView().findViewById(R.id.tv_load_progress);

        gifLayout.setOnClickListener(this);
        loadGif();
    }

    /**
     * Loads the span's source with a half-size thumbnail first, fits it centred, and caches the
     * source data on disk. It falls back to the load-fail image. The loading bar is shown when
     * loading starts and hidden on either success or failure, so it never stays up after a
     * finished load.
     */
    private void loadGif() {
        Glide.with(getActivity())
                .load(this.imageSpan.getSource())
                .thumbnail(0.5f)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.exercise_image_load_fail)
                .into(new GlideDrawableImageViewTarget(gifView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        loadingBar.hide();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        loadingBar.hide();
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        loadingBar.show();
                    }
                });

        gifView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A touch outside the content also cancels the dialog, in addition to the click handlers.
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Every registered click source closes the dialog, without the state-loss check.
     */
    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }
}
