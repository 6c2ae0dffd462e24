/*
 * Supplies drawables for img tags while HTML is parsed into a TextView. Each source first checks a
 * static bitmap cache; on a hit the drawable is filled at once, otherwise an empty
 * HtmlImageDrawable is returned and Universal Image Loader fills it when the download finishes.
 * Either way the TextView is asked to lay out again shortly after, so the text reflows around the
 * now-sized image.
 */
package com.nd.up91.module.exercise.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理html中图片的加载
 */
public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Static and unbounded, keyed by source URL, so bitmaps are shared by every getter for the
     * life of the process.
     */
    private static Map<String, Bitmap> sBitmapCache = new HashMap<String, Bitmap>();
    /**
     * Weak, so a pending download does not keep a closed screen's TextView alive; each step checks
     * it again.
     */
    private final WeakReference<TextView> viewRef;
    private final int maxWidth;

    public HtmlImageGetter(TextView textView, int maxWidth) {
        this.viewRef = new WeakReference<TextView>(textView);
        this.maxWidth = maxWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final HtmlImageDrawable drawable = new HtmlImageDrawable();
        final TextView textView = viewRef.get();
        // Once the TextView is gone, null is returned and Html renders no image for this tag.
        if (textView == null) {
            return null;
        }

        // A cached bitmap is used directly, skipping the loader.
        Bitmap cachedBitmap = sBitmapCache.get(source);
        // already downloaded once (this run of app)
        if (cachedBitmap != null) {
            final TextView textViewCache = viewRef.get();
            if (textViewCache == null) {
                return drawable;
            }
            if (cachedBitmap != null) {
                drawable.setImage(textViewCache.getContext(), cachedBitmap, maxWidth);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                scheduleRelayout(drawable);
            }
            return drawable;
        }

        // download the image bitmap
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.d("HtmlImageParser.onLoadingComplete", imageUri);
                // The result is cached before the null check; a null stored here reads as a miss
                // later, so that source is downloaded again.
                sBitmapCache.put(source, loadedImage);
                TextView textView = viewRef.get();
                if (textView == null) {
                    return;
                }
                if (loadedImage != null) {
                    drawable.setImage(textView.getContext(), loadedImage, maxWidth);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    scheduleRelayout(drawable); //重新布局
                }
            }
        });
        // Returned before the download ends: empty, it draws nothing and has zero size until the
        // listener fills it.
        return drawable;
    }

    /**
     * 重新布局
     */
    private void scheduleRelayout(Drawable drawable) {
        // A cleared TextView skips the relayout.
        final TextView textView = viewRef.get();
        if (textView == null) {
            return;
        }
        //relayout after a short delay
        textView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 200 ms later on the TextView's thread, by which time the drawable bounds
                // are set.
                relayoutTextView();
            }
        }, 200);
    }

    /**
     * 重新布局文本控件
     * 
     */
    private void relayoutTextView() {
        final TextView textView = viewRef.get();
        if (textView == null) {
            return;
        }
        textView.invalidate();
        // Either call changes a layout attribute of the TextView so it measures again with the
        // image's new size.
        if (Build.VERSION.SDK_INT >= 14) {
            textView.setMaxHeight(99999);
        } else {
            textView.setEllipsize(null);
        }

        ViewParent parent = textView.getParent();
        if (parent != null) {
            // The parent also lays out again so the TextView's height change is applied.
            parent.requestLayout();
        }
        textView.invalidate();
    }
}
